package garmetix.aq

import android.widget.FrameLayout

/**
 * A layout to hold overlaid views.
 *
 * @param A the host activity.
 */
class Fc(val A: AC): FrameLayout(A) {
	init {
		// Not focusable, so focus passes to the overlaid views.
		isFocusable = false
		// Allows this layout to draw itself rather than only its children.
		setWillNotDraw(false)
	}
}
