/*
 * Singleton function value that forwards each Int id straight to fac.
 */
package garmetix.aq

private object FetchCountRef : (Int) -> Unit {
    override fun invoke(id: Int) { fac(id) }
}
