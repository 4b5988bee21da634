package garmetix.aq

/**
 * Immutable holder of three strings, with i defaulting to idf.
 */
class Tstsf(val i: String = idf, val q: String = "", val t: String = "")
