/*
 * Draws small vector symbols on a Canvas: a star, two cross variants, a back arrow, single and
 * double chevrons, a checkbox and a radio button. Every size is derived from scale, and the paints
 * come from Ps and Pf, so each call overwrites those shared paints. star, sgo and sGreater rewind
 * and refill the shared path pth before drawing, while ch builds a fresh Path for its tick.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Path
import kotlin.math.cos
import kotlin.math.round
import kotlin.math.sin

/**
 * The outline starts on the outer point at the top, and each odd step uses the inner radius. The
 * default rf of .36 sets how deep the notches between the points cut.
 */
fun star(c: Canvas, x: Float, y: Float, r: Float, cl: Int, rf: Float = .36f) {
    var theta = pi / 5
    var rdp: Float
    pth.rewind()
    pth.moveTo(x, y - r)
    // alternate between outer radius and inner radius r * rf
    for (i in 1..10) {
        rdp = if (i % 2 == 0) r else r * rf
        pth.lineTo(
            x + rdp * sin(theta * i).toFloat(),
            y - rdp * cos(theta * i).toFloat()
        )
    }
    c.drawPath(pth, Pf(cl))
}

/**
 * Diagonal cross centred on x, y; s is the half-size, so by default each arm reaches 0.45 scale
 * from the centre.
 */
fun Canvas.crss(x: Float, y: Float, s: Float = scale * .45f) {
    drawLine(x - s, y - s, x + s, y + s, Ps(scale * .13f, colors.t))
    drawLine(x + s, y - s, x - s, y + s, Ps(scale * .13f, colors.t))
}

/**
 * Cross in the top-right corner of a canvas w wide. With scale 20, b is 37 and s is 18, so it
 * spans x from w - 55 to w - 37 and y from 37 to 55.
 */
fun crss(c: Canvas, w: Int, b: Float = scale * 1.85f, s: Float = scale * .9f) {
    c.drawLine(w - s - b, b, w - b, b + s, Ps(scale * .13f, colors.t))
    c.drawLine(w - s - b, b + s, w - b, b, Ps(scale * .13f, colors.t))
}

/**
 * Same shape as Canvas.crss but with a fixed half-size of 0.4 scale and a thinner 0.1 scale
 * stroke.
 */
fun sclr(c: Canvas, x: Float, y: Float) {
    val s = scale * 0.4f
    c.drawLine(x - s, y - s, x + s, y + s, Ps(scale * .1f, colors.t))
    c.drawLine(x - s, y + s, x + s, y - s, Ps(scale * .1f, colors.t))

}

// Back arrow whose shaft is centred on x, y
fun sbck(c: Canvas, x: Float, y: Float, s: Float = .915f) {
    val w = scale * 1f * s
    val h = scale * 0.48f * s
    val w2 = scale * 0.48f * s
    c.hline( x - w / 2, x + w / 2, y, scale * .14f * s, colors.t)
    c.drawLine(x - w / 2, y, x - w / 2 + w2, y - h, Ps(scale * .14f * s, colors.t, true))
    // Uses P.s exactly as the previous Ps call left it, with the same width, colour and round cap.
    c.drawLine(x - w / 2, y, x - w / 2 + w2, y + h, P.s)
}

fun sgo(
    c: Canvas,
    x: Float,
    y: Float,
    f: Int = colors.g,
    s: Float = 1f
) {
    val dx: Float = scale * .4f * s
    val dy: Float = scale * .4f * s
    // The spacing is just over dx, so the second chevron starts 0.02 scale·s right of the first
    // one's tip.
    val spacing: Float = scale * .42f * s
    pth.rewind()
    // Both chevrons go into one path as separate subpaths, so a single drawPath strokes them both.
    for (i in 0..1) {
        pth.moveTo(x + i * spacing, y - dy)
        pth.lineTo(x + i * spacing + dx, y)
        pth.lineTo(x + i * spacing, y + dy)
    }
    c.drawPath(pth, Ps(scale * .11f, f, false))
}

fun sGreater(
    c: Canvas,
    x: Float,
    y: Float,
    f: Int = colors.g,
    s: Float = 1f
) {
    val dx: Float = scale * .38f * s
    val dy: Float = scale * .32f * s
    pth.rewind()
    pth.moveTo(x, y - dy)
    pth.lineTo(x + dx, y)
    pth.lineTo(x, y + dy)
    c.drawPath(pth, Ps(scale * .09f, f, false))
}

fun ch(
    c: Canvas, x: Float, y0: Float, sc: Float = 1f,
    s: Boolean = false, act: Boolean = true
) {
    val sz = scale * 0.73f * sc
    // The box is sz square and vertically centred on y0. With sc = 1 its side is 0.73 scale.
    val y_ = y0 - sz / 2
    // The offset is rounded to whole pixels and shifts only the box; the tick below is placed from
    // x.
    val dxs = round(scale * 0.1f * sc)
    c.rect( x + dxs, y_, x + sz + dxs, y_ + sz,
        dims.e1,
        if (act) colors.cl else colors.uu
    )
    // An unchecked box ends here, and the tick is drawn only when s is true.
    if (!s) return
    with(Path()) {
        rewind()
        moveTo(x + 0.38f * sz, y_ + 0.4f * sz)
        lineTo(x + 0.67f * sz, y_ + 0.8f * sz)
        // The tick's end lies 1.43 sz right of x and 0.36 sz above the box top, so it reaches past
        // the box's top-right corner.
        lineTo(x + 1.43f * sz, y_ - sz * 0.36f)
        c.drawPath(
            this,
            Ps(
                scale * 0.137f,
                if (act) colors.hc else colors.hcd,
                false
            )
        )
    }
}

fun chr(
    c: Canvas, x: Float, y: Float, sc: Float = 1f, s: Boolean = false, act: Boolean = true
) {
    // The centre sits 0.47 scale·sc right of x, so with radius 0.44 the left edge lands 0.03 scale·sc
    // right of x.
    val x_ = x + scale * sc * 0.47f
    c.drawCircle(
        x_, y, scale * sc * 0.44f, Ps(
            dims.e1,
            if (act) colors.cl else colors.uu
        )
    )
    if (!s) return
    // A filled dot of radius 0.23 scale·sc inside the 0.44 ring marks the selected state.
    c.drawCircle(
        x_, y, scale * sc * .23f, Pf(
            if (act) colors.hc else colors.hcd
        )
    )
}
