/*
 * Pairs an identifier i, defaulting to idf, with a string d that starts empty.
 */
package garmetix.aq

class Rqd (
	val i: String = idf,
	val d: String = "")
{
}
