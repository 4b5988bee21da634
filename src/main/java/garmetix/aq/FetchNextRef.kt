/*
 * Singleton function value passing its Int argument unchanged to fan.
 */
package garmetix.aq

private object FetchNextRef : (Int) -> Unit {
    override fun invoke(width: Int) { fan(width) }
}
