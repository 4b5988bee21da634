/*
 * Shows a dismissible overlay on A.f0: creating it attaches the overlay and an LL panel anchored
 * top-right, and any touch on the overlay removes it.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.LinearLayout

class Din(val A: AC) : FrameLayout(A) {

init {
  A.f0.addView(this)

  clipChildren = false
  clipToPadding = false

  LL().apply {

    this@Din.addView(this)
    layoutParams = Fp(-2, -2, Gravity.TOP or Gravity.RIGHT, 0, scaled(mshi) - scaled(.05f), dims.s - scaled(.3f))
    setPadding(scaled(1f), scaled(.7f), scaled(.9f), scaled(.7f))
    // in order to enable onDraw() method:
    setWillNotDraw(false)
    Syi(A, this, Lp())
  }
}

/**
 * Consumes every touch, so a single tap dismisses the whole overlay.
 */
override fun onTouchEvent(event: MotionEvent?): Boolean {
  A.f0.removeView(this)
  return true
}

inner class LL : LinearLayout(A) {

/**
 * Paints the panel's background with shd across its full bounds.
 */
override fun onDraw( c: Canvas) {
  c.shd(rf( 0f, 0f, width.f, height.f), shrd, 0.3f, 0.5f, 1f, 55, colors.b, colors.e1)
}

}
}
