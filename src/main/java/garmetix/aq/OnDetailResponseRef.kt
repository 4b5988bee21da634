/*
 * Singleton callback forwarding its String and Int status arguments to rd.
 */
package garmetix.aq

private object OnDetailResponseRef : (String, Int) -> Unit {
    override fun invoke(json: String, statusCode: Int) { rd(json, statusCode) }
}
