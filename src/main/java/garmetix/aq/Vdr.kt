/*
 * Drawing helpers for Android Canvas that pass coordinates through .rr and draw with the shared
 * paints P.s and P.t or with paints from Pf and Ps. Each stroke helper sets the width and color on
 * P.s at every call, so no paint state carries over from one call to the next. The text helpers
 * place runs of Wri items from left to right and can center a run by measuring it first, as msw
 * does. shd draws a shadow by insetting one rectangle step by step, and hsl turns HSL values into
 * an Android color by way of HSV.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import kotlin.math.min

/**
 * Moves each side inward by r's matching side times f, so a negative f grows the rect; e.g. r.left
 * .85 and f 10 move left in by 8.5. shd uses this to grow a rect and then bring it back.
 */
fun RectF.inst(r: RectF, f: Float) {
    left += r.left * f
    top += r.top * f
    right -= r.right * f
    bottom -= r.bottom * f
}
fun Canvas.hline(x0: Float, x1: Float, y: Float, w: Float = dims.es, c: Int = colors.e, rc: Boolean = false) {
    P.s.strokeWidth = w
    P.s.color = c
    // The round cap is set only for this line and put back to BUTT afterwards, so later strokes on
    // P.s keep butt caps.
    if (rc) {
        P.s.strokeCap = Paint.Cap.ROUND
    }
    drawLine(x0, y.rr, x1, y.rr, P.s)
    if (rc) {
        P.s.strokeCap = Paint.Cap.BUTT
    }
}
fun Canvas.vline(x: Float, y0: Float, y1: Float, w: Float = dims.es, c: Int = colors.e) {
    P.s.strokeWidth = w
    P.s.color = c
    drawLine(x.rr, y0, x.rr, y1, P.s)
}
fun Canvas.rect(x0: Float, y0: Float, x1: Float, y1: Float, w: Float = dims.es, c: Int = colors.e) {
    P.s.strokeWidth = w
    P.s.color = c
    drawRect(x0.rr, y0.rr, x1.rr, y1.rr, P.s)
}
fun Canvas.frect(x0: Float, y0: Float, x1: Float, y1: Float, c: Int = colors.b, h: Shader? = null) {
    drawRect(x0.rr, y0.rr, x1.rr, y1.rr, Pf(c, h))
}
fun Canvas.frrect(r: RectF, c: Int = colors.b, rr: Float = dims.rr) {
    // Changes the caller's RectF in place.
    r.set(r.left.rr, r.top.rr, r.right.rr, r.bottom.rr)
    drawRoundRect(r, rr, rr, Pf(c))
}
fun Canvas.rrect(r: RectF, w: Float = dims.es, c: Int = colors.e, rr: Float = dims.rr) {
    r.set(r.left.rr, r.top.rr, r.right.rr, r.bottom.rr)
    drawRoundRect(r, rr, rr, Ps(w, c))
}
// Shared scratch rectangle, reused by rrect, rf and rc
val rf = RectF()
val pth = Path()
fun Canvas.rrect(x0: Float, y0: Float, x1: Float, y1: Float, w: Float = dims.es, c: Int = colors.e, r: Float = dims.rr, cb: Int? = null) {
    rf.set(x0.rr, y0.rr, x1.rr, y1.rr)
    if (cb != null){
        drawRoundRect(rf, r, r, Pf(cb))
    }
    drawRoundRect(rf, r, r, Ps(w, c))
}
fun Canvas.text(t: String, x: Float, y: Float, c: Int = colors.t, f: Typeface = F.f, s: Float = 1f, u: Boolean = false, a: Int = 0, sx: Float = 1f, l: Float = 0f, bold: Boolean = false){
    P(a, s, f, c, sx, u = u, l = l, bold = bold)
    drawText(t, x, y + scale * s * .33f, P.t)
}
fun Canvas.wri(x: Float, y: Float, l: List<Wri>, c: Boolean = false): Float {
    var curX = x
    var totalWidth = 0f

    // This pass sums the same widths that the drawing pass advances by, so x becomes the middle of
    // the run; e.g. a width of 100 at x 200 starts the run at 150.
    if (c) {
        for (wri in l) {
            if (wri.dis) continue
            val p = P(0, wri.s, wri.f, wri.c, wri.sx, l = wri.ls)
            totalWidth += p.measureText(wri.t) + wri.xs * wri.sx
        }
        curX = x - totalWidth / 2
    }

    for (wri in l) {
        if (wri.dis) continue
        // The shadow is added only when u.thm is 0, but any item with sh above 0 clears it
        // afterwards.
        if (wri.sh > 0f && u.thm == 0) {
            P.t.setShadowLayer(wri.sh, 0f, 0f, hsl(h = 0, s = 0, l = 100))
        }
        val p = P(0, wri.s, wri.f, wri.c, wri.sx, t = wri.th, l = wri.ls)
        drawText(wri.t, curX + wri.xs * wri.sx, y + wri.s * scale * .3f + wri.ys * scale, p)
        curX += P.t.measureText(wri.t) + wri.xs * wri.sx
        if (wri.sh > 0f) {
            P.t.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
        }
    }
    // Returns the total advance of the drawn items.
    return curX - x
}
fun msw(l: List<Wri>): Float {
    var totalWidth = 0f
    for (wri in l) {
        if (wri.dis) continue
        val p = P(0, wri.s, wri.f, wri.c, wri.sx, l = wri.ls)
        totalWidth += p.measureText(wri.t) + wri.xs * wri.sx
    }
    return totalWidth
}
val shrd = RectF(.85f, .6f, .95f, 1f)
// Draws a soft shadow ring around r, then optionally fills it and strokes its edge
fun Canvas.shd(r: RectF, s: RectF, radiB: Float = .41f, radiS: Float = .41f, size: Float = .7f, lightn: Int = 58, b: Int = colors.b, e: Int? = colors.e1, edgeW: Float = if (u.thm == 0) dims.b else scale * .11f, redrw: Boolean = false, fll: Boolean = true){
    val f = scale * radiB
    if (!redrw){
        // i is the number of one-pixel steps. The rect first grows by s times scale*size, and each
        // step draws one ring and then insets by 1.
        val i = (scale * size).i + 1
        Ps(1f)
        r.inst(s, -scale * size)
        repeat(i) { index ->
            if (u.thm == 0 && (fll || index >= (i * 0.2f))) {
                val i2 = sqr(((i - index) * 128) / i - 128) / 128
                P.s.color = hsl(h = 0, s = 0, l = lightn, a = i2)
                drawRoundRect(r, scale * radiS, scale * radiS, P.s)
            }
            r.inset(1f, 1f)
        }
        if (fll) {
            // Undoes the i insets and the earlier growth, so r is back at its starting bounds
            // before the fill.
            r.inset(-i.f, -i.f)
            r.inst(s, scale * size)
            drawRoundRect(r, f, f, Pf(b))
        }
    }
    // The edge is still drawn when redrw is true.
    if (e == null) return
    drawRoundRect(r, f, f, Ps(edgeW, e))
}
/**
 * Returns the shared rf, so the next call to rf or rc overwrites it.
 */
fun rf(x1: Float, y1: Float, x2: Float, y2: Float): RectF {
    rf.set(x1, y1, x2, y2)
    return rf
}
fun rc(x: Float, y: Float, w: Float, h: Float): RectF {
    rf.set(x - w / 2, y - h / 2, x + w / 2, y + h / 2)
    return rf
}
// Converts HSL (percent lightness and saturation) to HSV before building the color
fun hsl(h: Int, s: Int, l: Int, a: Int = 0xFF): Int {
    val newL = l / 100f
    // newS holds the HSV value V = L + S*min(L, 1-L). HSV saturation is then 2(1 - L/V), or 0 when
    // V is 0; e.g. hsl(0,0,100) gives V 1 and saturation 0, which is white.
    val newS = (s / 100f) * min(newL, 1f - newL) + newL
    fa[2] = newS
    fa[0] = h * 1f
    fa[1] = if (newS > 0f) 2f * (1f - newL / newS) else 0f
    return Color.HSVToColor(a, fa)
}
/**
 * A shared scratch array that each hsl call overwrites.
 */
private val fa = floatArrayOf(0f, 0f, 0f)
