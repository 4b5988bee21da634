/*
 * Shows the result-list guide as a panel: ini() replaces T with a new Ts built from hlst and sets
 * the background, onMeasure docks the panel on the right when vn > 1 and at the bottom otherwise,
 * and onDraw paints the heading and a close cross. onTouchEvent stores each touch position in dx
 * and dy, so the click listener can test whether the tap hit that cross.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class Hls(val A: AC) : FrameLayout(A) {
  var T: Ts? = null
  var dx = 0f
  var dy = 0f
  /**
   * Last winh seen by onDraw; when winh changes and vn is 1, T is laid out again.
   */
  var hi = 0

  init {
    setWillNotDraw(false)
    setOnClickListener {
      // A tap on the cross in the top-right corner hides the guide
      if (dx > width - 6*scale && dy < 4*scale) visibility = View.GONE
    }
  }

  fun ini() {
    T?.let { removeView(it) }
    T = Ts(A, hlst, this)
    setBackgroundColor(if (vn > 1) colors.b else colors.bi)
  }

  override fun onMeasure(w: Int, h: Int) {
    (layoutParams as LayoutParams).apply {
      width = if (vn > 1) wp0 - dims.e0.i - 1 else ViewGroup.LayoutParams.MATCH_PARENT
      // When vn is 1 the height is 40% of winh, e.g. a winh of 2000 gives 800.
      height = if (vn <= 1) (winh * 0.4f).i else ViewGroup.LayoutParams.MATCH_PARENT
      gravity = if (vn > 1) Gravity.RIGHT else Gravity.BOTTOM
    }
    setPadding(0, scaled(3.7f),0, 0)
    super.onMeasure(
        if (vn > 1) MeasureSpec.makeMeasureSpec((layoutParams as LayoutParams).width, MeasureSpec.EXACTLY)
        else w,
        if (vn > 1) h
        else MeasureSpec.makeMeasureSpec((layoutParams as LayoutParams).height, MeasureSpec.EXACTLY))
    if (vn > 1)
      setMeasuredDimension((layoutParams as LayoutParams).width, MeasureSpec.getSize(h))
    else
      setMeasuredDimension(MeasureSpec.getSize(w), (layoutParams as LayoutParams).height)
  }

  override fun onDraw(c: Canvas) {
    if (vn == 1) {
      c.hline(0f, width.f, dims.e / 2, dims.e)
    }
    c.text("Guide to the Result List", dims.s.f, 2*scale, colors.h, F.f, 1.12f)
    crss(c, width - scaled(0.4f), scale * 1.5f, scale * 0.85f)

    // T!! requires ini() to have run before the first draw with vn of 1.
    if (vn == 1 && hi != winh) T!!.requestLayout()
    hi = winh
  }

  override fun onTouchEvent(e: MotionEvent): Boolean {
    dx = e.x
    dy = e.y
    return super.onTouchEvent(e)
  }

}
