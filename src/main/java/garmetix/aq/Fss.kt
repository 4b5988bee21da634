/*
 * Builds a vertical panel of Cb option rows that switch individual filters of A.vc on or off,
 * attaches it to A.f0 and registers it as A.fss. Most rows pass their new state to the private
 * Sli.cc extension, which resets the matching slider to its full range and calls rq(A) when a
 * filter is switched off. Two exclusive rows choose how in-app prices are matched, and svi shows
 * them only while qb is set and ci is checked. Touch positions saved in onTouchEvent let the click
 * listener close the panel through rm, which detaches it and clears A.fss.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout

class Fss(
    val A: AC
) : LinearLayout(A) {
    val ww = scaled(17.9f)
    /**
     * Last touch position, set in onTouchEvent before the click listener reads it.
     */
    var dx = 0f
    var dy = 0f
    lateinit var cr: Cb
    lateinit var cup: Cb
    lateinit var cre: Cb
    lateinit var cp: Cb
    lateinit var ci: Cb
    lateinit var cs: Cb
    lateinit var ca: Cb
    lateinit var cd: Cb
    lateinit var cdr: Cb
    lateinit var si: Cb
    lateinit var dc: Cb
    lateinit var ex: Cb
    init {
        A.fss = this
        A.f0.addView(this)
        // A.su is hidden while this panel is shown, and rm does not show it again.
        A.su.visibility = GONE
        orientation = VERTICAL
        setWillNotDraw(false)
        // When vn is 1 the panel is anchored bottom right, otherwise bottom left and offset by
        // wp0.
        layoutParams = if (vn == 1) Fp(
                ww, LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT or Gravity.BOTTOM, 0, 0, scaled(0.5f), scaled(0.5f)
            ) else Fp(
                ww, LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT or Gravity.BOTTOM, wp0, 0, 0, scaled(0.5f)
            )
        setPadding(scaled(1f), scaled(0.9f), scaled(0f), scaled(1.1f))
        // A tap in the top right corner (the drawn cross) closes the sheet
        setOnClickListener {
            // The corner zone is 3.3 × scale on each side, so with width 400 and scale 20 a tap
            // closes the panel only when dx > 334 and dy < 66.
            if (dx > width - scale * 3.3f && dy < scale * 3.3f)
                rm()
        }
        val vc = A.vc
        var l: LinearLayout.LayoutParams
        var r: LinearLayout.LayoutParams
        var e: Cb
        // The two in-app match rows share l, while every other row gets its own new Lp.
        l = Lp(l = scaled(1.6f), t = scaled(-0.2f))
        r = Lp()
        cr = Cb(A, this, "Age rating", r, sc = 0.95f, v = u::fcr) {
            vc.crt.cc(it!!)
        }
        r = Lp()
        cup = Cb(A, this, "Date updated", r, sc = 0.95f, v = u::fup) {
            vc.upd.cc(it!!)
        }
        r = Lp()
        cre = Cb(A, this, "Date released", r, sc = 0.95f, v = u::fre, tm = 2) {
            vc.rel.cc(it!!)
        }
        r = Lp()
        cp = Cb(A, this, "Price range", r, sc = 0.95f, v = u::fpr, tm = 2) {
            vc.pri.cc(it!!)
            svi()
        }
        r = Lp()
        ci = Cb(A, this, "In-app price range", r, sc = 0.95f, v = u::fia, tm = 2) {
            vc.iap.cc(it!!)
            svi()
        }
        // The two rows act as one exclusive pair: choosing one clears the other, and rq(A) runs
        // only when the in-app slider is narrowed (a > 0 or b < mx).
        e = Cb(
            A, this, "Require some price in filer range", l, sc = 0.85f,
            s = !u.fiaa, rb = true) {
            if (u.fiaa) {
                u.fiaa = false
                ca.s(false)
                if (vc.iap.a > 0 || vc.iap.b < vc.iap.mx)
                    rq(A)
            }
        }
        // The lambdas refer to ca and cs, which are only assigned here, so they must not run while
        // the rows are being built.
        cs = e
        e = Cb(
            A, this, "Require all prices in filer range", l, sc = 0.85f,
            s = u.fiaa, rb = true) {
            if (!u.fiaa) {
                u.fiaa = true
                cs.s(false)
                if (vc.iap.a > 0 || vc.iap.b < vc.iap.mx)
                    rq(A)
            }
        }
        ca = e
        r = Lp()
        cd = Cb(A, this, "Number of downloads", r, sc = 0.95f, v = u::fdw) {
            vc.dwc.cc(it!!)
        }
        r = Lp()
        cdr = Cb(A, this, "Current downloads / month", r, sc = 0.95f, v = u::fdr) {
            vc.dwr.cc(it!!)
        }
        r = Lp()
        si = Cb(A, this, "Download size", r, sc = 0.95f, v = u::fsz, tm = 2) {
            vc.siz.cc(it!!)
        }
        r = Lp()
        // Turning off the developer country filter while a country is chosen clears u.devc, resets
        // the label to "Any", closes A.devc and requests a refresh.
        dc = Cb(A, this, "Developer country", r, sc = 0.95f, v = u::fdc, tm = 3) {
            vc.ld.visibility =
                if (u.fdc) VISIBLE else GONE
            vc.fe.invalidate()
            if (!u.fdc && u.devc != null) {
                u.devc = null
                vc.dc.stxt("Any")
                vc.dc.setTextColor(colors.t)
                A.devc?.rm()
                rq(A)
            }
        }
        r = Lp()
        ex = Cb(
            A, this, "Extended filter ranges", r,
            ff = F.i, sc = 0.95f,
            act = if (u.f >= 1) true else null,
            v = u::fex, tm = 2) { aex ->
            if (aex == null) plm(A, 2)
            else {
                // Each check runs on its own line so that every one executes before aypr. An ||
                // chain would stop at the first true result.
                val irat = vc.irat(noNotci = true)
                val irtc = vc.irtc(noNotci = true)
                val iupd = vc.iupd(noNotci = true)
                val irel = vc.irel(noNotci = true)
                val ipri = vc.ipri(noNotci = true)
                val iiap = vc.iiap(noNotci = true)
                val idwr = vc.idwr(noNotci = true)
                aypr(A)
                if (irat || irtc || iupd || irel || ipri || iiap || idwr) {
                    rq(A)
                }
            }
        }
        // The price rows appear only when qb is set.
        cp.visibility = if (qb)
            VISIBLE else GONE
        ci.visibility = if (qb)
            VISIBLE else GONE
        svi()
    }

    fun upd() {
        // cs and ca are left out of this list.
        for (cb in listOf(
            cr, cup, cre, cp, ci, cd, cdr, si, dc, ex)
        ) cb.ini()
    }

    fun rm() {
        A.fss = null
        A.f0.removeView(this)
    }

    fun svi() {
        ca.visibility =
            if (qb && ci.s)
                VISIBLE else GONE
        cs.visibility =
            if (qb && ci.s)
                VISIBLE else GONE
    }

    // When a filter option is switched off, the slider goes back to its full range
    private fun Sli.cc(silent: Boolean) {
        val vc = A.vc
        // The reset range depends on linked switches. For example, the price slider resets to (1,
        // mx) when vc.pai is set, and to (0, 1) when only vc.fre is set.
        val low = if (this == vc.pri && vc.pai.s ||
            this == vc.iap && vc.iah.s) 1 else 0
        val high = if (this == vc.pri && vc.fre.s ||
            this == vc.iap && vc.ian.s) 1 else mx
        // The reset and the refresh run only if the slider actually moved. ifi and the redraw
        // always run.
        if (!silent && (a != low || b != high)) {
            set(low, high)
            rq(A)
        }
        vc.ifi()
        vc.fe.invalidate()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        A.dm.hi()
        dx = e.x
        dy = e.y
        // Passing the event on keeps the click listener working.
        return super.onTouchEvent(e)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.shd(
            rf(0f, 0f, width.f, height.f), shrd,
            0.4f, 0.7f, 0.8f, 40,
            e = colors.h, edgeW = scale * 0.11f
        )
        // Draws the cross that the corner tap in the click listener responds to.
        crss(canvas, width,
            scale * 1.4f, scale * 0.82f
        )
    }
}
