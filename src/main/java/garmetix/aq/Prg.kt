/*
 * Shows a full-touch-consuming overlay whose centered card draws the title h above a progress bar
 * filled by fraction p. Construction adds it to A.f0 and registers it as A.prg, and rm undoes
 * both. u changes the title or fraction and redraws.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

class Prg(val A: AC, var h: String): FrameLayout(A) {
    val ww = scaled(18f)
    val hh = scaled(6.25f)
    var p = 0f
    /**
     * Horizontal inset of 1.5 scale units that the text and both bar lines start from.
     */
    val pp = scale * 1.5f
    inner class V: View(A) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            setMeasuredDimension(ww, hh)
        override fun onDraw(canvas: Canvas) {
            canvas.shd( rf(0f, 0f, width.f, height.f),
                shrd, 0.3f, 0.5f, 1f, 55, colors.b, colors.e1)
            canvas.text( h, pp, 2.1f * scale, colors.t, F.f, 1.15f )
            val pos = 4.25f * scale
            val lineWidth = 0.35f * scale
            canvas.hline( pp, width - pp, pos, lineWidth, colors.bb, true)
            // The fill length is p times the inner width; with width 180, pp 15 and p 0.5, the
            // fill ends at 15 + 150 × 0.5 = 90.
            canvas.hline(pp, pp + (width - 2 * pp) * p,
                pos, lineWidth,  colors.h, true)
        }
    }
    val v = V()
    /**
     * A null argument keeps the current value, and the inner view is redrawn on every call.
     */
    fun u(p: Float?, h: String? = null) {
        if (p != null) this.p = p
        if (h != null) this.h = h
        v.invalidate()
    }
    init {
        A.f0.addView(this)
        A.prg = this
        addView(v)
        v.layoutParams = Fp(ww, hh,  Gravity.CENTER)
        setBackgroundColor(colors.zd)
        clipChildren = false
        clipToPadding = false
    }
    fun rm() {
        A.f0.removeView(this)
        A.prg = null
    }
    /**
     * Returning true consumes every touch, so views beneath the overlay receive none while it is
     * attached.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
