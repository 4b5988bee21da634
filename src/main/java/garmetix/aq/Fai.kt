/*
 * Holds fa as an (Int) -> Unit value, so it can be passed as a function.
 */
package garmetix.aq

internal val fai: (Int) -> Unit = ::fa
