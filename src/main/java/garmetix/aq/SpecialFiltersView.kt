/*
 * Shows a panel of filter checkboxes that "Reset filters" leaves alone. Each toggle writes its
 * flag into U, refreshes A.vc.sf with sfvb() and calls rq(A). Construction registers the view as
 * A.sfv, adds it to A.f0 and hides A.su. rm() undoes the registration and removes the view.
 * onTouchEvent stores each touch position, and the click listener compares it with the cross drawn
 * in onDraw to close the panel.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout

class SpecialFiltersView(val A: AC) : LinearLayout(A) {
    val pl = 2.2f
    val pd = 0.22f
    /**
     * These hold the last touch coordinates. onTouchEvent sets them before super dispatches the
     * click, so the click listener sees where the tap landed.
     */
    var dx = 0f;var dy = 0f
    val cbc: Cb
    val cbq: Cb
    val llt: LinearLayout

    init {
        A.sfv = this
        A.f0.addView(this)
        A.su.visibility = GONE
        orientation = VERTICAL
        setWillNotDraw(false)
        // With vn > 1 it sits scaled(1f) from the left; otherwise a left margin of (wp0 - scaled(wwsf)) / 2
        // centres it.
        layoutParams = Fp(scaled(wwsf), -2, Gravity.TOP or Gravity.LEFT, if (vn > 1) scaled(1f) else (wp0 - scaled(wwsf)) / 2, scaled(if (vn < 2) 6.7f else 5f))
        setPadding(scaled(0.7f), scaled(0.9f), scaled(0f), scaled(1.2f))

        setOnClickListener {
            // a tap on the close cross in the top-right corner
            if (dx > width - 3.3f * scale && dy < 3.3f * scale) rm()
        }

        Tv(A, this, "Special Filters", 1.15f, f = F.f, c = colors.h, pl = 0.7f, pb = 0.4f)
        Th(A, this, "These filters are not reset when tapping \"Reset filters\"", s3, pl = 0.7f, pb = 0.4f)
        cbc = Cb(A, this, "Exclude incompatible apps / //apps not installable from Play Store", pd = pd, pl = pl, s = U.sfca, settings = { Sfvc(A) }) {
            U.sfca = it == true
            A.vc.sf.stxt(sfvb())
            rq(A)
        }
        // When U.sfqi is set, the label gets an "inv" suffix in colors.clr. Unchecking the box
        // also clears U.sfqi and puts back the plain label sfqd.
        cbq = Cb(A, this, sfqd + if (U.sfqi) " \u202F " + colors.clr + "inv" + cle else "", pd = pd, pl = pl, s = U.sfqa, settings = { Sfvq(A) }) {
            U.sfqa = it == true
            if (it == false) {
                U.sfqi = false
                cbq.stxt(sfqd)
            }
            A.vc.sf.stxt(sfvb())
            rq(A)
        }
        llt = Ll(A, this)
        for (ci in U.sft.indices) {
            val inv = if (U.sfti[ci]) " \u202F " + colors.clr + "inv" + cle else ""
            val cb = Cb(A, llt, U.sftd[ci] + inv, pd = pd, pl = pl, s = U.sfta[ci])
            // The row is found by its current position in llt each time, not by ci. That position
            // indexes U.sfta, U.sfti and U.sftd.
            cb.oc = {
                val idx = llt.indexOfChild(cb)
                U.sfta[idx] = it == true
                if (it == false) {
                    U.sfti[idx] = false
                    cb.stxt(U.sftd[idx])
                }
                A.vc.sf.stxt(sfvb())
                rq(A)
            }
            cb.settings = { Sfvt(A, llt.indexOfChild(cb)) }
        }
        // Existing rows open Sfvt with their llt index; this row passes -1 instead.
        Th(A, this, "\u2006New text filter", 1f, f = F.fi, pt = 0.9f, pl = 0.7f, pb = 0.5f, oc = { _, _ -> Sfvt(A, -1) }).layoutParams = Lp()
    }

    fun rm() {
        A.sfv = null;A.f0.removeView(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch on the panel first calls A.dm.hi().
        A.dm.hi()
        dx = event.x
        dy = event.y
        return super.onTouchEvent(event)
    }

    override fun onDraw(c: Canvas) {
        c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.4f, 0.7f, 0.8f, 40, e = colors.h, edgeW = scale * 0.11f)
        crss(c, width, scale * 1.4f, scale * 0.82f)
    }
}
