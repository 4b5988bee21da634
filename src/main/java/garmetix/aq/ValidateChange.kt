/*
 * Calls valiChg with whether u.f is below fv, e.g. true for u.f 2 and fv 3.
 */
package garmetix.aq

internal suspend fun AC.validateChange(fv: Int) {
    valiChg(this, u.f < fv)
}
