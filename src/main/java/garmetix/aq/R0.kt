/*
 * Holds a response; every field is nullable, and only e can be reassigned.
 */
package garmetix.aq

class R0 (
	val n: Int?,
	val nc: Boolean?,
	val al: List<String>?,
	val rl: List<Rl>?,
	val v2: Boolean?,
	var e: String?,
	val m: List<List<Float>>?
)
