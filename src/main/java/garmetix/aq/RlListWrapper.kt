package garmetix.aq

/**
 * Holds a replaceable reference to a read-only list of AppInfo2 items.
 */
class RlListWrapper(var l:List<Rl>)
