/*
 * Builds a full-screen page of paid plans: it adds itself to A.f0 and registers as A.pv when
 * created. Once billing is ready, aps lists the current plans from plan and pls, then adds three
 * tiers, each with three Op price tiles. Tapping an active tile starts a Google Play Billing
 * purchase on the IO dispatcher. A tap in the top-right corner of the card LL calls rm, which
 * detaches the page and clears A.pv. pc holds the current plan code, and Op uses it both to pick
 * the upgrade product ids and to highlight the plan the user already has.
 */
package garmetix.aq

import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.android.billingclient.api.BillingFlowParams
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch


// ======================= PLANS PAGE =======================

class Pv(val A: AC): FrameLayout(A) {
    /**
     * Current plan code, a duration letter followed by a tier digit such as "m2". It stays empty
     * when there is no plan, and it is rebuilt on every aps run.
     */
    var pc = ""
    val L = LL()
    val sv = ScrollView(A)
    /**
     * Scroll content: fv is its first child, so the rows added by aps come after it.
     */
    val V = Ll(A, sv, nc = true)
    val pp = 1.6f
    val fv: Th

    init {
        this.A.pv = this
        this.A.f0.addView(this)
        this.setLayoutParams(Fp(-1, -1))
        this.setBackgroundColor(colors.zd)
        this.setClipChildren(false)
        this.setClipToPadding(false)
        this.addView(this.L)
        this.L.setLayoutParams(Fp(scaled(25.7f), -2, Gravity.CENTER, 0, scaled(0.5f), 0, scaled(0.5f)))
        this.L.setPadding(0, scaled(3.5f), 0, 0)
        this.L.addView(this.sv)
        this.sv.setVerticalFadingEdgeEnabled(true)
        this.V.setPadding(scaled(1.6f), scaled(0.5f), scaled(1.6f), scaled(1.6f))
        this.fv = Th(A, V, bms, s = 1f, f = F.f, m = true)
        fv.setLayoutParams(Lp(-1, scaled(7f)))
        fv.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        // An empty listener makes the page clickable, so taps on its background are consumed here.
        this.setOnClickListener {}
        // If billing is not ready yet, aps has to be called later from outside.
        if (bllReady) aps()
    }

    fun fmpl(x: Pla): String {
        // The period word comes from the product code when it is one of the known yearly or
        // monthly codes. Any other product falls back to pds looked up by duration.
        val k = if (x.p in listOf("y0", "y1", "y2")) "yearly" else if (x.p in listOf("m0", "m1")) "monthly" else pds.get(x.d)

        val a: String

        // Subscriptions show their renewal state instead of an end date. Duration "x" gets no
        // suffix at all.
        if (x.sub) {
            a = if (!x.ar) "(canceled)" else "(auto-renewing)"
        }
        else if (x.d != "x") {
            val cal = Calendar.getInstance()
            cal.setTimeInMillis(x.end)
            // mnth is keyed by the zero-based Calendar.MONTH. The year is appended only when it
            // lies beyond calnow's year, so a plan ending next year reads "(until <month> <day>,
            // <year>)".
            a = ((mnth[cal.get(Calendar.MONTH)]!!) + " " + cal.get(Calendar.DAY_OF_MONTH)).let { if (cal.get(Calendar.YEAR) > calnow.get(Calendar.YEAR)) "$it, ${cal.get(Calendar.YEAR)}" else it }.let {" (until $it)"}
        }
        else a = ""

        return "${pns.get(x.f)} $k $a"
    }

