/*
 * Gets the user's country and region from an IP lookup, sends them with the locale to a server
 * endpoint, and applies the reply to the shared user state U. The reply can set the install id and
 * user country, reset an unsupported search country to "US", show a one-time message, demand an
 * update, or adjust review-prompt state. Failed requests retry after two seconds, but only while
 * rid still equals the value captured when the request began. The rest of the file prompts for
 * reviews, refreshes controls when U.f changes, explains the unsupported-country fallback, and
 * builds a plan label.
 */
package garmetix.aq

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

var U = UU()
@get:JvmName("u_") @set:JvmName("u_") var u: UU get() = U; set(v) { U = v }
var U0 = UU()
@get:JvmName("u0_") val u0 get() = U0
var U1 = UU()

fun inf(act: AC) {
    // A retry that runs later compares this captured value with rid, so a chain started before rid
    // changed stops.
    val ri = rid
    gt(act, "https://ipwho.is/", {
        try {
            val ipw = gs.fromJson(it, Ipw::class.java)
            // A null region_code leaves a trailing space, so "France" with no region becomes
            // "France ". Any parse error falls through to inff with no location.
            inff(act, ipw.country_code, ipw.country + " " + (ipw.region_code ?: ""))
        } catch (e: Exception) {
            inff(act)
        }
    }, {
        // Lookup failed: if the network is reachable go on without a region, else retry later
        fetchFallback(act, ri)
    })
}

private fun fetchFallback(act: AC, ri: Int) {
    // If this second request succeeds, the network works and inff goes on without a country. If it
    // also fails, the thread sleeps 2000 ms and the whole lookup restarts.
    gt(act, "https://www.google.com/", {
        inff(act)
    }, {
        Thread.sleep(2000L)
        if (ri == rid) inf(act)
    })
}

fun inff(act: AC, cc: String? = null, cy: String? = null) {
    val ri = rid
    val loc = act.loc.displayName
    val u = fu + "inf"
    val b = gs.toJson(Qu(
        loc = loc, cc = cc, cy = cy))
    fe(act, u, b, { ss, _ ->
        val inf = gs.fromJson(ss, Inf::class.java)
        // When the server demands an update, the update dialog is shown and every other field of
        // the reply is ignored.
        if (inf.upr == true) {
            act.runOnUiThread { requ(act) }
            return@fe
        }
        U.run {
            // The !! assertions throw if the reply lacks iid, or lacks c when no cc was found.
            iid = inf.iid!!
            uc = cc ?: inf.c!!
            // An empty c is left alone. A code missing from csl is replaced by "US", and noc is
            // shown with the rejected code.
            if (c.isNotEmpty() && !csl.contains(c)) {
                val c2 = c
                c = "US"
                cchg = null
                act.runOnUiThread { noc(act, c2) }
            }
            // The message appears only when qn > 0 and the reply's msi differs from the stored one
            // or is absent. Storing msi stops the same message from showing twice.
            if (inf.msg != null && qn > 0 && (inf.msi == null || inf.msi != msi)) {
                msi = inf.msi ?: msi
                act.runOnUiThread {
                    Dlg(act, inf.mst!!, "", "OK", inf.msg)
                }
            }

            if (inf.rqi == true) {
                // rqrv resets to 0 only when rqi first becomes true. A reply with rqr then
                // overwrites it with rqrv.
                if (!rqi) rqrv = 0
                rqi = true
            }
            if (inf.rqr == true) rqrv = inf.rqrv!!
        }
    }, {
        // The delay runs on IO, and the retry returns to Main with the same cc and cy.
        act.launch(Dispatchers.IO) {
            delay(2000L)
            withContext(Dispatchers.Main) {
                if (ri == rid) inff(act, cc, cy)
            }
        }
    })
}

