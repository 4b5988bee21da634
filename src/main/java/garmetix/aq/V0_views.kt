/*
 * Declares two package-level mutable Boolean flags, both starting false.
 */
package garmetix.aq

var cnw = false
var imsg = false
