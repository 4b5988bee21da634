/*
 * Singleton callback forwarding its String and Int status arguments to rn.
 */
package garmetix.aq

private object OnCountResponseRef : (String, Int) -> Unit {
    override fun invoke(json: String, statusCode: Int) { rn(json, statusCode) }
}
