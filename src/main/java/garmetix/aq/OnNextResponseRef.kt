/*
 * Singleton callback forwarding its String and Int status arguments to rrc.
 */
package garmetix.aq

private object OnNextResponseRef : (String, Int) -> Unit {
    override fun invoke(json: String, statusCode: Int) { rrc(json, statusCode) }
}
