/*
 * Draws one compact row of details from the record r onto the canvas, in columns bounded by b6 and
 * centred on m6. onMeasure fixes the height and the sizes dw and shs; onDraw then sets the three
 * baselines and the src and tx flags and calls the painters in a fixed order. Every painter draws
 * through the shared field c, so they only work while onDraw is running. With li false the view is
 * taller, skips the name row, always uses the dm and l3 layout and gets top and bottom rules.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.LinearLayout
import android.view.View
import java.text.DecimalFormat
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min

class Li(A: AC, lp: LinearLayout.LayoutParams, val li: Boolean = true) : View(A) {
    /**
     * r must be assigned before the first draw, or the lateinit access throws; c is reassigned at
     * the start of every onDraw.
     */
    lateinit var r: Rl
    lateinit var c: Canvas

    /**
     * Both flags are recomputed in each onDraw; tx chooses word labels over short symbols once the
     * width passes a threshold.
     */
    var src = false
    var tx = false

    /**
     * Text baselines: y2 sits 1.32 scale below y1, and y3 sits 1.65 scale below y2.
     */
    var y1 = 0f
    var y2 = 0f
    var y3 = 0f

    /**
     * Width limit, in scale units, beyond which the price and in-app texts are squeezed.
     */
    val mxw = 5.4f

    /**
     * m6 holds the column centres and b6 the column edges, so column i spans b6[i] to b6[i + 1].
     */
    val m6 = if (li) m6l else m6d
    val b6 = if (li) b6l else b6d
    var dw = 0f
    var shs = 0f

    init {
        layoutParams = lp
        isFocusable = false
    }

    /**
     * Takes the full offered width; the height is 5.675 scale when li is false, else 6.4 when u.ex
     * is 2, else 4.55. It also sets dw and shs, which rt and nd read later.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        dw = if (li) dwl else dwd
        shs = scale * 2.0f
        val h = scaled(if (!li) 5.675f else if (u.ex == 2) 6.4f else 4.55f)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h)
    }

    override fun onDraw(canvas: Canvas) {
        c = canvas
        // For example, with li true y1 = 2.8, y2 = 4.12 and y3 = 5.77 times scale.
        y1 = scale * (if (li) 2.8f else 1.5f)
        y2 = y1 + scale * 1.32f
        y3 = y2 + scale * 1.65f

        src = u.ex > 0 || !li
        tx = !li || wp1 / scale > (if (u.ex < 2) wmt else wme)

        // Column 3 shows dm when u.ex is 2 or li is false, otherwise ur; the third text line (l3)
        // is drawn only in the dm case.
        if (li) nd(width.f)
        rt()
        rd()
        if (u.ex == 2 || !li) dm() else ur()
        pi()
        if (u.ex == 2 || !li) l3()

        // Dividers at b6[2], b6[3] and b6[4] run from 0.75 scale above y1 to 0.1 scale below y2.
        val top = y1 - scale * 0.75f
        val bottom = y2 + scale * 0.1f
        canvas.vline(b6[2], top, bottom, dims.es)
        canvas.vline(b6[3], top, bottom, dims.es)
        canvas.vline(b6[4], top, bottom, dims.es)
        if (!li) {
            canvas.hline(0f, width.f, dims.es, dims.es)
            canvas.hline(0f, width.f, height - dims.es, dims.es)
        }
    }

    /**
     * Builds one line of spans and draws it at y3. One sep object fills every separator slot, so
     * changing its dis or xs changes all of them together.
     */
    fun l3() {
        val upd = dt(r.upd)
        val updText = if (tx) "updated " else "upd."
        val rel = dt(r.rel, rlx = r.rlx)
        val relText = if (tx) "released " else "rel."

        // Falls back to a "? MB" label when r.szl is null; otherwise fsz(r) must not return null.
        val fss = if (r.szl != null) "${fsz(r)!!} " else "? MB \u200A"
        val rl = esr2(r)

        val space = scale * 0.3f
        val thinspace = scale * 0.7f
        val sep = Wri("\u2022", s = .6f, xs = .5f * scale, dis = true)
        val spans = if (r.pre || r.ea) {
            val eap = if (r.ea) "early access" else "pre\u200A-\u200Aregister"
            mutableListOf(
                Wri(eap, colors.g, F.f, .86f),
                sep,
            )
        } else {
            mutableListOf(
                Wri(upd, f = F.f, s = .86f),
                Wri(updText, f = F.r, s = s4, xs = space),
                sep,
                Wri(rel, f = F.f, s = .86f, xs = thinspace),
                Wri(relText, f = F.r, s = s4, xs = space),
                sep,
            )
        }
        // Normal order: 0 upd, 1 label, 2 sep, 3 rel, 4 label, 5 sep, 6 size, 7 sep, 8 and 9 rl.
        // With pre or ea: 0 label, 1 sep, 2 size, 3 sep, 4 and 5 rl.
        spans += listOf(
            Wri(fss, f = F.f, s = .86f, xs = thinspace),
            sep,
            Wri(rl[0], s = s3, xs = thinspace),
            Wri(rl[1], f = F.f, s = .86f, xs = .25f * scale)
        )

        val width = width
        var w = msw(spans)
        // enough room: show the separators and spread the spare width over the gaps
        if (width > w + 2.5f * scale) {
            sep.dis = false
            w += 2.5f * scale
        }
        if (width > w) {
            // The listed indices are the spans that follow a separator, and each gains a. For
            // example, with separators shown and 6.6 scale of spare width, a equals scale.
            val a = (width - w) / (if (sep.dis) 3.6f else 6.6f)
            val range = if (r.pre || r.ea) listOf(2, 4) else listOf(3, 6, 8)
            for (i in range) spans[i].xs += a
            sep.xs += a
            spans[0].xs += a * (if (r.pre || r.ea) 1.2f else .3f)
        } else {
            // If there is no room, every span is squeezed by width / w, for example 300 / 360 ≈
            // 0.83.
            spans.forEach { it.sx = width / w }
        }

        c.wri(0f, y3, spans)
    }

    /**
     * Places the name at the left and the developer after margin. Example with wi = 100: name 70
     * and developer 20 fit, so margin = 70; name 90 and developer 20 give margin = wi − 20 = 80. A
     * name over 60 together with a developer over 40 keeps the 60 split.
     */
    fun nd(w: Float) {
        val padding = scale * 1f
        val wi = w - padding
        var margin = wi * .6f
        P(0, f = F.f)
        // Both widths come from P.t: the name is measured after P(0, f = F.f), the developer after
        // switching the typeface to F.i.
        val nw = P.t.measureText(r.nm)
        P.t.typeface = F.i
        val devWidth = P.t.measureText(r.dev)
        // where the name ends and the developer begins; both get faded when too long
        if (!(nw > margin && devWidth > wi * .4f)) {
            margin = if (nw + devWidth > wi && nw > margin) w - devWidth - padding else nw
        }

        var sl: LinearGradient? = null
        var sr: LinearGradient? = null
        // The pg stops make the name fade out over shs just before margin.
        if (margin < nw) {
            pg[1] = (margin - shs) / w
            pg[2] = margin / w
            sl = LinearGradient(0f, 0f, w, 0f, barColors1, pg, Shader.TileMode.CLAMP)
        }
        // The developer fades over its last shs when it overflows the space to the right edge.
        if (w - margin - padding < devWidth) {
            pg[1] = (w - shs) / w
            pg[2] = 1f
            sr = LinearGradient(0f, 0f, w, 0f, barColors2, pg, Shader.TileMode.CLAMP)
        }

        c.drawText(r.nm, 0f, scale * .8f, P(0, f = F.f, c = colors.h, h = sl))
        c.drawText(
            r.dev, margin + padding, scale * .8f,
            P(0, f = F.i, h = sr)
        )
    }

    /**
     * The main rating is ra unless world rating is selected or ra is 0, in which case rw is used;
     * the count follows the same choice. Without a main rating, "No rating yet" is centred between
     * b6[0] and b6[2].
     */
    fun rt() {
        val ra = r.ra ?: 0f
        var rw = r.rw ?: 0f
        val worldRating = u.rw && clrs.containsKey(u.c)
        val main = if (!worldRating && ra != 0f) ra else rw
        val count = if (!worldRating && ra != 0f) r.di else r.diw

        // rw becomes the secondary rating shown below the main one
        if (u.rs && clrs.containsKey(u.c)) {
            if (worldRating) {
                rw = ra
            } else if (ra == 0f) {
                rw = 0f
            }
        } else {
            rw = 0f
        }
        val ratingTextColor = if (!worldRating && ra == 0f) colors.uu else colors.t

        if (main > 0f) {
            // Uses the same u.r2 test as frt, moving the number right when it gets two digits.
            val full = 100 * main > u.r2
            rat(
                b6[0] + dw / 2 + scale * (if (full) 1.05f else .78f),
                y1 + scale * .68f, main, rw, ratingTextColor
            )
            val pd = if (full) scale * .5f else 0f
            val right = b6[0] + dw * .7f + scale * 1.65f + pd
            rts(
                right, 0f, dw * .3f - scale * .3f, b6[2] - dw * .4f - right,
                count, log10(r.ratc.f) * .125f, li, c
            )
        } else {
            c.drawText(
                "No rating yet",
                (b6[0] + b6[2]) / 2, y1 + scale * .62f,
                P(1, s2)
            )
        }
    }

    /**
     * When a secondary rating rs is present, the main number moves up 0.5 scale and rs is drawn
     * 0.7 scale below y.
     */
    fun rat(x: Float, y: Float, rr: Float, rs: Float, cc: Int) {
        c.drawText(
            frt(rr),
            x, y - (if (rs > 0f) scale * .5f else 0f), P(1, 1.12f, F.r, cc)
        )
        if (rs > 0f) {
            c.drawText(
                frt(rs),
                x, y + scale * .7f, P(1, s3)
            )
        }
    }

    /**
     * Above u.r2/100 the value is formatted with fm2 as r / 10. Otherwise r + 0.5 goes through .i
     * before fm1, so a result of 44 prints via fm1 as 4.4.
     */
    fun frt(r: Float): String {
        val fmt: DecimalFormat
        var a = r
        if (100 * r > u.r2) {
            fmt = fm2
        } else {
            fmt = fm1
            a = (r + .5f).i.toFloat()
        }
        return fmt.format(a / 10f)
    }

    fun rd() {
        val ratc = fmrd(r.ratc.l)
        val dwn = fmrd(r.dwn.l)

        // && binds tighter than ||, so the simple layout is used when src is false, or when the
        // width is narrow while u.ex < 2 and li are both true.
        if (!src || (wp1 / scale < wms) && (u.ex < 2) && li) {
            c.drawText(ratc, m6[2], y1, P(1, s1, F.f))
            if (src) c.drawText(dwn, m6[2], y2, P(1, s3, F.r))
            else c.drawText("ratings", m6[2], y2 - .10f * scale, P(1, s4))
        } else {
            if (!tx) d4(ratc, dwn, "~", "^", .28f * scale, 2, .04f * scale, .06f * scale, true)
            else d4(ratc, dwn, "ratings", "downl.", .33f * scale, 2, 0f, 0f, false)
        }
    }

    fun dm() {
        // monthly downloads
        if (!tx) {
            c.drawText("\u200A${fmrd(r.dwnm, true)}\u2006^",
                m6[3], y1, P(1, s1, F.sy))
        } else {
            val spans = listOf(
                Wri(fmrd(r.dwnm, true), f = F.f, s = s1),
                Wri("\u2006downl.", s = s4, ys = .03f),
            )
            c.wri(m6[3], y1 - .23f * scale, spans, true)
        }

        // A change is shown only when its size is above 0.01: green if positive, r colour if not.
        // Otherwise the per-month label is shown.
        val dwmp = r.dwmp
        if (dwmp != null && abs(dwmp) > .01f) {
            c.drawText(fdwmp(dwmp), m6[3], y2,
                P(1, s4, F.f, if (dwmp > 0f) colors.g else colors.r))
        } else {
            c.drawText(if (!tx) "/\u2006month" else "per month",
                m6[3], y2, P(1, s4))
        }
    }

    fun ur() {
        if (r.pre || r.ea) {
            c.drawText(
                if (r.ea) "early" else "pre -", m6[3], y1,
                P(1, s2, F.f, colors.g)
            )
            c.drawText(
                if (r.ea) "access" else "register", m6[3], y2 - .2f * scale,
                P(1, s2, F.f, colors.g)
            )
        } else {
            val upd = dt(r.upd)
            val rel = dt(r.rel, rlx = r.rlx)
            // When narrow or src is false, only the update date is large; the second row is the
            // "updated" label when src is false, else the release date.
            if (!src || wp1 / scale < wms) {
                c.drawText(upd, m6[3], y1, P(1, s1, F.f))
                if (!src) c.drawText("updated", m6[3], y2 - .1f * scale, P(1, s4))
                else c.drawText(rel, m6[3], y2, P(1, s3, F.r))
            } else {
                if (!tx) d4(upd, rel, "Ü", "Ä", .33f * scale, 3, .04f * scale, .02f * scale, true)
                else d4(upd, rel, "updated", "released", .33f * scale, 3, 0f, 0f, false)
            }
        }
    }

    /**
     * Draws two value-and-unit rows in column i. mm is the gap between values and units, y1s
     * raises the first unit, x2s shifts the second unit, and sy selects the symbol font and sizes.
     * Example: edges 0 and 100, tw 30, uw 20, mm 10 give mw = 20 + 30 + 5 = 55, so the values end
     * at 50 and the units start at 60.
     */
    fun d4(
        t1: String,
        t2: String,
        u1: String,
        u2: String,
        mm: Float,
        i: Int,
        y1s: Float,
        x2s: Float,
        sy: Boolean
    ) {
        val f1 = if (sy) F.sy else F.r
        val s1 = if (sy) .87f else .775f
        val s2 = if (sy) .82f else .775f

        val tw = max(
            P(0, .93f, F.f).measureText(t1),
            P(0, .82f, F.f).measureText(t2)
        )
        val uw = max(
            P(0, s1, f1).measureText(u1),
            P(0, s2, f1).measureText(u2)
        )
        // values right-aligned, units left-aligned, the pair centred in column i
        val mw = b6[i] + ((b6[i + 1] - b6[i]) - (tw + uw + mm)) / 2 + tw + mm / 2

        c.drawText(
            t1, mw - mm / 2, y1, P(2, .93f, F.f)
        )
        c.drawText(
            u1, mw + mm / 2, y1 - y1s, P(0, s1, f1)
        )
        c.drawText(
            t2, mw - mm / 2, y2,
            P(2, .82f, if (sy) F.r else F.f)
        )
        c.drawText(
            u2, mw + mm / 2 + x2s, y2, P(0, s2, f1)
        )
    }

    fun pi() {
        // Uses two rows only when qb holds and there are in-app items or r.re > 0; otherwise the
        // price sits midway between y1 and y2.
        if (qb && (r.iap || r.re > 0f)) {
            pri(m6[4], y1)
            iap(m6[4], y2)
        } else {
            pri(m6[4], (y1 + y2) / 2)
        }
    }

    fun pri(x: Float, y: Float) {
        val s1 = if (r.pr == 0f) "free" else csym + "\u2006" + fmp(r.pr)
        val s2 = if (r.ads) "  ads" else if (r.pr == 0f) "  no ads" else ""
        P(0, .93f, F.f)
        var w1 = P.t.measureText(s1)
        var w2 = P.t.measureText(s2)
        // Texts wider than the limit M are squeezed only halfway toward it and moved right by a
        // quarter of the overflow. For a combined width of 2M: as1 = 0.75 and offset = M/4.
        val as1 = min(1f, 1.0f - (1f - (mxw * scale) / (w1 + w2)) / 2)
        val offset = max(0f, (w1 + w2) - mxw * scale) / 4

        c.drawText(
            s1, x - (w1 + w2) * as1 / 2 + offset, y,
            P(
                0, .93f, F.f,
                if (r.pr == 0f || r.re > 0f) colors.g else colors.t,
                as1
            )
        )
        // The second part starts where the first part's scaled width ends.
        c.drawText(
            s2, x - (w1 + w2) * as1 / 2 + offset + w1 * as1, y,
            P(
                0, .93f, F.f,
                if (r.ads) colors.t else colors.g,
                as1
            )
        )
    }

    fun iap(x: Float, y: Float) {
        if (r.re > 0f) {
            c.drawText(
                csym + "\u2006" + fmp(r.re), x, y,
                P(1, s3, bold = true)
            )
        } else {
            val s1 = fiap(r)
            P(1, s3)
            var offset = 0f
            // Only texts longer than 13 characters are measured and squeezed, using the same
            // formula as pri.
            if (s1.length > 13) {
                val w = P.t.measureText(s1)
                P.t.textScaleX = min(1f, 1.0f - (1f - (mxw * scale) / w) / 2)
                offset = max(0f, w - mxw * scale) / 4
            }
            c.drawText(s1, x + offset, y, P.t)
        }
    }
}