    fun aps() {
        // The check stops a second run from adding duplicate rows: fv alone gives a child count of
        // 1.
        if (V.getChildCount() > 1) return
        this.fv.setVisibility(View.GONE)
        this.pc = ""

        plan?.let { k ->
            this.pc = k.d + k.f
            // Code "x1" is treated as "x2", so upgrade ids and highlighting follow the Advance
            // lifetime entries.
            if (this.pc == "x1") this.pc = "x2"

            if (pls.size < 2) {
                // This branch requires pls to hold at least one entry whenever plan is set.
                Th(A, V, "[Your current plan:] " + fmpl(pls[0]), s = 0.9f, pt = 0.2f, pb = if (k.sub) 0.2f else 0.6f)
            } else {
                Th(A, V, "[Your current plans:]", s = 0.9f, pt = 0.2f, pb = 0.5f)
                for (a in pls.indices) {
                    Th(A, V, fmpl(pls.get(a)), s = 0.9f, pt = 0.2f, pb = if (a < pls.size - 1) 0.2f else 0.6f)
                }
            }

            if (k.sub) {
                // The manage button appears only for subscriptions. Its bottom padding is smaller
                // for the monthly product codes.
                Th(A, V, (if (k.ar) "Check / Cancel Subscription" else "Check on Google Play"), s = 0.9f,f = F.fi, c = colors.h, pt = 0.35f, pb = if (k.p in listOf("m0", "m1")) 0.4f else 0.6f,
                    oc = { _, _ -> ppl(A) }).setLayoutParams(Lp(-2, -2))
            }
        } ?: Th(A, V, "For additional features, the plans below are available.", s = 0.9f, pt = 0.2f)

        Th(A, V, "Upgrades to a higher plan / longer duration are possible for the price difference.", s = 0.9f, f = F.f, c = colors.g, pt = 0.4f)
        Th(A, V, "All plans do [[not]] renew automatically.", s = 0.9f, f = F.f, c = colors.g, pt = 0.4f)
        Th(A, V, "Advance", s = 1.1f,f = F.f, c = colors.h, pt = 1.45f)
        Th(A, V, "Only for personal use", s = 0.9f, f = F.mi, pt = 0.33f)

        Th(A, V, """
         ★ Filter & sort for release date<.>
         ★ Filter & sort for price & in-app price range<.>
         ★ Filter for minimum age rating & app size<.>
         ★ Extended filter ranges<.>
         ★ Option to see apps available only in other countries<.>
         ★ [[+ several upcoming features]]
         """.trimIndent(), s = 0.9f, pt = 0.5f, pb = 1f)

        Ll(A, V, false, Lp(wei = 1f)).let {
            // Tile ids are the target product plus, for an upgrade, the current code appended. For
            // example, with pc "m2" the yearly tile uses "s2m2", which is priced as the
            // difference.
            Op(it, "1 month", "m2", act = u.f < 1)
            Sp(A, it, scaled(0.95f))
            Op(it, "1 year", "s2" + (if (pc == "m2") pc else ""), act = u.f < 1 || pc == "m2")
            Sp(A, it, scaled(0.95f))
            // Lifetime stays purchasable when u.f is below the tier or the user holds a shorter
            // plan of the same tier.
            Op(it, "Lifetime", "x2" + (if (u.f < 1 || pc in listOf("m2", "s2")) pc else ""), act = u.f < 1 || pc in listOf("m2", "s2"))
        }

        Th(A, V, "Ultimate", s = 1.1f,f = F.f, c = colors.h, pt = 1.55f)
        Th(A, V, "Only for personal use", s = 0.9f, f = F.mi, pt = 0.33f)

        Th(A, V, """
         ★ All [[Advance]] features<.>
         ★ Lists of all local ratings<.>
         ★ Developer country display & filter<.>
         ★ Min. Android and target API display<.>
         ★ Export of up to 2,000 results as CSV<.>
         ★ [[+ several upcoming features]]
         """.trimIndent(), s = 0.9f, pt = 0.5f, pb = 1f)

        Ll(A, V, false, Lp(wei = 1f)).let {
            // The pc conditions let an upgrade stay clickable even when u.f already reaches this
            // tier.
            Op(it, "1 month", "m3" + (if (pc == "m2") pc else ""), act = u.f < 3 || pc == "w3")
            Sp(A, it, scaled(0.95f))
            Op(it, "1 year", "s3" + (if (pc in listOf("m2", "s2", "m3")) pc else ""), act = u.f < 3 || pc in listOf("w3", "m3"))
            Sp(A, it, scaled(0.95f))
            Op(it, "Lifetime", "x3" + (if (u.f < 3 || pc in listOf("w3", "m3", "s3")) pc else ""), act = u.f < 3 || pc in listOf("w3", "m3", "s3"))
        }

        Th(A, V, "Professional", s = 1.1f,f = F.f, c = colors.h, pt = 1.55f)
        Th(A, V, "Required for professional use (e.g. market research,// if you earn money with app development)", s = 0.9f, f = F.mi, pt = 0.33f)

        Th(A, V, """★ All [[Ultimate}]] features<.>
         ★ Export of up to 20,000 results as CSV""".trimIndent(), s = 0.9f, pt = 0.5f, pb = 1f)

        Ll(A, V, false, Lp(b = scaled(0.25f), wei = 1f)).let {
            // When pc is "m2" or "m3", the monthly Professional tile uses the upgrade id "m4"+pc.
            Op(it, "1 month", "m4" + (if (pc in listOf("m2", "m3")) pc else ""), act = u.f < 4)
            Sp(A, it, scaled(0.95f))
            Op(it, "1 year", "s4" + (if (pc in listOf("m2", "s2", "m3", "s3", "m4")) pc else ""), act = u.f < 4 || pc == "m4")
            Sp(A, it, scaled(0.95f))
            Op(it, "Lifetime", "x4" + (if (u.f < 4 || pc in listOf("m4", "s4")) pc else ""), act = u.f < 4 || pc in listOf("m4", "s4"))
        }
    }

