/*
 * Provides drawing and formatting helpers: rts draws five stars sized by a rating distribution,
 * szi turns column widths into middles and boundaries, and fmp, fmb, fmi and fiap shorten prices
 * with k suffixes and currency symbols. dt shortens a date relative to now. rts reuses the private
 * stx, sty and sta buffers on each call.
 */
package garmetix.aq

import android.graphics.Canvas
import java.util.Calendar
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

var dwl = 0f
var dwd = 0f

val w6 = mutableListOf(1.1f, 3f, 2.5f, 3.7f, 4.9f)
val w6e = mutableListOf(1.1f, 3f, 2.9f, 2.9f, 4.9f)
val w6et = mutableListOf(1.1f, 3f, 4.85f, 4.55f, 4.9f)
val w6i = mutableListOf(1.1f, 3f, 2.8f, 4.32f, 4.9f)
val w6t = mutableListOf(1.1f, 3f, 4.85f, 6.85f, 4.9f)
val m6l = MutableList(5) { 0f }
val b6l = MutableList(5) { 0f }
val m6d = MutableList(5) { 0f }
val b6d = MutableList(5) { 0f }

@JvmField
val barColors1 = intArrayOf(colors.h, colors.h, colors.h0, colors.h0)
@JvmField
val barColors2 = intArrayOf(colors.t, colors.t, colors.t0, colors.t0)
@JvmField
val pg = floatArrayOf(0f,0f,0f,1f)

fun w0m(w: MutableList<Float>) {
    w[0] = if (u.r2 == 5000) 1.1f else if (u.r2 == 4750) 1.3f else 1.5f
}

private val stx = FloatArray(5)
private val sty = FloatArray(5)
private val sta = FloatArray(5)

// lays out five stars sized by the rating distribution di and draws them
fun rts(xx: Float, yy: Float, sp: Float, wm: Float, di: Array<Float>, sf: Float, li: Boolean, c: Canvas) {
    val tot = di.sum()
    if (tot == 0f) return
    val maxSize = sqrt(sf).toFloat() * scale
    var lastC = 0f
    var lastStarSize = 0f
    var lastY = 0f
    for (i in 0..4) {
        val c = 4 - i
        // Radius follows the square root of the share, so star area is proportional to it; i = 0
        // takes di[4].
        val starSize = sqrt(sf * di[c] / tot).toFloat() * scale
        val y = if (i % 2 == 0) max(-maxSize + starSize, -1.4f*starSize) else min(maxSize * 0.9f - starSize, 1.4f * starSize)
        // Keeps centres at least 0.9 of the summed radii plus 0.4 scale apart, and the horizontal
        // step is never under 0.4 scale.
        val x = if (lastC == 0f) xx + starSize else lastC + sqrt(max(sqr(scale * 0.4f),
            sqr((starSize + lastStarSize) * 0.9f + scale * 0.4f) - sqr(lastY - y)))
        stx[i] = x
        sty[i] = y
        sta[i] = starSize
        lastC = x + sp
        lastStarSize = starSize
        lastY = y
    }
    //adjust all ys down
    val dy = scale * (if (li) 3f else 1.74f) - ((max(sty[1] + sta[1], sty[0] + sta[0]) + min(sty[0] - sta[0], sty[4] - sta[4])) * 0.5f / 2 + sty[0] * 0.5f)
    // Shifting star i left by i * odx puts the last star's right edge at xx + wm.
    val odx = (stx[4] + sta[4] - xx - wm) / 4f
    for (i in 0..4) {
        star(c, stx[i] - i * odx, sty[i] + dy + yy, sta[i] + 0.3f, colors.rcl[i])
    }
}

/**
 * Parts come from fixed positions. In March, Calendar month 2, a previous-year date in month 9
 * gives 2 + 12 - 9 = 5, below 7, so month and day are shown.
 */
