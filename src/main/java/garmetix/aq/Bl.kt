/*
 * Queries Google Play Billing for the subscription and one-time products, current purchases and
 * purchase history, then turns the results into plan state. qryP starts one IO job that fetches
 * everything through activity.B, fills pln via qryPrd, and hands the combined purchase lists to
 * chkP, retrying with a delay when a query fails. chkP updates the slots of U.pla, acknowledges
 * new purchases, rebuilds pls and plan, and raises dialogs on upgrades, expiries and pending
 * payments. pr formats prices with the currency code bcc that qryPrd stores, so qryPrd has to run
 * before prices are shown.
 */
package garmetix.aq

import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Last purchase list and history handed to chkP; the history is null when Play returned no
 * records.
 */
var XL: List<Purchase>? = null
var XH: List<PurchaseHistoryRecord>? = null
var plan: Pla? = null // current active plan
/**
 * Product details keyed by product id, cleared and refilled on every query; each entry keeps the
 * offer token ("" for one-time products) and the price in whole currency units.
 */
val pln = mutableMapOf<String, Pln>()
/**
 * Plans still running, ordered from the highest slot index down and rebuilt by chkP; plan is its
 * first entry.
 */
val pls = mutableListOf<Pla>()
/**
 * Set to true on the UI thread only at the end of chkP, so it stays false until a full query has
 * succeeded.
 */
var bllReady = false // if billing is ready
/**
 * qryP starts no new query while qryp is active and skips all the work while chkp is active.
 */
var qryp: Job? = null
var chkp: Job? = null
var blck = false
var lau = false
var valiChg2 = false

/**
 * Only one query job runs at a time: a call made while qryp is active does nothing beyond the wB
 * call. ntry counts retries, and the rid captured below drops any retry that fires after rid has
 * changed.
 */
