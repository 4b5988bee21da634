/*
 * A horizontal scroller for a screenshot row. On the first touch after scrolling past scale
 * pixels, it sets prq to p and posts lit() on A.hh. It also shows each still-invisible image among
 * the first mxp children, loading its picture from rl or, failing that, dl.
 */
package garmetix.aq

import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import com.facebook.drawee.view.SimpleDraweeView

class Hs(val A: AC) : HorizontalScrollView(A) {

  var p = 0
  /**
   * Latch that is never reset, so this loading runs at most once per instance.
   */
  var pr = false

  init {
    isFocusable = false
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    // Once the user starts scrolling, load the screenshots that are still hidden
    if (scrollX > scale && !pr) {
      pr = true

      prq = p
      A.hh.post { lit() }

      with(getChildAt(0) as LinearLayout) {
        val pic = (rl.get(p)!!.pic ?: dl.get(p)!!.pic!!)
        for (i in 0 until mxp) {
          getChildAt(i).let { p ->
            with (p as SimpleDraweeView) {
              if (visibility == View.INVISIBLE) {
                setImageURI(icl(pic[i])); visibility = View.VISIBLE
              }
            }

          }
        }
      }
    }

    return super.onTouchEvent(ev)
  }
}
