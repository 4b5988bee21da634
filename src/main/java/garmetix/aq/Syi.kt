/*
 * Draws a fixed two-row legend that pairs F.sy symbol glyphs with labels for ratings, downloads,
 * update date and release date, all scaled by f. onMeasure ignores the parent's specs and always
 * reports 17 by 2.55 units times f. The caller-supplied layout params l decide where it sits.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class Syi(A: AC, p: ViewGroup, l: LinearLayout.LayoutParams, val f: Float = 1f) : View(A) {
    init {
        p.addView(this)
        layoutParams = l
    }

    override fun onMeasure(w: Int, h: Int) {
        setMeasuredDimension(scaled(f * 17f), scaled(f * 2.55f))
    }

    override fun onDraw(canvas: Canvas) {
        // These are the row baselines. With scale = 10 and f = 1, y1 = 7 and y2 = 20.
        val y1 = 0.7f * scale * f
        val y2 = 2f * scale * f
        val x2 = 1f * scale * f
        // The second column starts at 10.15 units when f < 1, else 10.5; with scale = 10 and f = 1,
        // col2 = 105 and col3 = 115.
        val col2 = scale * f * (if (f < 1f) 10.15f else 10.5f)
        val col3 = col2 + 1f * scale * f


        val lgSize = f * s2
        canvas.text("~", 0f, y1, colors.t, F.sy, lgSize)
        // The small x offsets here and on the "Ä" glyph nudge the second-row symbols relative to
        // the first row.
        canvas.text("^", 0.08f * scale * f, y2, colors.t, F.sy, lgSize)
        canvas.text("Number of ratings", x2, y1, colors.t, F.r, lgSize)
        canvas.text("Number of downloads", x2, y2, colors.t, F.r, lgSize)
        canvas.text("Ü", col2, y1, colors.t, F.sy, lgSize)
        canvas.text("Ä", col2 + 0.02f * scale * f, y2, colors.t, F.sy, lgSize)
        canvas.text("Date updated", col3, y1, colors.t, F.r, lgSize)
        canvas.text("Date released", col3, y2, colors.t, F.r, lgSize)
    }
}
