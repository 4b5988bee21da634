/*
 * Scroll view that leaves touches to its children until the finger has moved at least drd
 * vertically from where it went down.
 */
package garmetix.aq

import android.view.MotionEvent
import android.widget.ScrollView
import kotlin.math.abs

class Ssv(A: AC) : ScrollView(A) {
    var dy = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            dy = ev.y
        } else if (abs(ev.y - dy) < drd) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
