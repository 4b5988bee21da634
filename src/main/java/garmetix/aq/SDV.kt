/*
 * A SimpleDraweeView that, when u.shd is set, draws a shadow under its image, using ra as radius
 * when ic is true, otherwise 0.4 or 0 according to u.rnd.
 */
package garmetix.aq

import android.graphics.Canvas
import com.facebook.drawee.view.SimpleDraweeView

class SDV(A: AC, val ic: Boolean = false, val ra: Float = 0.65f) : SimpleDraweeView(A) {
    init {
        isFocusable = false
    }

    override fun onDraw(c: Canvas) {
        val r = if (ic) ra else if (u.rnd) 0.4f else 0f
        if (u.shd)
            c.shd( rf(0f, 0f, width.f, height.f), shrd, r + 0.05f, r, 0.2f, 60, colors.b)
        super.onDraw(c)
    }
}
