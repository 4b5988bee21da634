package garmetix.aq

/**
 * Holds a replaceable reference to a read-only list of AppInfo items.
 */
class DlListWrapper(var l:List<Dl>)