fun dt(s: String?, js: Int = 0, rlx: String? = ""): String {
    if (s == null) return "?"
    val date = sdf.parse(s)
    val year = s.substring(0, 4).toInt() - js
    val month = s.substring(5, 7).toInt()
    val day = s.substring(8, 10).toInt()
    val currentYear = calnow.get(Calendar.YEAR)
    val monNow = calnow.get(Calendar.MONTH)
    val sMonth = sdm.format(date!!)
    val prefix1 = (rlx ?: "")+"\u2006"
    return if (year != currentYear) {
        if (year == currentYear-1 && monNow + 12 - month < 7) {
            prefix1 + "$sMonth $day"
        } else {
            prefix1 + "$year $sMonth"
        }
    } else {
        prefix1 + "$sMonth $day"
    }

}

/**
 * With crrkk, a million or more prints rounded thousands with k, and 100,000 or more uses fv1;
 * crrk, or crrkk from 1,000, uses fv2; smaller amounts go to fpri only when crrd holds and they
 * are under 1000.
 */
fun fmp(p: Float): String {
    return when {
        crrkk && p / 1000 >= 1000f -> fv1.format((p / 1000).ri) + "k"
        crrkk && p / 1000 >= 100f -> fv1.format(p / 1000) + "k"
        crrk || (crrkk && p / 1000 >= 1f) -> fv2.format(p / 1000) + "k"
        p >= 1000f || !crrd -> fv1.format(p.ri)
        else -> fpri(p)
    }
}

/**
 * Same rules as fmp, but crrk and crrd are parameters while crrkk stays global.
 */
fun fmb(p: Float, crrk: Boolean, crrd: Boolean): String {
    return when {
        crrkk && p / 1000 >= 1000f -> fv1.format((p / 1000).ri) + "k"
        crrkk && p / 1000 >= 100f -> fv1.format(p / 1000) + "k"
        crrk || (crrkk && p / 1000 >= 1f) -> fv2.format(p / 1000) + "k"
        p >= 1000f || !crrd -> fv1.format(p.ri)
        else -> fpri(p)
    }
}

fun fmi(p: Float): String {
    return when {
        crrkk && p / 1000 >= 100f -> fv1.format((p / 1000).ri) + "k"
        crrk || (crrkk && p / 1000 >= 1f) -> fv1.format(p / 1000) + "k"
        p >= 10f || !crrd -> fv1.format(p.ri)
        else -> fpri(p)
    }
}

/**
 * With n false, as mainText uses it, the text starts with "In-app: " and has no parentheses; a
 * low-high range appears only when ih differs from il.
 */
fun fiap(r: Rl, n: Boolean = true): String {
    return (if (!nop && n) "(" else "") + (if (n) "" else "In-app: ") + (if (ncs && n) "" else csym + (if (n) "\u200a" else "")) + fmi(r.il) +
            (if (r.ih != r.il)
                "\u2006-\u2006" + (if (ncs && n) "" else csym + (if (n) "\u200a" else "")) + fmi(r.ih) + (if (nop || !n) "" else ")")
            else
                (if (nop || !n) "" else ")"))
}

/**
 * b6[i] lies half a gap before column i starts; m6[i] is its centre.
 */
fun szi(dw: Float, d0: Float, m6: MutableList<Float>, b6: MutableList<Float>, w: MutableList<Float>) {
    var d0 = d0
    for (i in 0..4) {
        val w1 = w[i] * scale
        // Example: d0 = 0, dw = 2, w[0] = 1.1, scale = 10 gives a middle of 5.5, a boundary of -1, and
        // a next d0 of 13.
        m6[i] = d0 + w1 / 2
        b6[i] = d0 - dw / 2
        d0 += dw + w[i] * scale
    }
}

/**
 * Short category labels; lookups fall back to the full name.
 */
val cab: Map<String, String> = mapOf(
    "Books & Reference" to "Books & Ref.",
    "Libraries & Demo" to "Libr. & Demo",
    "Maps & Navigation" to "Maps & Nav.",
    "News & Magazines" to "News & Magaz.",
    "Video Players & Editors" to "Video"
)
