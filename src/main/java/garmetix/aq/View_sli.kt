/*
 * Holds one mutable top-level float that starts at zero and is visible program-wide.
 */
package garmetix.aq

var drd = 0f