    inner class Op(v: ViewGroup, val tt: String, val id: String, var act: Boolean = true): View(A) {
        /**
         * A null p means the id has no product; the tile then shows price 0 and lau does nothing.
         */
        val p = pln[id]
        /**
         * When an upgrade id has a base key, that key must exist in pln, or the !! throws during
         * layout.
         */
        val p0 = if (id.length > 2) pln[id.take(2)]!! else null
        /**
         * The tile counts as current when its id begins with pc. For example, id "m2" with pc "m2"
         * is current, but "s2m2" is not.
         */
        val cu = pc.length > 0 && id.startsWith(pc)
        init {
            v.addView(this)
            this.setLayoutParams(Lp(scaled(6.7f), scaled(4.3f)))
            if (act) this.setOnClickListener { lau() }
        }

        fun lau() {
            A.launch(Dispatchers.IO) {
                val productDetails = p ?: return@launch
                val pd = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails.d)
                // The offer token is set only when it is non-empty.
                if (productDetails.tk.length > 0) pd.setOfferToken(productDetails.tk)
                val paramsBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(pd.build()))

                // A response code of 0 means the flow launched, and only then is the global lau
                // flag set.
                if (A.B.launchBillingFlow(A, paramsBuilder.build()).responseCode == 0) lau = true
            }
        }

        override fun onDraw(canvas: Canvas) = rf(0f, 0f, this.width.f, this.height.f).let {
            rf.inset(scale * 0.05f, scale * 0.1f)
            // The current tile gets a larger corner radius and a different fill color.
            canvas.rrect(rf, scale * (if (cu) 0.14f else 0.075f), if (cu) colors.t else colors.u, scale * 0.5f)
            canvas.text(tt, this.width / 2f, scale * 1.3f, if (act) colors.h else colors.uu, F.f, a = 1)
            // Upgrade tiles, which have a base product p0, draw their price in colors.g. Inactive
            // tiles use colors.uu throughout.
            canvas.text(pr(p?.pr ?: 0f), this.width / 2f, 3.05f * scale, if (act) {
                if (p0 != null) colors.g else colors.t
            } else colors.uu, F.f, 1.05f, a = 1)
        }
    }

    inner class LL(): LinearLayout(this@Pv.A) {
        /**
         * Touch-down position, saved by onTouchEvent so the click listener can tell where the tap
         * landed.
         */
        var dx = 0f
        var dy = 0f

        init {
            this.setWillNotDraw(false)
            this.setOrientation(LinearLayout.VERTICAL)
            // a tap near the top-right corner closes the page
            this.setOnClickListener { if (dx > this.width - scale * 3.3f && dy < scale * 3.3f) rm(true) }
        }

        override fun onDraw(canvas: Canvas) {
            canvas.shd(rf(0f, 0f, this.width.f, this.height.f), shrd)
            val gl = this.width / scale < 20f
            // On cards narrower than 20 scale units the title starts at pp from the left;
            // otherwise its x is the card center.
            canvas.text("App Finder Paid Plans", if (gl) scale * this@Pv.pp else this.width.toFloat() * 0.5f, 2.1f * scale, colors.h, F.f, 1.15f, a = if (gl) 0 else 1)
            crss(canvas, this.width, scale * 1.5f)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Only the down position is kept, and super still handles the event so the click
            // fires.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.dx = event.getX()
                this.dy = event.getY()
            }
            return super.onTouchEvent(event)
        }
    }

    fun rm(vchg: Boolean = false) {
        A.f0.removeView(this)
        A.pv = null
        // valiChg runs only when the page was closed by the corner tap and valic was set. valic is
        // cleared on every close.
        if (valic && vchg) A.launch(Dispatchers.Main) { valiChg(A) }
        valic = false
    }

    fun ppl(A: AC) {
        // Requires plan to be non-null. The button that calls this is added only inside the branch
        // where plan is set.
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=${plan!!.p}&package=com.example.appfinder")
        A.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
