/*
 * Manages the billing connection and the plan-upgrade prompts. wB connects the shared client B
 * before running a billing action, stores the setup response in brc and retries after short
 * delays. rstB keeps reconnecting in the background after a disconnect. chkBillingAv reads brc and
 * the loaded plans to decide whether billing is available. plm and pli show plan notices whose
 * Upgrade button re-queries products when qpr is set, then opens Pv.
 */
package garmetix.aq

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

var bms = ""
val vnb = 4

private const val premium = 3

val pns = mapOf(
    0 to "free", 
    1 to "Advance", 
    2 to "Advance", 
    3 to "Ultimate", 
    4 to "Professional"
)
val pnss = mapOf(
    1 to "E", 2 to "A", 3 to "U"
)
val pds = mapOf(
    "x" to "Lifetime", "s" to "1 year", "m" to "1 month", "w" to "1 week"
)

/**
 * When tt is given, it replaces the built message. Otherwise, f below premium names that plan: for
 * example, f = 1 gives "[Advance] (or higher)", and f of 3 or more asks for Ultimate or
 * Professional.
 */
fun plm(A: AC, f: Int, tt: String? = null) {
    val s = tt
        ?: if (f < premium) "This feature requires the [${pns[f]}]\u200A plan//(or higher)."
        else "This feature requires the [Ultimate]\u200A or//[Professional]\u200A plan."
    // A pending payment only gets a notice; otherwise offer the upgrade
    if (u.pnd.isEmpty()) Dlg(A, 
        "Please Note", "OK", "Upgrade", s, tap = true,
        ex = { if (A.qpr) qryP(A); Pv(A) }
    )
    else Dlg(A, 
        "Please Note", "", "OK", "$s<>Your payment is pending.")
}

fun pli(A: AC) {
    Dlg(A, 
        "Info", "OK", "Upgrade",
        ("\n               ${colors.clr}[A]$cle \u2006 Requires [Advance] plan (or higher)<>" +
            "\n               ${colors.clr}[U]$cle \u2006 Requires [Ultimate] or [Professional] plan\n            "
        ).trimIndent(),
        tap = true,
        ex = { if (A.qpr) qryP(A); Pv(A) }
    )
}

/**
 * brc is null until the first setup callback, so that case falls through to the last branch and
 * billing counts as available.
 */
suspend fun chkBillingAv(ac: AC) {
    // Billing counts as available unless unavailable, or connected without any plans loaded
    u.b = if (brc == BillingClient.BillingResponseCode.OK
     && pln.isNotEmpty()) true
    else if (brc == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) false
    else if (brc == BillingClient.BillingResponseCode.OK) false
    else true
    // When billing is unavailable, u.f drops to vnb (4), valic is cleared and valiChg is told of
    // the change.
    if (!u.b) {
        u.f = vnb
        valic = false
        valiChg(ac, false)
    }
}

/**
 * ex runs at once if B is ready, or else after setup returns OK or BILLING_UNAVAILABLE. ri
 * captures rid, so a callback from an older rid is dropped while u.c is non-empty.
 */
fun AC.wB(ntry: Int = 0, ex: () -> Unit, fai: (suspend () -> Unit) = {}) {
    val ri = rid
    if (B.isReady) { ex(); return }
    if (u.c.isEmpty()) wlm("Please wait", "")
    B.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(r: BillingResult) {
            L("wB onBillingSetupFinished", r.responseCode, r.debugMessage)
            if (ri != rid && u.c.isNotEmpty()) return
            brc = r.responseCode
            if (brc == BillingClient.BillingResponseCode.OK || 
                brc == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) ex()
            else launch(Dispatchers.IO) {
                if (u.c.isEmpty()) fai()
                else {
                    bms(this@wB, "Code B$brc")
                    // Once ntry passes 3 with no pv shown, retries stop and qpr is set, so the
                    // next Upgrade tap re-queries products.
                    if (ntry > 3 && pv == null) { qpr = true; return@launch }
                    // The wait is 700 ms for tries 0 and 1, then 2500 ms while pv is null and 700
                    // ms otherwise.
                    delay(if (ntry < 2) 700 else if (pv == null) 2500 else 700)
                    if (ri == rid) wB(ntry + 1, ex, fai)
                }
            }
        }
        override fun onBillingServiceDisconnected() {
            // A disconnect hands over to rstB, which keeps retrying on its own schedule.
            if (ri == rid) launch(Dispatchers.IO) { rstB() }
        }
    })
}

fun AC.rstB(ntry: Int = 0) {
    M("rstB")
    val ri = rid
    B.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(r: BillingResult) {
            if (r.responseCode != BillingClient.BillingResponseCode.OK && 
                r.responseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) 
                scheduleRestartRetry(ntry, ri)
        }
        override fun onBillingServiceDisconnected() {
            M("disconn")
            scheduleRestartRetry(ntry, ri)
        }
    })
}

/**
 * The wait is 5 s for tries 0 to 2 and 20 s after that. Tries have no cap, so the chain ends only
 * when rid changes or setup succeeds.
 */
private fun AC.scheduleRestartRetry(ntry: Int, ri: Int) {
    launch(Dispatchers.IO) {
        delay(if (ntry < 3) 5000L else 20000L)
        if (ri == rid) rstB(ntry + 1)
    }
}

/**
 * Sets the global bms message and shows it in pv's fv on the main thread. Nothing is shown while
 * pv or fv is null.
 */
fun bmu(A: AC, m: String) {
    bms = "Google Play error: $m not supported"
    bms += "<><>For assistance, please contact us at info@company.example"
    A.launch(Dispatchers.Main) { A.pv?.fv?.text = hht(bms) }
}

/**
 * Overwrites the global bms with a connecting notice that carries m, such as "Code B" plus the
 * response code.
 */
suspend fun bms(A: AC, m: String) {
    bms = "Connecting to Google Play ...<><><small>$m</small>"
    withContext(Dispatchers.Main) { A.pv?.fv?.text = hht(bms) }
}

/**
 * Holds the last setup response code from wB.
 */
var brc: Int? = null
