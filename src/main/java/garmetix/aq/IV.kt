package garmetix.aq

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

class IV(val A: AC, p: ViewGroup) : View(A) {

  init {
    p.addView(this)
  }

  /**
   * The size is always scaled(3.4f) by scaled(2.42f), whatever the parent offers, and the circle drawn below
   * fits inside it.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(MeasureSpec.makeMeasureSpec(scaled(3.4f), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(scaled(2.42f), MeasureSpec.EXACTLY))
  }

  override fun onDraw(c: Canvas) {
    val x = 1.2f * scale
    val y = 1.15f * scale
    c.drawCircle(x, y, 0.54f * scale, Ps(0.06f * scale, colors.u))
    c.text("?", x - 0.24f * scale, y + 0.01f * scale, colors.cl, F.m,s1)

  }
}
