/*
 * Wraps one read-only set of strings, cs, with no other behavior.
 */
package garmetix.aq

class Cs(val cs: Set<String>)
