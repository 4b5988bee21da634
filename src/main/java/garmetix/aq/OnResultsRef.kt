/*
 * Singleton callback forwarding its String and Int status arguments to rr.
 */
package garmetix.aq

private object OnResultsRef : (String, Int) -> Unit {
    override fun invoke(json: String, statusCode: Int) { rr(json, statusCode) }
}
