package garmetix.aq

import android.graphics.Canvas
import android.os.Build
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A root layout that blocks touches while no query is set and no message is shown, and closes
 * the keyboard after touches that no control handled.
 *
 * @param A the host activity.
 */
class F0(val A: AC): FrameLayout(A) {
	init {
		setBackgroundColor(colors.b)
		isFocusableInTouchMode = true
		isFocusable = true
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) defaultFocusHighlightEnabled = false
	}

	/**
	 * Draws the children; adds nothing of its own.
	 */
	override fun dispatchDraw(c: Canvas) {
		super.dispatchDraw(c)
	}

	/**
	 * Analyses [e] to close the keyboard if there were no controls touched.
	 */
	override fun dispatchTouchEvent(e: MotionEvent): Boolean {
		// While u.c is empty and no message shows, every touch is consumed here and no child
		// receives it.
		if (u.c.isEmpty() && !imsg) {
			cnw = true
			A.ll3.invalidate()
			return true
		} else {
			if (e.action == MotionEvent.ACTION_DOWN) {
				// Cleared before dispatch so children can set them while handling the touch.
				A.dm.ht = false
				snh = false
			}
			val result = super.dispatchTouchEvent(e)
			if (e.action == MotionEvent.ACTION_DOWN) {
				// Calls hi when no child set A.dm.ht during this touch.
				if (!A.dm.ht) A.dm.hi()
				// Touches within 1.5 SD of the left, right or bottom edge keep focus and the
				// keyboard.
				if (!snh && e.x > SD * 1.5f && e.x < width - SD * 1.5f &&  // ignore margin space
					e.y < height - SD * 1.5f) {
					A.sb.clearFocus()
					for (box in A.ets) {
						box.clearFocus()
					}
					A.imm.hideSoftInputFromWindow(A.sb.windowToken, 0)
				}
			}
			return result
		}
	}
}
