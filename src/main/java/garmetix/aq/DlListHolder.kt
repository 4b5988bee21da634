package garmetix.aq

/**
 * Holds a replaceable reference to a read-only list of Dl items.
 */
class DlListHolder(var l:List<Dl?>)
