package garmetix.aq

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

class IV(val A: AC, p: ViewGroup) : View(A) {

  init {
    p.addView(this)
  }

  /**
   * The size is always S(3.4f) by S(2.42f), whatever the parent offers, and the circle drawn below
   * fits inside it.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(MeasureSpec.makeMeasureSpec(S(3.4f), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(S(2.42f), MeasureSpec.EXACTLY))
  }

  override fun onDraw(c: Canvas) {
    val x = 1.2f * s
    val y = 1.15f * s
    c.drawCircle(x, y, 0.54f * s, Ps(0.06f * s, colors.u))
    c.text("?", x - 0.24f * s, y + 0.01f * s, colors.cl, F.m,0.93f)

  }
}
