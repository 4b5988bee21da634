package garmetix.aq

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup

class Hline(A: AC,
                 p: ViewGroup,
            pt: Float = 0f,
            pb: Float = 0f
) : View(A) {
    init {
        p.addView(this)
        // Margins are set only when one is given. Otherwise the params set by addView stay.
        if (pt>0f || pb>0f) {
            layoutParams =
                Lp(
                    t = scaled(pt), b = scaled(pb)
                )
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec:Int) {
        // One pixel more than the whole-pixel part of dims.e1, so the stroke always fits. For
        // example, dims.e1 = 2.5 gives a height of 3.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
            dims.e1.i+1)
    }
    override fun onDraw(canvas: Canvas) {
        canvas.hline(0f, width.f, dims.e1/2, dims.e1, colors.u)
    }
}
