package garmetix.aq

// Country code (first two characters of each line) to country name
val csm = "".split("\n").associate { it.take(2) to it.split("")[1] }

val cs_ = "".split(*charArrayOf())

// Codes ordered by their country name
val csl = "".split(" ").filter { it.isNotEmpty() }.sortedBy { csm[it] }

val csnl = csl.toSet() - cs_.toSet()

// Codes whose country name takes "the"
val thec = "".split(" ")

val shcn = mapOf(
    "United Arab Emirates" to "",
    "Central African Republic" to "",
    "British Virgin Islands" to "",
    "Turks & Caicos Islands" to ""
)

val locs = mapOf(
    "" to "", "" to "", "" to "", "" to "", "" to "",
    "" to "", "" to "", "" to "", "" to "", "" to "",
    "" to "", "" to "", "" to "", "" to "", "" to "",
    "" to "", "" to "", "" to "", "" to "", "" to "",
    "" to "", "" to "", "" to "", "" to ""
)

val csu = "".split("")

val ceur = "".split(',')

val ceurg = "".split(',')

// Entries are a two-letter code, one separator character, then the value
val cexx = "".split(*charArrayOf()).filter { it.isNotEmpty() }.associate { it.take(2) to it.substring(3) }

val crrm = "".split(*charArrayOf()).filter { it.isNotEmpty() }.associate { it.take(2) to it.substring(3) }

val clrs = "".split(*charArrayOf()).filter { it.isNotEmpty() }.associate { it.take(2) to it.substring(3).split(*charArrayOf()) }

fun cnm(c: String, shortForm: Boolean = false, the: Boolean = true): String? {
    var s = csm[c]
    if (shortForm && s in shcn) s = shcn[s]
    if (the && c in thec) {
        return "the $s"
    } else {
        return s
    }
}
