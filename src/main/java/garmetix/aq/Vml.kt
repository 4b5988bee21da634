/*
 * Draws a one-line header strip with a result count, an optional count label, a back symbol and
 * three symbol glyphs, and turns each tap into an action chosen by its horizontal position.
 * onTouchEvent stores the touch x in dx before the click listener runs. onDraw stores the glyph
 * positions x0 to x3 that the listener compares against, so the tap zones follow the last drawn
 * layout. The view adds itself to the given parent when it is constructed.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

class Vml(
    val A: AC, p: ViewGroup) : View(A) {

    var lp = Fp(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)
    /**
     * Last touch x, written by onTouchEvent before the click fires.
     */
    var dx = 0f
    /**
     * Time of the last tap in the fallback zone; a second tap within 1000 of T() repeats the
     * query.
     */
    var tt = 0L
    /**
     * x0 to x3 are set in onDraw, and the zone borders are midpoints between them. With x1 = 620,
     * x2 = 760 and x3 = 900: above 830 toggles U.il, 690 to 830 toggles the Rsl panel, and 550 to
     * 690 toggles hls.
     */
    var x0 = 0f
    var x1 = 0f
    var x2 = 0f
    var x3 = 0f

    init {
        p.addView(this)
        layoutParams = lp
        setBackgroundColor(colors.b)
        isFocusable = false
        // The tap position selects the action: back, count, query panel, columns, images
        setOnClickListener {
            // Same offset as the back symbol in onDraw (less the 0.2f*scale there), so the back zone
            // reaches twice that distance from the left edge.
            val x = scaled(A.ad.pr) +
                0.75f * dwl + scale
            if (dx < 2*x) {
                when (vn) {
                    1 -> A.sw0()
                    2 -> {
                        if (csr) A.swl()
                    }
                }
            } else if (dx > (x3 + x2)/2f) {
                U.il = !U.il
                A.ad.notifyItemRangeChanged(0,
                    rl.size)
                if (U.il) A.hh.post {
                    lit() }
            } else if (dx > (x1 + x2)/2f) {
                // A.rsl is read before A.rmvs() runs, so the toggle uses the state from before
                // that call.
                val a = A.rsl != null
                A.rmvs()
                if (a) {
                    A.rsl?.rm()
                } else {
                    Rsl(A)
                }
            } else if (dx > x1 - (x2 - x1)/2f) {
                A.rmvs()
                A.hls.run {
                    visibility = if (visibility == View.VISIBLE)
                        View.GONE else View.VISIBLE
                    T?.scrollTo(0, 0) }
                if (vn == 2) {
                    A.lls.smoothScrollTo(
                        wp0, 0)
                    csr = true
                    A.rm1()
                }
            } else if (nct != null && dx > x0 - (x1 - x0)/2f) {
                fec(A)
                invalidate()
            } else {
                // A second tap within a second repeats the query
                if (T() - tt < 1000 &&
                    nv2 && !qq.no2) {
                    rq(A, false, false, true)
                }
                tt = T()
            }
            invalidate()
        }
    }

    /**
     * Height is always scaled(mshi), whatever the spec asks for; width takes the spec size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec:
                Int) = setMeasuredDimension(
        View.MeasureSpec.getSize(widthMeasureSpec),
        scaled(mshi))

    override fun onDraw(c: Canvas) {
        val mid = height/2f
        // Without nct the count sits at 0.35 of the width; with it the count moves left to 0.275
        // to leave room for the label at x0.
        if (nct == null) {
            c.drawText(tnr.toString() + " results",
                0.35f*width, mid + 0.36f*scale,
                P(1, 1f, F.f, colors.g))
        } else {
            sGreater(c, 0.16f*width, 0.49f*height)
            c.drawText(tnr.toString() + " results",
                0.275f*width, mid + 0.36f*scale,
                P(1, 1f, F.f, colors.g))
            // x0 is only updated in this branch, and the count zone in the click listener is also
            // only live when nct is not null.
            x0 = 0.46f*width
            if (nct == true)
                c.text("count", x0, mid, f = F.i,
                    s = 0.9f, bold = true, a = 1)
            else
                c.text("...", x0, mid, f = F.i, a = 1)
        }
        val x = scaled(A.ad.pr) + 0.75f *
            dwl + 0.2f*scale
        if (vn < 2 ||
            vn == 2 && csr)
            sbck(c, x + 0.6f*scale, mid)
        val y = mid + 0.5f*scale
        val symbolPaint = P(1, 1.14f, F.sy)
        // x3 mirrors the back symbol offset x from the right edge, less half the glyph width.
        x3 = width - x - symbolPaint.measureText("ü")/2f
        c.drawText("ü", x3, y, P.t)
        x1 = 0.62f*width
        c.drawText("ä", x1, y, P.t)
        x2 = (x1 + x3)/2f
        c.drawText("ö", x2, y, P.t)
        if (A.vp.currentItem == 0)
            vd
        colors.h
        c.hline(dims.lp, width.f - dims.lp,
            height - 0.045f*scale, 0.09f*scale, colors.ee)
    }

    /**
     * Storing x before calling super lets the click listener, which super triggers on release,
     * read the tap position.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        dx = e.x
        return super.onTouchEvent(e)
    }
} // Vml
