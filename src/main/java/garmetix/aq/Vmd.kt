package garmetix.aq

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

@SuppressLint("ViewConstructor")
class Vmd(val A: AppActivity, p: ViewGroup) : View(A) {
    var dx = 0f

    init {
        // Adds itself to p, so callers must not add it again.
        p.addView(this); setFocusable(false)

        setOnClickListener {
            // Only the back symbol area on the left reacts to clicks
            if (dx < dims.sideInset+3.6f*scale) {
                showResults(A)
                // Rebinds the current item so its row redraws with the results state.
                A.adapter.notifyItemChanged(A.viewPager.currentItem)
                A.resultsView.scrc()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        val desiredHeight = scaled(messageHeight)
        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        // The position is shown 1-based.
        canvas.text(
            "${A.viewPager.currentItem + 1}  /  $totalResults", width / 2f,
            0.52f*height, c = colors.textColor, f = Fonts.fixed, s = 1f, a = 1
        )

        sbck(canvas, dims.sideInset+0.7f*scale, height / 2f)
        // The line is raised by half its width. For example, with height 100 and width 4 it is
        // drawn at y 98.
        canvas.hline(dims.lineStart, width.toFloat()-dims.lineStart, height.toFloat()-(dims.lineWidth)/2, dims.lineWidth, colors.bottomLineColor)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event updates dx, so the last position before the click decides.
        dx = event.x
        return super.onTouchEvent(event)
    }
}
