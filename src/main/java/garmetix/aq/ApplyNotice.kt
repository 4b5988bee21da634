/*
 * On the main thread, stores q's id and the code c on u, falls back to "US" when csl lacks c, then
 * redraws and may unlock screen orientation.
 */
package garmetix.aq

import android.content.pm.ActivityInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AC.applyNotice(q: Inf, c: String) {
    withContext(Dispatchers.Main) {
        chkBillingAv(this@applyNotice)
        u.b
        // Throws NullPointerException if q.iid is null.
        u.iid = q.iid!!
        u.uc = c
        u.c = c
        // The fallback clears u.cchg, so noc below is then called with the original c.
        if (!csl.contains(u.c)) {
            u.c = "US"
            u.cchg = null
        }
        qpr = true
        ayc(this@applyNotice)
        // The layout is only set while wlt is empty, and wlt is cleared afterwards.
        if (wlt.isEmpty()) setContentView(f0)
        wlt = ""
        if (py)
            inv(wl!!)
        else
            ll3.invalidate()
        if (u.cchg == null) noc(this@applyNotice, c)
        if (isph == null) {
            u.orl = true
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
    }
}
