/*
 * A tip label added to A.f0, centred horizontally at a scaled top offset and registered as A.vpt
 * until rm removes it. onDraw paints a shadowed box with a small arrow pointing up from its top
 * edge, then lets TextView draw the text over it.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Path
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class Vpt(val A: AC,
    var t: String, top: Float) : TextView(A) {

    init {
        A.f0.addView(this)
        A.vpt = this
        layoutParams = Fp(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, scaled(top),
            0, 0)
        scaled(0.7f).let {
            setPadding(it, scaled(0.5f), it, scaled(0.6f)) }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, 1f*scale)
        typeface = F.r
        setTextColor(colors.t)
        // The text is set once from hht(t); later changes to t do not update it.
        text = hht(t)
    }

    fun rm() {
        A.vpt = null
        A.f0.removeView(this)
    }

    override fun onDraw(c: Canvas) {
        val bg = colors.b
        c.shd(rf(0f, 0f, width.f,
            height.f), shrd, 0.3f, 0.5f, 0.7f, 55,
            bg, colors.e,
            dims.es)
        val path = Path()
        // Small arrow on top of the tip
        (width/2f).let {
            // Painting the top edge under the arrow in the background colour joins the arrow to
            // the box.
            c.hline(it - 0.5f*scale,
                it + 0.5f*scale, 0f, dims.e, bg)
            path.moveTo(it - 0.5f*scale, 0f)
            path.lineTo(it, -0.5f*scale)
            path.lineTo(it + 0.5f*scale, 0f)
            c.drawPath(path, Pf(bg))
            c.drawPath(path, Ps(0.07f*scale, colors.u))
        }
        super.onDraw(c)
    }
} // Vpt