fun requ(act: AC) {
    // The wl view is removed first. Because back is false, the dialog cannot be dismissed with the
    // back key.
    if (act.wl != null) act.f0.removeView(act.wl)
    val bt = scaled(22F)
    Dlg(act, "Update required", "Get from Play Store", "Download APK",
        "Please update App Finder to continue", 2, bt, back = false, ex = {
            act.startActivity( Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/appfinder/get")))
        }, ec = {
            gp(act, "garmetix.aq", false, true)
        }
    )
}

var rqit = 0L

fun rqrv(act: AC) {
    // A gap over 3,600,000 ms sets rqrv to 1. For example, 3,700,000 ms gives 1 and no prompt,
    // while a shorter gap shows a prompt.
    if (T() - U.rqt2 > 60 * 60 * 1000L) U.rqrv = 1
    else {
        U.rqrv = -1
        if (U.rqi) {
            val manager = ReviewManagerFactory.create(act)
            val request: Task<ReviewInfo> = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo: ReviewInfo = task.result
                    // rqit is recorded only when the review request succeeds.
                    rqit = T()
                    val flow: Task<Void> = manager.launchReviewFlow(act, reviewInfo)
                    flow.addOnCompleteListener { _ ->
                    }
                }
            }
        }
        else {
            // Each button stores its choice in rqrv (-2, -3 or -4) and closes by removing the last
            // child view of f0.
            Dlm(
                act, mutableListOf(
                    Th(
                        act, null, "Thanks for using App Finder!", 1.15F,
                        F.f, colors.h, pb = 0.7F
                    ),
                    Th(
                        act, null, ("We would be grateful for a review on Google Play//\n".repeat(1) +
                                "             (if you didn't write one already).").trimIndent(), pb = 0.7F,
                        pr = -1F
                    ),
                    Th(act, null,
                        "Review Now", f = F.m, c = colors.h, pt = 0.57F, pb = 0.57F, m = true, oc = { _, _ ->
                            gp(act, "garmetix.aq", false, true)
                            U.rqrv = -2
                            act.f0.removeViewAt(act.f0.childCount - 1)
                        }),
                    Th(act, null,
                        "Remind Me Later", f = F.m, c = colors.h, pt = 0.57F, pb = 0.57F, m = true, oc = { _, _ ->
                            U.rqrv = -3
                            act.f0.removeViewAt(act.f0.childCount - 1)
                        }),
                    Th(act, null,
                        "Don't Remind Me", f = F.m, c = colors.h, pt = 0.57F, pb = 0.57F, m = true, oc = { _, _ ->
                            U.rqrv = -4
                            act.f0.removeViewAt(act.f0.childCount - 1)
                        })
                ), ww = scaled(24.7F)
            )
        }
    }

}

suspend fun valiChg(act: AC, down :Boolean = true) {
    withContext(Dispatchers.Main) {
        L("valiChg", down)
        act.pv?.rm()
        act.vc.run {
            sls.forEach {
                it.invalidate()
            }
            srt.invalidate()
        }
        listOf(
            act.fss?.ex,
            act.rsl?.cm,
            act.rsl?.ct,
            act.rsl?.cdv
        ).forEach {
            // ex, cm and ct need U.f >= 1, and cdv needs U.f >= 3. With U.f = 2, only cdv is
            // disabled.
            val b =
                if (U.f >= 1
                    && listOf(
                        act.fss?.ex, act.rsl?.cm,
                        act.rsl?.ct
                    ).contains(it)
                ) true
                else U.f >= 3
            // A disabled control gets act = null, not false.
            it?.act = if (b) true else null
            it?.c = if (b) colors.t else colors.uu
            it?.invalidate()
        }
        // Below level 3, the flags dcl, al and tl are cleared.
        if (U.f < 3) {
            U.dcl = false
            U.al = false
            U.tl = false
        }

        act.fss?.upd()
        act.vc.fe.invalidate()
        if (down) valiChg2 = true
    }
}

fun noc(act: AC, cs: String) {
    // trimIndent strips the common leading spaces from the message. The "Change Country" button
    // opens Vcs.
    val msg = ((when (cs) {
            "SY" -> "Your country (Syria) is not supported by Google Play"
            "KP" -> "Your country (North Korea) is not supported by Google Play"
            else -> "Your country could not be determined"
        }) + ", therefore App Finder was set to search the United States Play Store.<>\n" +
                "       If your Google Play account is set to another country, \n" +
                "       you should change the search-country accordingly.").trimIndent()
    val bt = scaled(25F)
    Dlg(act, "Please Note", "Keep United States", "Change Country", msg,
        ww = bt, sz = 0.91F, back = false, ex = {
            Vcs(act)
        })
}

fun plr(): String {
    val s = "$brc ${pln.size}"
    // If U.b is set, the result is plan?.p or "-". Otherwise it is "VV", then brc, then the size
    // of pln, e.g. "VV x 3".
    if (U.b) return plan?.p ?: "-"
    return "VV $s"
}

var valic = false
