/*
 * Mutable holder whose string, Int and three lists all start empty or zero.
 */
package garmetix.aq

class Qc {
    var f = ""
    var srt = 0
    var sa: MutableList<Int> = mutableListOf()
    var sb: MutableList<Int> = mutableListOf()
    var bs: MutableList<Boolean> = mutableListOf()
}
