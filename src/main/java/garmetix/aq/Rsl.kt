/*
 * Builds a floating panel, added to A.f0, for choosing among three list layouts, toggling result
 * columns and setting screen zoom. crv creates every row of child views, and ac clears and
 * rebuilds them, because the rows depend on the layout stored in u.ex. Each option that changes
 * the list calls iv, which marks adapter rows as changed and redraws. The zoom slider changes the
 * global scale, while onMeasure and dispatchDraw temporarily switch back to S0 so the panel itself
 * keeps its size. The panel registers itself in A.rsl on creation, and rm clears that reference
 * and detaches the view.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import kotlin.math.max

/** Floating panel for choosing the result list layout, the shown columns and the screen zoom. */
class Rsl(val A: AC) : LinearLayout(A) {
    lateinit var cb: Cb
    lateinit var cc: Cb
    lateinit var cdv: Cb
    lateinit var ce: Cb
    lateinit var cm: Cb
    lateinit var ct: Cb
    lateinit var sl: Sli

    /**
     * Last touch position, recorded in onTouchEvent before super dispatches the click, so the
     * click listener can tell whether the close cross was hit.
     */
    var dx = 0f; var dy = 0f

    /** Scale the panel was opened with; it keeps this size while the zoom slider changes scale. */
    var S0 = scale
    val scc = 0.94f
    val sc = 0.89f

    val ww = scaled(25.5f)

    init {
        A.rsl = this
        A.su.visibility = View.GONE
        A.f0.addView(this)
        orientation = VERTICAL
        setWillNotDraw(false)
        // When vn is not 1 and winh / scale is at most 40, the panel is pinned to the bottom-left,
        // or bottom-right when csr is set, with side margin m no smaller than scaled(0.7f);
        // otherwise it is centered at the bottom.
        layoutParams = if (vn != 1 && !(winh / scale > 40f)) {
            val m = max(scaled(0.7f), wp0 - ww + scaled(1f))
            Fp(ww, -2, (if (!csr) Gravity.LEFT else Gravity.RIGHT) or Gravity.BOTTOM, m, 0, m, scaled(0.7f))
        } else Fp(ww, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0, 0, scaled(0.5f))
        setPadding(scaled(0.4f), scaled(1.15f), scaled(0.4f), scaled(1f))
        setOnClickListener {
            // close cross in the top right corner
            if (dx > width - scale * 3.3f && dy < scale * 3.3f) rm()
        }
        crv()
    }


