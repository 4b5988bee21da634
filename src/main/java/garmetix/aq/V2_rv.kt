/*
 * Holds one compile-time integer constant, mar, usable anywhere in the package.
 */
package garmetix.aq

const val mar = 100