fun qryP(activity: AC, ntry: Int = 0, thn: suspend () -> Unit = { }) {
    L("queryP")
    activity.qpr = false
    val ri = rid
    bms = "Connecting to Google Play ..."
    activity.wB(0, {
        if (qryp?.isActive != true) {
            qryp = activity.launch(Dispatchers.IO) {
                if (!(chkp?.isActive ?: false)) {
                    // Eighteen subscription ids are requested in one call, and the list is then
                    // refilled with the eighteen one-time ids.
                    val prlst = mutableListOf<QueryProductDetailsParams.Product>()
                    ("m2 m3 m4 s2 s3 s4 m3m2 m4m3 s3s2 s4s3 m4m2 s4s2 s2m2 " +
                            "s3m3 s4m4 s3m2 s4m2 s4m3").split(" ").forEach {
                        prlst.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it)
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build())
                    }
                    var prPrs = QueryProductDetailsParams.newBuilder().setProductList(prlst).build()
                    val sp = activity.B.queryProductDetails(prPrs) // subs
                    prlst.clear()
                    ("x2 x3 x4 x3x2 x4x3 x2s2 x3s3 x4s4 x4x2 x2m2 " + // onetime
                            "x3m3 x4m4 x3m2 x3s2 x4m2 x4s2 x4m3 x4s3").split(" ").forEach {
                        prlst.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build())
                    }
                    prPrs = QueryProductDetailsParams.newBuilder().setProductList(prlst).build()
                    val ip = activity.B.queryProductDetails(prPrs) // inapp
                    val spRp = activity.B
                        .queryPurchasesAsync(QueryPurchasesParams.newBuilder() // subs
                            .setProductType(BillingClient.ProductType.SUBS).build())
                    val ipRp = activity.B
                        .queryPurchasesAsync(QueryPurchasesParams.newBuilder() // inapp
                            .setProductType(BillingClient.ProductType.INAPP).build())
                    val pastRp = activity.B.queryPurchaseHistory(// subs
                        QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS).build())
                    val ipPastRp = activity.B.queryPurchaseHistory(// inapp
                        QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP).build())
                    // All five codes must be OK for the data to be used; any other result goes to
                    // the failure branch below.
                    val spRes = sp.billingResult.responseCode
                    val ipRes = ip.billingResult.responseCode
                    val spRpRes = spRp.billingResult.responseCode
                    val ipRpRes = ipRp.billingResult.responseCode
                    val pastRes = pastRp.billingResult.responseCode
                    pln.clear()
                    if (ipRpRes == BillingResponseCode.OK && spRpRes == BillingResponseCode.OK
                        && pastRes == BillingResponseCode.OK && spRes == BillingResponseCode.OK
                        && ipRes == BillingResponseCode.OK) {
                        qryPrd(sp, ip)
                        // Both s2 and x2 must have come back. Otherwise pln is emptied, and thn
                        // runs only when U.c is empty; when it is not empty, bmu is shown instead.
                        if (pln.containsKey("s2") && pln.containsKey("x2")) {
                            val pchlst = mutableListOf<Purchase>()
                            pchlst.addAll(ipRp.purchasesList)
                            pchlst.addAll(spRp.purchasesList)
                            val phslst = mutableListOf<PurchaseHistoryRecord>()
                            phslst.addAll(pastRp.purchaseHistoryRecordList ?: emptyList())
                            phslst.addAll(ipPastRp.purchaseHistoryRecordList ?: emptyList())
                            // Subscriptions and one-time purchases go to chkP together. An empty
                            // history is passed as null, which lets chkP show its pending dialog
                            // and keeps it from applying a downgrade.
                            chkP(activity, pchlst,
                                if (phslst.isEmpty()) null else phslst)
                            if (U.c.isEmpty())
                                thn()
                            return@launch
                        } else {
                            pln.clear()
                            if (U.c.isEmpty())
                                thn()
                            else
                                bmu(activity, "In-app billing")
                            return@launch
                        }
                    } else {
                        // On a failed query, thn runs at once when U.c is empty. Otherwise the
                        // three codes are shown and a retry is scheduled below.
                        if (U.c.isNotEmpty())
                            bms(activity,
                                "Code $ipRpRes $spRpRes $pastRes")
                        else {
                            thn()
                            return@launch
                        }
                    }
                    // Retries stop once ntry exceeds 3 while activity.pv is null, and activity.qpr
                    // is then set. For example, ntry 0 or 1 waits 700 ms, while 2 and 3 wait 2500
                    // ms if pv is null. With pv non-null, retries go on at 700 ms without a limit,
                    // and each retry runs with the default empty thn.
                    if (ntry > 3 && activity.pv == null) {
                        activity.qpr = true; return@launch
                    } else
                        activity.launch(Dispatchers.IO) {
                            delay(if (ntry >= 2 && activity.pv == null) 2500 else 700)
                            if (ri == rid) qryP(activity, ntry + 1)
                        }
                }
            }
        }
    }, thn)
}

/**
 * For subscriptions, every offer of a product writes to the same key, so the last offer wins.
 */
fun qryPrd(sp: ProductDetailsResult, ip: ProductDetailsResult) {
    sp.productDetailsList?.forEach { product -> // subs
        product.subscriptionOfferDetails?.forEach {
            val pr = it.pricingPhases.pricingPhaseList.let { a ->
                // take the second phase when there are several
                if (a.size > 1) a[1] else a[0]
            }
            // Micros to units: 4990000 becomes 4.99.
            val v3 = pr.priceAmountMicros / 1e6f
            pln[product.productId] = Pln(product, it.offerToken, v3)
            // bcc ends up holding the currency code of the last subscription offer seen.
            bcc = pr.priceCurrencyCode
        }
    }
    ip.productDetailsList?.forEach { product -> // inapp
        val otpof = product.oneTimePurchaseOfferDetails!!
        val v3 = otpof.priceAmountMicros / 1e6f
        pln[product.productId] = Pln(product, "", v3)
    }
    if (bcc.isNotEmpty()) {
        // The first two letters of the currency code act as the country: "USD" gives "US" and
        // "EUR" gives "EU".
        val country = bcc.take(2)
        val rateUSD = cexx[country] ?: "1"
        // brrd is true when the cexx rate for the country is below 50 and the country is not MX; a
        // missing rate counts as "1". brrk marks four listed countries. Both flags feed fmb in pr.
        brrd = rateUSD.f.let { it < 50.0f && country != "MX" }
        brrk = "ID VN CO PY".split(" ").contains(country)
    }
}

/**
 * The order of steps is fixed: expired subscriptions are dropped from U.pla, each purchase is
 * applied to its slot, and a vanished pending purchase is reported. After that, pls, plan and U.f
 * are recomputed and bllReady is set.
 */
