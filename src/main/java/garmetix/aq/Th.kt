/*
 * Th is a TextView that adds itself to an optional parent and sets its text through fhtml or hht,
 * depending on nr. On every measure it sets its size and padding again from scale and s. It draws
 * an optional dr callback and, when bl is set, a bullet dot. onTouchEvent stores the touch
 * position before the click fires, so oc gets the coordinates of that tap.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView

class Th(val A: AC, p: ViewGroup? = null, t: String = "",
    val s: Float = 1.0f, val f: Typeface = F.r, c: Int = colors.t,
    val pa: Array<Float>? = null, val pt: Float = 0f, val pb: Float = 0f,
    val pl: Float = 0f, val pr: Float = 0f, val m: Boolean = false,
    val sx: Float = 1f, val nr: Boolean = false, val at: Boolean = true,
    val bl: Int = 0, // 1 = top-level bullet, 2 = sub-bullet
    var dr: ((Canvas) -> Unit)? = null, var oc: ((Float, Float) -> Unit)? = null) : TextView(A) {

  var dx = 0f
  var dy = 0f

  init {
    p?.addView(this)
    text = if (nr) fhtml(t) else hht(t)
    typeface = f
    setTextColor(c)
    setLinkTextColor(colors.li)
    setLineSpacing(0f, 1.15f)
    if (sx != 1f) textScaleX = sx
    if (m) gravity = Gravity.CENTER_HORIZONTAL
    if (at) movementMethod = A.mc
    // dx and dy hold the position that onTouchEvent recorded just before super dispatched this
    // click.
    if (at) setOnClickListener { oc?.invoke(dx, dy) }
    isFocusable = false
  }

  fun t(t: String) { text = if (nr) fhtml(t) else hht(t) }
  fun txt() = text.toString()

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Size is applied in pixels on each measure, so a changed scale takes effect on the next
    // layout.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * s)
    // the fixed font is shifted up by a fraction of its size
    val pc = if (f == F.f) (scale * s * 0.130f).ri else 0
    // pc is taken from the top padding and added to the bottom, so total vertical padding stays
    // the same; pa is ordered left, top, right, bottom.
    if (pa != null) {
      setPadding(scaled(pa[0]), scaled(pa[1]) - pc, scaled(pa[2]), scaled(pa[3]) + pc)
    } else {
      // Bullets push text right: with pl = 0.5, bl 1 gives 1.7 and bl 2 gives 2.7 before scaling.
      val left = if (bl == 0) pl else pl + if (bl == 1) 1.2f else 2.2f
      setPadding(scaled(left), scaled(pt) - pc, scaled(pr), scaled(pb) + pc)
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }
  override fun onDraw(c: Canvas) {
    super.onDraw(c)
    dr?.invoke(c)
    // The dot is drawn after the text and dr, so it sits on top of both.
    if (bl > 0) {
      val cx = scale * (pl + if (bl > 1) 1.3f else 0.3f * s)
      val cy = scale * pt + scale * 0.75f * s
      c.drawCircle(cx, cy, scale * 0.2f * s, P())
    }
  }
  override fun onTouchEvent(e: MotionEvent): Boolean {
    dx = e.x; dy = e.y
    return super.onTouchEvent(e)
  }
}
