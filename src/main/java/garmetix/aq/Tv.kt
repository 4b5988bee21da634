/*
 * Tv is a plainer TextView than Th. It sets raw text, can underline it, and runs an optional dr
 * drawing after the text. Like Th, it sets pixel size from scale and s on each measure and shifts
 * the fixed font up through padding. It sets padding only when pa is given or one of pt, pb or pl
 * is non-zero.
 */
package garmetix.aq

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class Tv(val A: Activity, p: ViewGroup? = null, t: String = "", val s: Float = 1.0f,
  val f: Typeface = F.r, c: Int = colors.t, val pa: Array<Float>? = null,
  val pt: Float = 0f, val pb: Float = 0f, val pl: Float = 0f, val pr: Float = 0f,
  val m: Boolean = false, val u: Boolean = false, val dr: ((Canvas) -> Unit)? = null) : TextView(A) {

  init {
    p?.addView(this)
    text = t
    typeface = f
    setTextColor(c)
    setLineSpacing(0f, 1.15f)
    if (m) gravity = Gravity.CENTER_HORIZONTAL
    if (u) paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    isFocusable = false
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * s)
    // the fixed font is shifted up by a fraction of its size
    val pc = if (f == F.f) (scale * s * 0.130f).ri else 0
    // With no padding values given, the view keeps its existing padding and the fixed-font shift
    // is not applied.
    if (pa != null) setPadding(scaled(pa[0]), scaled(pa[1]) - pc, scaled(pa[2]), scaled(pa[3]) + pc)
      else if (pt != 0f || pb != 0f || pl != 0f) setPadding(scaled(pl), scaled(pt) - pc, scaled(pr), scaled(pb) + pc)
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }

  override fun onDraw(c: Canvas) {
    super.onDraw(c)
    dr?.invoke(c)
  }
}