suspend fun chkP(activity: AC, l: List<Purchase>,
                 lh: List<PurchaseHistoryRecord>? = null) {
    L("CHKP ***", l.size)
    XL = l
    XH = lh
    var sfound = false
    val cal = Calendar.getInstance()
    val subs = mutableListOf<String>()
    var fro = 0
    // fro keeps the highest filled slot from before any change, for msu.
    for (f in 1..4)
        if (U.pla[f] != null) fro = f
    // remove expired
    for (f in 1..4)
        // Only entries with sub true whose emin is below T() are removed; entries with sub false
        // stay.
        if (U.pla[f]?.sub ?: false == true
            && (U.pla[f]?.emin ?: 0L) < T()) U.pla[f] = null
    // add new or update
    l.forEach {
        when (it.purchaseState) {
            Purchase.PurchaseState.PENDING -> {
                // The pending dialog appears only on the first sighting, while U.pnd is empty, and
                // only when no history was passed.
                if (U.pnd.isEmpty() && lh == null) {
                    withContext(Dispatchers.Main) {
                        Dlg(activity, "Payment pending", "", "OK",
                            "Thank you!<>The plan will be activated when the payment completes.")
                        activity.pv?.rm()
                    }
                }
                // Any pending purchase sets sfound, which skips the failure check after the loop.
                U.pnd = it.products[0]
                sfound = true
            }

            Purchase.PurchaseState.PURCHASED -> {
                L("PurchaseState.PURCHASED", it.orderId, it.products[0], it.purchaseTime)
                // only order ids starting with "GPA." are handled
                if (it.orderId != null && !it.orderId!!.startsWith("GPA.")) return@forEach
                val pid = it.products[0]!!
                subs.add(pid)
                // The slot comes from the product id: "m3m2" gives 3 from its second character.
                // Any id starting with f or y gives 4, and any other first letter gives 0, which
                // leads to the unrecognised-purchase dialog.
                val v = if (pid[0] in "xsmw") pid.substring(1, 2).toInt()
                else if (pid[0] in "fy") 4
                else 0
                if (v <= 0) {
                    withContext(Dispatchers.Main) {
                        Dlg(activity, "Info", "", "OK",
                            "Your purchase could not be recognised. " +
                                    "Please contact us with this code: $pid")
                    }
                    return@forEach
                }
                // Ids starting with f are stored as kind x, and ids starting with y as kind s.
                val fk = if (pid.take(1) == "f") "x" else if (pid.take(1) == "y") "s" else pid.take(1)
                // Listed one-time ids get a multiplier of 199 instead of 200, so their tend is
                // smaller than that of any far-future purchase for the same slot.
                val onetm = pid in "m0 m1 y0 y1 y2".split(" ") // reset
                val isAutoRenewing = it.isAutoRenewing
                var tend = (if (onetm) 199 else 200) * 31536000000L // far in the future
                var tmin = tend
                // For kinds other than x, tmin is purchaseTime plus one year for s, one month for
                // m, and one week otherwise. For example, an m purchase on day 10 of a month gives
                // day 10 of the next month.
                if (fk != "x") {
                    cal.timeInMillis = it.purchaseTime
                    cal.add(if (fk == "s") Calendar.YEAR else
                        if (fk == "m") Calendar.MONTH else Calendar.WEEK_OF_MONTH, 1)
                    tmin = cal.timeInMillis
                }
                // Renewable subscriptions end at tmin, while x purchases and one-time ids keep the
                // far-future end.
                if (fk != "x" && !onetm) tend = tmin
                // A purchase replaces the slot when it ends no earlier than the stored plan, or
                // when the stored plan is one of the listed one-time ids.
                if (tend >= (U.pla[v]?.end ?: 0L) ||
                    U.pla[v]?.p in "m0 m1 y0 y1 y2".split(" "))
                    U.pla[v] = Pla(pid, v, fk, tend, tmin,
                        it.purchaseToken, it.orderId ?: "", onetm, isAutoRenewing)
                // Acknowledgement runs in its own job and is not awaited; msu is shown only when
                // nothing is pending.
                if (!it.isAcknowledged) {
                    activity.launch(Dispatchers.IO) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(it.purchaseToken)
                                .build()
                        activity.B.acknowledgePurchase(acknowledgePurchaseParams)
                    }
                    if (U.pnd.isEmpty()) { // inform
                        withContext(Dispatchers.Main) {
                            activity.pv?.rm()
                            msu(activity, v, fk, fro)
                        }
                    }
                }
            }
        }
    }
    // A pending id that has turned into neither a pending nor a purchased entry is reported as
    // failed and then cleared.
    if (!sfound && U.pnd.isNotEmpty() && !subs.contains(U.pnd)) {
        withContext(Dispatchers.Main) {
            Dlg(activity, "Your pending purchase", "", "OK",
                "The payment did not complete successfully, please try again.")
            U.pnd = ""
        }
    }
    pls.clear()
    var tm = T()
    // Walks the slots from the highest index down and keeps a plan only if it ends later than
    // every plan kept before it. For example, slot 4 ending in two months and slot 2 ending in
    // five months both stay, but slot 2 ending in one month is skipped.
    for (i in U.pla.reversed()) {
        if (i != null && i.end > tm) {
            pls.add(i); tm = i.end
        }
    }
    plan = if (pls.isEmpty()) null else pls[0]
    val nfro = plan?.f ?: 0
    // A higher plan index than U.f takes effect at once. A lower one is applied only when a
    // history was passed and either it is non-empty or U.b is still false.
    if (nfro > U.f) {
        U.f = nfro
        valic = false
        valiChg(activity, false)
    } else if (nfro < U.f && lh != null
        && (lh.isNotEmpty() || !U.b)) {
        // inform
        val nto = U.f
        U.f = nfro
        withContext(Dispatchers.Main) {
            // When U.b was false and no plan remains, the early-adopter notice replaces the expiry
            // dialog.
            if (!U.b && nfro <= 0) { // inform early adopter
                Dlg(activity, "Please note", "", "OK",
                    """It has been detected that in-app purchases are now supported for you.<>
                   Therefore, some features now require a paid plan. Please see 
                   [[Upgrade]] from the [[Settings]] menu for options.""".trimIndent(),
                    ex = { activity.launch(Dispatchers.Main) { valiChg(activity) } })
            } else {
                Dlg(
                    activity,
                    "${pns[nto]} plan expired", "Use ${pns[nfro]} plan",
                    "Renew / Upgrade",
                    "Please renew to continue using the [[${pns[nto]}]] features.".trimIndent(),
                    ww = scaled(24f), crs = true,
                    ex = {
                        valic = true
                        activity.pv?.rm()
                        Pv(activity)
                    },
                    ec = { activity.launch(Dispatchers.Main) { valiChg(activity) } })
            }
        }
    }
    // U.b is set after the first completed check, so from then on an empty history alone no longer
    // triggers a downgrade.
    U.b = true
    activity.runOnUiThread {
        activity.pv?.aps()
        bllReady = true
    }
}

