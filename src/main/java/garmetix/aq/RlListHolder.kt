package garmetix.aq

/**
 * Holds a replaceable reference to a read-only list of AppInfo2 items.
 */
class RlListHolder(var l:List<Rl?>)
