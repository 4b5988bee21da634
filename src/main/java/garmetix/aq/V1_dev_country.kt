/*
 * Holds two shared globals: a Long starting at zero and a nullable map, initially null.
 */
package garmetix.aq

var devct: Long = 0

var devcm: Map<String, List<Int>>? = null
