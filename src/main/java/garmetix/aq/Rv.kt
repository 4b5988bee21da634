/*
 * A RecyclerView that supports pinch-to-zoom on its horizontal image rows, slides a header view
 * (A.vml) in and out by changing its top margin as the list scrolls, and requests more results as
 * the end of the loaded list comes near. The scale listener runs in three steps. onScaleBegin
 * records the starting size and each row's scroll position as a fraction of its content width.
 * onScale resizes the images and restores that fraction. onScaleEnd removes the temporary padding
 * and reloads the row images. dispatchTouchEvent feeds the detector and sets the scl and scr flags
 * that the gesture code and onScrolled read.
 */
package garmetix.aq

import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class Rv(val A: AC) : RecyclerView(A) {
    val lm = LinearLayoutManager(A)
    val de = De()
    /**
     * Keys are the horizontal row containers; values hold each row's scroll fraction, captured in
     * onScaleBegin and reapplied in onScale.
     */
    val lls = mutableMapOf<Hs, Double>()
    var scl = false
    var scr = false
    var si0 = 0f
    var d0 = 0f
    val sl = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(d: ScaleGestureDetector): Boolean {
            scl = true
            si0 = u.si
            d0 = d.currentSpan
            for (e in lls) {
                val child = e.key.getChildAt(0)
                // The extra mar (100 px) of right padding lets a row scroll past its end while zooming;
                // onScaleEnd removes it.
                child.setPadding(child.paddingLeft, child.paddingTop, child.paddingRight + mar, child.paddingBottom)
                child.measure(1016, 0)
                // Stores the scroll position as a fraction of the content width, so it survives
                // resizing; scrollX 300 over a 1200 px content width gives 0.25.
                val r = e.key.scrollX / (child.measuredWidth - ptl * 2).toDouble()
                e.setValue(r)
            }
            return true
        }

        override fun onScale(d: ScaleGestureDetector): Boolean {
            val prevSize = scaled(u.si)
            // The size follows the pinch span raised to 0.7, then is clamped to 7..20; si0 10 with
            // the span doubled gives about 16.2, and a quadrupled span gives 26.4, clamped to 20.
            u.si = si0 * d.currentSpan.div(d0).pow(0.7f)
            u.si = min(20f, max(7f, u.si))
            val newSize = scaled(u.si)
            // Rows are relaid only when the scaled pixel size actually changes, which skips work
            // for small span changes.
            if (newSize != prevSize) {
                for (t in lls) {
                    val linearLayout = t.key.getChildAt(0) as LinearLayout
                    for (i in 0 until mxp) {
                        val image = linearLayout.getChildAt(i) as SimpleDraweeView
                        image.layoutParams.height = newSize
                        if (i > 0) (image.layoutParams as LinearLayout.LayoutParams).leftMargin = scaled(u.si * ipd)
                        image.requestLayout()
                    }
                    linearLayout.measure(1016, 0)
                    val newMax = linearLayout.measuredWidth - ptl * 2
                    // Reapplies the fraction saved in onScaleBegin, so a row scrolled a quarter of
                    // the way stays a quarter of the way at the new size.
                    val newOffset = (newMax * t.value).i
                    // The mar subtracted here matches the temporary padding, so the offset never
                    // runs past the real content.
                    val maxOffset = linearLayout.measuredWidth - t.key.width - mar
                    val finalOffset = min(newOffset, maxOffset)
                    t.key.scrollTo(finalOffset, 0)
                }
                inv(this@Rv)
            }
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            A.hh.post { lit() }
            for (t in lls) {
                val linearLayout = t.key.getChildAt(0) as LinearLayout
                linearLayout.setPadding(linearLayout.paddingLeft, linearLayout.paddingTop, linearLayout.paddingRight - mar, linearLayout.paddingBottom)
                // Rows with pr set, or whose index p is past rl, keep their current images.
                if (t.key.pr || rl.size <= t.key.p) continue
                if (rl[t.key.p]!!.pic == null && dl.size <= t.key.p) continue
                // Icons come from rl[p].pic when present, otherwise from dl[p].pic.
                val icons = rl[t.key.p]!!.pic ?: dl[t.key.p]!!.pic!!
                var maxRight = 0
                for (i in 0 until mxp) {
                    val image = linearLayout.getChildAt(i) as SimpleDraweeView
                    if (image.visibility == View.GONE) break
                    // The check runs before adding the image's own width, so the image that
                    // crosses wp1 stays visible; widths of 300 with wp1 800 show images 0 to 2 and
                    // hide image 3.
                    image.visibility = if (maxRight > wp1) View.INVISIBLE else View.VISIBLE
                    image.setImageURI(icl(icons[i]))
                    maxRight += image.measuredWidth
                }
            }
        }
    }
    val sd = ScaleGestureDetector(A, sl)

    init {
        adapter = A.ad
        addItemDecoration(de)
        layoutParams = Lp(MATCH_PARENT, MATCH_PARENT)
        layoutManager = lm
        isFocusable = false
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN) {
            scl = false
            // A new touch clears the zoom flag; scr is true when the touch starts in the top
            // quarter (y below 500 on a 2000 px view) or when u.rrv is off.
            scr = e.y < height * 0.25f || !u.rrv
        } else if (u.il) sd.onTouchEvent(e)
        // While a pinch is active, every event is consumed, so the list does not scroll during a
        // zoom.
        if (scl) return true
        return super.dispatchTouchEvent(e)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        if (!scr && dy <= 0) {
            if (u.rrv) {
                val fiv = findViewHolderForAdapterPosition(0)
                // topdiv is the first item's top minus the header height, or minus the header
                // height alone when item 0 is not laid out.
                val topdiv = (fiv as Ad.H?).let { if (it != null) it.v.top else 0 } - A.vml.height
                // The margin can only grow toward 0 here: with header height 200, item 0 at top 50
                // and margin -200, the margin becomes -150.
                A.vml.lp.setMargins(0, max(A.vml.lp.topMargin, min(0, topdiv)), 0, 0)
                A.l1.requestLayout()
            }
        } else {
            // The header follows the scroll, clamped to between minus its height and 0; margin 0
            // with dy 30 gives -30.
            val t = max(-A.vml.height, min(0, (A.vml.lp.topMargin - dy).i))
            A.vml.lp.setMargins(0, t, 0, 0)
            A.l1.requestLayout()
        }
        val lv = lm.findLastVisibleItemPosition()
        // Loads the next batch once the last visible item is within 20 of the loaded count; for
        // example, rl.size 100 and lv 85 will trigger it, provided no request (ur, ud) is pending.
        if (lv > rl.size - 20 && rl.size < al.size && rl.size > n1 && ur == null && ud == null) {
            rqn(A, rl.size, nx, qid, scr = true)
            if (nct == true) fec(A)
        }
        prq = -1
        vdd = false
        if (abs(lm.findFirstVisibleItemPosition() - fi0) > 0) {
            fi0 = lm.findFirstVisibleItemPosition()
            // lit() is posted only when the first visible position has changed and is valid.
            if (fi0 >= 0) A.hh.post { lit() }
        }
        if (lm.findFirstVisibleItemPosition() > 10 && u.rqrv == 2) u.rqrv = 3
        rsrl = true
        super.onScrolled(dx, dy)
    }

    /**
     * Scrolls back to the pager's current item; page 0 shows the header fully, and otherwise the
     * header is hidden if that item's top lies within the header height.
     */
    fun scrc() {
        scr = false
        smoothScrollToPosition(A.vp.currentItem)
        if (A.vp.currentItem == 0) {
            A.vml.lp.setMargins(0, 0, 0, 0)
            return
        }
        val fiv = findViewHolderForAdapterPosition(A.vp.currentItem)
        if ((fiv as Ad.H?)?.v?.top.let { it != null && it < A.vml.height })
            A.vml.lp.setMargins(0, -A.vml.height, 0, 0)
    }
}