    fun crv() {
        val i = scaled(0.7f)
        val l0 = Ll(A, this, false, Lp(l = i, b = scaled(0.35f)))
        Tv(A, l0, "Layout:", scc, F.f, pr = 0.5f)

        // The three layout options act as a group: each unchecks the other two, stores its value
        // in u.ex (0, 2 or 1), rebuilds the rows through ac and refreshes the list.
        cb = Cb(A, l0, "Basic", Lp(l = scaled(0.3f)), ff = F.f, sc = scc, s = u.ex == 0, rb = true) {
            ce.s(false)
            cc.s(false)
            u.ex = 0
            ac()
            iv()
        }

        ce = Cb(A, l0, "Extended", Lp(l = scaled(0.5f)), ff = F.f, sc = scc, s = u.ex == 2, rb = true) {
            cb.s(false)
            cc.s(false)
            u.ex = 2
            ac()
            iv()
            // u.me is cleared after the dialog, so this note appears only the first time Extended
            // is chosen.
            if (u.me) {
                Dlg(A, "Info", "", "OK",
                    "\n                In the 3rd column, the current number of downloads per month is shown.<>\n                Below that, the increase of this number vs. the maximum of downloads per\n                month for the previous 3 months is shown, if there is one.")
                u.me = false
            }
        }

        cc = Cb(A, l0, "Compact", Lp(l = scaled(0.5f)), ff = F.f, sc = scc, s = u.ex == 1, rb = true) {
            cb.s(false)
            ce.s(false)
            u.ex = 1
            ac()
            iv()
            if (u.mc && wp1 / scale < wmt) {
                Dlg(A, "Info", "", "OK",
                    "The number of downloads is now shown below the number of ratings, and the release date below the update date.")
            }
            // Cleared even when the dialog was skipped, so the Compact note is considered only
            // once.
            u.mc = false
        }

        val i1 = scaled(0.7f)
        val l1 = Ll(A, this, false, Lp(l = i, t = scaled(0.2f)))
        Cb(A, l1, "Summary", Lp(), sc = sc, ss = S0, v = u::jl) { iv() }
        Cb(A, l1, "Category", Lp(l = i1), sc = sc, ss = S0, v = u::cl) { iv() }
        Cb(A, l1, "Game tags", Lp(l = i1), sc = sc, ss = S0, v = u::gtl) { iv() }
        // In Extended layout Size is shown as checked and then hidden, and a null value from the
        // callback leaves u.sl unchanged.
        val size = Cb(A, l1, "Size", Lp(l = i1), sc = sc, ss = S0, s = u.sl || u.ex == 2) { b ->
            if (b != null) {
                u.sl = b
                iv()
            }
        }
        if (u.ex == 2) size.visibility = View.GONE

        // Created without a parent; these are placed into rows below only for Basic and Compact,
        // so Extended never shows them.
        val age = Cb(A, null, "Age rating", Lp(), sc = sc, ss = S0, s = u.el || u.ex == 2) { b ->
            if (b != null) {
                u.el = b
                iv()
            }
        }
        val downloads = Cb(A, null, "Downl.\u2006/\u2006month", Lp(l = i1), sc = sc, ss = S0, s = u.dl || u.ex == 2) { b ->
            if (b != null) {
                u.dl = b
                iv()
            }
        }

        // a null value means the option is locked for the current user
        cdv = Cb(A, null, "Dev. country", Lp(l = i1), sc = sc, ss = S0, act = u.f >= 3, v = u::dcl) { b ->
            if (b == null) plm(A, 3) else iv()
        }
        cm = Cb(A, null, "Req. Android", Lp(), sc = sc, ss = S0, act = u.f >= 3, v = u::al) { b ->
            if (b == null) plm(A, 3) else iv()
        }
        ct = Cb(A, null, "Target API", Lp(l = i1), sc = sc, ss = S0, act = u.f >= 3, v = u::tl) { b ->
            if (b == null) plm(A, 3) else iv()
        }

        // Basic gets one row with age, downloads and developer country; Compact adds a row with
        // Req. Android and Target API; Extended puts those last three in one row.
        if (u.ex < 2) {
            val l2 = Ll(A, this, false, Lp(l = i, t = scaled(0.2f)))
            l2.addView(age)
            l2.addView(downloads)
            l2.addView(cdv)
            if (u.ex == 1) {
                val l3 = Ll(A, this, false, Lp(l = i, t = scaled(0.2f)))
                l3.addView(cm)
                l3.addView(ct)
            }
        } else {
            val l2 = Ll(A, this, false, Lp(l = i, t = scaled(0.2f)))
            l2.addView(cdv)
            // Reset because cdv was built with a left margin and is now first in its row.
            cdv.layoutParams = Lp()
            l2.addView(cm)
            cm.layoutParams = Lp(l = i1)
            l2.addView(ct)
        }

        val l4 = Ll(A, this, false, Lp(t = scaled(0.4f)))
        // Each link closes this panel before opening the next.
        Tv(A, l4, "User rating options", s1, pl = 0.5f, pt = 0.5f, pr = 1.25f, pb = 2.5f, u = true).setOnClickListener {
            rm()
            Rts(A)
        }
        Tv(A, l4, "Image resolutions", s1, pl = 0.7f, pt = 0.5f, u = true).setOnClickListener {
            rm()
            Iss(A)
        }
        IV(A, l4).setOnClickListener { Din(A) }

        sl = Sli(A, A.su.vs, A.su.ls, true, false, "Screen Zoom:", this, sz = 0.96f)
        sl.ig = false
        sl.a = A.su.a
        sl.om = {
            val s = scale
            scale = cS(sl.a)
            A.sz()
            A.su.a = sl.a
            if (hist(s)) iv()
        }
        sl.oc = {
            A.szz()
            val editor = prf.edit()
            editor.putInt(if (py) "SP" else "SL", sl.a + sl.vs[0].toInt())
            editor.putInt("SA", sl.a)
            editor.apply()
        }
    }

    fun iv() {
        // Resets m6l[1] before marking every row of rl as changed.
        m6l[1] = 0f
        A.ad.notifyItemRangeChanged(0, rl.size)
        invalidate()
    }

    fun rm() {
        // Cleared first so nothing keeps using A.rsl after removal.
        A.rsl = null
        A.f0.removeView(this)
    }

    fun ac() {
        removeAllViews()
        crv()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures at the opening scale S0 and then restores scale, so the panel keeps its size while
        // the zoom slider changes the global scale.
        val s = scale; scale = S0
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        scale = s
    }

    override fun dispatchDraw(c: Canvas) {
        // Nothing, including children, is drawn while A.sb has focus.
        if (A.sb.hasFocus()) return
        // Draws the shadow, close cross and children at S0 for the same reason, restoring scale
        // afterwards.
        val s = scale; scale = S0
        c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.4f, 0.7f, 0.8f, 40, 0, colors.h, scale * 0.11f, false, false)
        // Shadow and cross are drawn before the children, so the children paint over them.
        crss(c, width, scale * 1.4f, scale * 0.82f)
        super.dispatchDraw(c)
        scale = s
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {

        A.dm.hi()
        dx = e.x; dy = e.y

        return super.onTouchEvent(e)
    }

}
