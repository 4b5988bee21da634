package garmetix.aq

/**
 * Holds a replaceable reference to a read-only list of Rl items.
 */
class RlListWrapper(var l:List<Rl>)
