/*
 * Declares one top-level string whose value is its own name.
 */
package garmetix.aq

val h3p = "h3p"
