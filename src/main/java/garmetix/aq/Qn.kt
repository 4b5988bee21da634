/*
 * Data class whose equality and copy cover all ten fields; i, iid and ct default to idf, u.iid and
 * u.c, read at each construction.
 */
package garmetix.aq

data class Qn (
    var i: String = idf,
    var  iid: String = u.iid,
    var a: String = "",
    var p: Boolean = false,
    var f: String? = null,
    var d: Boolean = false,
    var ct: String = u.c,
    var uu: String = "",
    var scr: Boolean = false,
    var wr: Boolean = true
)
