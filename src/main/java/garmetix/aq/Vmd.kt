/*
 * Vmd is a header bar that adds itself to p when built. It takes the parent's full width and a
 * height of scaled(mshi). It draws a one-based page counter against tnr, a back symbol and a
 * bottom line. Because onTouchEvent keeps the last touch x, the click listener can ignore presses
 * to the right of the back symbol.
 */
package garmetix.aq

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

@SuppressLint("ViewConstructor")
class Vmd(val A: AC, p: ViewGroup) : View(A) {
    var dx = 0f

    init {
        p.addView(this); setFocusable(false)

        setOnClickListener {
            // Only the back symbol area on the left reacts to clicks
            if (dx < dims.s+3.6f*scale) {
                A.sw1()
                // The current page's row is rebound so it reflects the switch back.
                A.da.notifyItemChanged(A.vp.currentItem)
                A.rv.scrc()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val desiredHeight = scaled(mshi)
        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        // currentItem is zero-based, so page 0 of 12 reads "1  /  12".
        canvas.text(
            "${A.vp.currentItem + 1}  /  $tnr", width / 2f,
            0.52f*height, c = colors.t, f = F.f, s = 1f, a = 1
        )

        sbck(canvas, dims.s+0.7f*scale, height / 2f)
        canvas.hline(dims.lp, width.toFloat()-dims.lp, height.toFloat()-(dims.e)/2, dims.e, colors.ee)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dx = event.x
        return super.onTouchEvent(event)
    }
}