/**
 * Sets imsg and shows a dialog with back and tap passed as false; its button opens the
 * alternative-version web page through an ACTION_VIEW intent.
 */
fun dln(activity: AC) {
    imsg = true
    Dlg(activity, "Please Note", "", "Get alternative version",
        """
                  Google Play’s billing system is required for this//version of App Finder
                  but not available.<>
                  Therefore, you need to use an alternative version,// 
                  available from our website (appvendor.example).""".trimIndent(), 2,
        ww = scaled(23.5f), sz = 0.92f, back = false, tap = false,
        ex = {
            activity.startActivity(Intent("android.intent.action.VIEW",
                Uri.parse("https://appvendor.example/appfinder/get")))
        })
}

/**
 * The symbol comes from the first two currency letters: US gives $, EU gives €, and others are
 * looked up in crrm or left blank. A hair space separates the symbol from the amount formatted by
 * fmb.
 */
fun pr(pr: Float): String {
    val country = bcc.take(2)
    val c2 = if (country == "US") "$" else if (country == "EU") "€"
    else crrm[country] ?: ""
    return "$c2\u200A${fmb(pr, brrk, brrd)}"
}

/**
 * Shows one fixed message, whatever the values of f, d and fm.
 */
fun msu(activity: AC, f: Int, d: String, fm: Int) {
    nf(activity, "Thank you! \u200AThe plan is now active.")
}
