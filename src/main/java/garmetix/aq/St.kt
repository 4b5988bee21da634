/*
 * A plain mutable holder of two flags and three ints, starting at false and zero.
 */
package garmetix.aq

class St {
    var ff = false
    var su = false
    var rp = 0
    var ro = 0
    var dp = 0
}
