package garmetix.aq

/**
 * Holds a replaceable reference to a read-only list of Rl items.
 */
class RlListHolder(var l:List<Rl?>)
