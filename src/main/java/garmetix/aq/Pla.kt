/*
 * Mutable record with nine required fields, including two Longs and two flags.
 */
package garmetix.aq

class Pla(
    var p: String,
    var f: Int,
    var d: String,
    var end: Long,
    var emin: Long,
    var tk: String,
    var oid: String,
    var sub: Boolean,
    var ar: Boolean
)
