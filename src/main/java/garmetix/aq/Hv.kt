/*
 * Turns off every user-driven scroll path of HorizontalScrollView. Each override reports nothing
 * handled or a zero distance, focus is refused, and the scroll bar and over-scroll glow are
 * hidden.
 */
package garmetix.aq

import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * The scroller behind lls that holds ll3, the panels side by side. Only swl, swr and sz move it,
 * so csr always tells which side shows: drags, keys and focus changes do not scroll it.
 */
class Hv(A: AC) : HorizontalScrollView(A) {

  init {
    isFocusable = false
    isHorizontalScrollBarEnabled = false
    overScrollMode = OVER_SCROLL_NEVER
  }

  // Touches go to the panels untouched
  override fun onInterceptTouchEvent(e: MotionEvent) = false
  override fun onTouchEvent(e: MotionEvent) = false

  override fun executeKeyEvent(e: KeyEvent) = false
  override fun computeScrollDeltaToGetChildRectOnScreen(r: Rect) = 0
}
