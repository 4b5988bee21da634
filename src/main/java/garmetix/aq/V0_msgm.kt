/*
 * Holds the message strings and related state. fec sends qq serialized with getc set, then clears
 * getc and sets nct to false.
 */
package garmetix.aq

const val mnr = "No Results"
const val mpass = ""
var mrs = 0
const val ms0 = "Please enter keywords or apply filters"
const val ms00 = "Please enter keywords or select individual categories"
var msg = "Please enter keywords or apply filters"
const val msgi = "No internet, waiting for connection ..."
val mshi = 3.2f
var msn = ""
var msx = ""
var nct: Boolean? = null

fun fec(A: AC) {
    qq.getc = true
    // gs.toJson runs before fe is called, so the JSON carries getc true while qq keeps it false
    // afterward.
    fe(A, fu + "ap", gs.toJson(qq), ::rrc, ::fac, "c", true,
        qid, thumbnail = "rrc", fallbackIcon = "fac")
    qq.getc = false
    nct = false
}
