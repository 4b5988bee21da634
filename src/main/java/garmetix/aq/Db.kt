/*
 * Draws a text tile: it fills its bounds with colors.b, draws t at the centre, and draws t2 (empty
 * by default) 2·scale lower, both with P(1, 1.25f).
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class Db(val t: String, val t2: String = "") : Drawable() {

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, Pf(colors.b)) // to cover anything behind this drawable
        canvas.drawText(t,
            bounds.centerX().f, bounds.centerY().f, P(1, 1.25f))
        canvas.drawText(t2,
            bounds.centerX().f, bounds.centerY().f + scale *2, P(1, 1.25f))
    }

    /**
     * Alpha and color filters are ignored, because draw only uses its own paints.
     */
    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    @Deprecated("Deprecated in Java", ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat"))
    override fun getOpacity() = PixelFormat.TRANSLUCENT
    /**
     * Both intrinsic sizes are scaled(10f), so the tile is square.
     */
    override fun getIntrinsicWidth(): Int {
        return scaled(10f)
    }
    override fun getIntrinsicHeight(): Int {
        return scaled(10f)
    }
}
