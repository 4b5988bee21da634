/*
 * Builds and fills a scrolling details panel for one entry. The panel has a header with an icon, a
 * name, a developer line and a drawn category and package line. Below it are a row of tappable
 * labels, a collapsible description and rows of picture thumbnails. The constructor builds the
 * view tree once. After that, load(i) takes r from rl and d from dl, fills the views, rebuilds the
 * thumbnails through pics and ends with sz so every size follows the new content. The inner views
 * Ce and De read the outer r and d when they draw, so load must run before they are shown.
 */
package garmetix.aq

import android.content.ClipData
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.facebook.drawee.view.SimpleDraweeView
import kotlin.math.min

/**
 * Because r is lateinit, the click handlers and Ce's drawing throw until load has assigned it at
 * least once.
 */
class Dtls(val A: AC) {
    /**
     * d stays null when dl has no element at the loaded index. In that case De shows its
     * placeholder and the picture rows stay empty.
     */
    var d                           : Dl? = null
    lateinit var pl                 : Tv
    lateinit var pll                : Tv
    lateinit var r                  : Rl
    var ls                          = ScrollView(A).apply { layoutParams = Lp(-1, -1); isFocusable = false }
    var ld                          = Ll(A, ls, nc = true)
    var lh                          = Ll(A, ld, false, Lp(-1, -2), true)
    var ic                          : SimpleDraweeView
    var lc                          : LinearLayout
    var nm                          : TextView
    var dev                         : TextView
    var ce                          : Ce
    var li                          : Li
    var l1                          : LinearLayout
    var ps                          : Tv
    var des                         : De
    var lp                          : LinearLayout

    init {
        ic = SDV(A, true, 0.9f).apply { layoutParams = Lp() }
        lh.addView(ic)
        ic.setOnClickListener { gp(A, r.an); u.unp++ }

        lc = Ll(A, lh, true, Lp(-2, -2, wei = 1f, g = Gravity.CENTER_VERTICAL))

        nm  = Tv(A, lc, s = 1.15f, f = F.f, c = colors.h, pa = arrayOf(0f, -0.38f, 0f, 0f))
        dev = Tv(A, lc, s = 1f, f = F.i).apply {
            setOnClickListener { gpd(this@Dtls.A, r.devu) }
        }

        ce = Ce(A, lc)
        li = Li(A, Lp(-1, -2), false)
        ld.addView(li)

        l1 = Ll(A, ld, false)
        // The top margin is applied only when vn is above 1.
        l1.layoutParams = Lp(-1, -2, t = if (vn > 1) scaled(0.8f) else 0)

        // The dr lambda draws with sgo at half the label's current width plus a scaled offset that
        // depends on u.pw, so the label must be redrawn after a size change; sz does this through
        // pl.invalidate().
        pl = Tv(A, l1, "Play Store      ", f = F.f, c = colors.h, pa = arrayOf(0f, 0.8f, 0f, 0.9f), m = true,
            dr = { sgo(it, pl.width / 2 + scale * (if (u.pw) 2.1f else 2.25f), scale * 1.51f, colors.h) })
        pl.layoutParams = Lp(-2, -2, wei = 1f)
        pl.setOnClickListener { gp(A, r.an) }

        pll = Tv(A, l1, "Play Website          ", f = F.f, c = colors.h, pa = arrayOf(0f, 0.8f, 0f, 0.9f), m = true,
            dr = { sgo(it, pll.width / 2 + scale * 2.3f, scale * 1.51f, colors.h) })
        pll.layoutParams = Lp(-2, -2, wei = 1f)
        pll.setOnClickListener { gp(A, r.an, true) }

        ps = Tv(A, l1, "ö", 1.125f, F.sy, colors.h, arrayOf(0f, 0.6f, 0f, 0.7f), m = true)
            .apply { setOnClickListener { Gss(this@Dtls.A) } }

        // This quarter-height cap lasts only until the first load, because rs then resets
        // maxHeight to ch, which is 28% of winh.
        des = De(ld, ls).apply { maxHeight = winh / 4 }
        lp = Ll(A, ld, true, nc = true)
    }

    fun sz() {
        lp(ic, dims.icl, dims.icl)

        ril.setCornersRadius(dims.icl * 0.2f)
        ic.hierarchy.roundingParams = ril
        lh.setPadding(dims.s, scaled(1.1f), dims.s, if (vn > 1) 0 else scaled(0.85f))
        l1.setPadding(dims.s, 0, dims.s, 0)
        lc.setPadding(dims.i, 0, 0, 0)
        nm.setPadding(0, -scaled(0.3f), if (vn > 1) 0 else scaled(2.5f), 0)
        dev.setPadding(0, scaled(0.1f), 0, scaled(0.22f))
        pl.invalidate()

        lp(li, -1, -2, dims.s, 0, dims.s, 0)
        lp(des, -1, -2, dims.s, 0, dims.s, 0)
        lp(lp, -1, -2, 0, scaled(1f), 0, 0)

        lp(ps, scaled(3f), -2, wei = 0f)

        li.visibility = if (vn > 1) View.GONE else View.VISIBLE
        if (vn < 2) {
            val w = w6et
            // dwd is the spare width split four ways; with wp0 1080, w summing to 20, scale 40 and
            // dims.s 30, dwd = (1080 - 800 - 60) / 4 = 55.
            w0m(w); dwd = (wp0 - w.sum() * scale - dims.s * 2) / 4f
            szi(dwd, 0f, m6d, b6d, w)
        }

        ce.visibility = if (vn <= 1) View.VISIBLE else View.GONE
        val pad = scaled(0.325f)
        lp.setPadding(pad, pad, pad, pad)

        // Each row shares the available width between its thumbnails
        for (i in 0 until lp.childCount) {
            val layout = lp.getChildAt(i) as LinearLayout
            for (j in 0 until layout.childCount) {
                val dv = layout.getChildAt(j) as Dv
                // The row width subtracts two pads for each gap, counting one more gap than there
                // are thumbnails; with pad 10, two thumbnails and wp0 1000, width is 940, so dv.w
                // 0.4 and dv.h 0.8 give a thumbnail of 376 by 752.
                val width = (wp0 - (layout.childCount + 1) * pad * 2).toFloat()
                dv.layoutParams.width   = (dv.w * width).i
                dv.layoutParams.height  = (width * dv.h).i
                (dv.layoutParams as LinearLayout.LayoutParams).setMargins(pad, pad, pad, pad)
            }
        }
    }

    /**
     * des.rs runs first so the new text starts collapsed and scrolled to the top; rl[i]!! throws
     * if rl has no entry for i.
     */
    fun load(i: Int) {
        des.rs()
        r = rl[i]!!
        d = if (dl.size > i) dl[i] else null

        ic.setImageURI(icn(r.icn))
        nm.text = r.nm
        dev.text = r.dev
        ce.invalidate()
        li.r = r

        // When vn is 1 the text comes from mainText. Otherwise des and desu are each cleaned with
        // the rb and rbb patterns, then joined with whn only when the second part is non-empty.
        if (vn == 1 && d != null) des.text = mainText(r, d)
        else if (d != null) {
            val s1 = shl(rbb.replace(rb.replace(d!!.des, rpx), rp1))
            val s2 = shl(rbb.replace(rb.replace(d!!.desu, rp), rp1))
            des.text = fhtml(s1 + (if (s2.isNotEmpty()) whn + s2 else ""))
        } else des.text = ""

        if (d != null) pics(i) else lp.removeAllViews()
        pll.visibility = if (u.pw) View.VISIBLE else View.GONE
        // sz runs last so it sizes the thumbnail rows pics just created.
        sz()
    }

    /**
     * p is the loaded index; each thumbnail's click handler passes it to A.di.ini together with
     * the picture's position.
     */
    fun pics(p: Int) {
        lp.removeAllViews()
        val d = d
        if (d != null) {
            // The lists on d take precedence over those on r, and !! throws if both are null.
            val pic = d.pic ?: r.pic!!
            val pics = d.pics ?: r.pics!!
            if (pic.isNotEmpty()) {
                var i = 0
                // Pictures past the shorter of the two lists are ignored.
                while (i < min(pic.size, pics.size)) {
                    val layout = Ll(A, lp, false, Lp(-1, -2), true)
                    layout.gravity = Gravity.CENTER_HORIZONTAL
                    var f = 1f
                    // Two narrow pictures in a row share one line
                    if (i < min(pic.size, pics.size) - 1 && pics[i] < 1f && pics[i + 1] < 1f) {
                        val sum = pics[i] + pics[i + 1]
                        // The values in pics act as width over height, because each thumbnail gets
                        // height = width / pics. For 0.5 and 0.75 the sum is 1.25, so the widths
                        // are 0.4 and 0.6 of the row and both heights are 0.8 of the row.
                        val v = 1 / sum
                        val index = i
                        Dv(A, layout, pic[i], pics[i] / sum, v).setOnClickListener { A.di.ini(p, index) }
                        Dv(A, layout, pic[i + 1], pics[i + 1] / sum, v).setOnClickListener { A.di.ini(p, index + 1) }
                        i += 2
                    } else {
                        // A lone narrow picture is shrunk to 0.55 of the row width; with pics 0.5
                        // its height becomes 1.1 of the row.
                        if (pics[i] < 1f) f = 0.55f
                        val index = i
                        Dv(A, layout, pic[i], f, f / pics[i]).setOnClickListener { A.di.ini(p, index) }
                        i++
                    }
                }
            }
        }
    }

    /**
     * Draws the category and package name on one line and remembers where the name lies, so that a
     * tap can be hit-tested against the last touch position.
     */
    inner class Ce(A: AC, p: ViewGroup): View(A) {
        var dx = 0f
        var dy = 0f
        var wc = 0f
        var wp = 0f
        init {
            p.addView(this)
            // Tapping the package name copies it
            setOnClickListener {
                if (dx > wc && dx < wc + wp) {
                    clip.setPrimaryClip(ClipData.newPlainText(r.an, r.an))
                    Toast.makeText(A, "Package name copied", Toast.LENGTH_SHORT).show()
                }
            }
        }
        override fun onMeasure(w: Int, heightMeasureSpec: Int) = setMeasuredDimension(-2, scaled(1.35f))
        override fun onDraw(c: Canvas) {
            val y = scale * 1.1f
            c.drawText(r.cat, 0f, y, P(0, s1, F.r))
            // wc is the x where the package name starts, which is the category width plus a
            // 0.9*scale gap. Before the first draw wc and wp are 0, so no tap copies.
            wc = P.t.measureText(r.cat) + scale * 0.9f
            c.drawText(r.an, wc, y, P(0, s1, F.i, colors.u))
            wp = P.t.measureText(r.an)
        }
        override fun onTouchEvent(e: MotionEvent): Boolean {
            // Every event updates dx, so by the time the click fires it holds the release
            // position.
            dx = e.x
            dy = e.y
            return super.onTouchEvent(e)
        }
    }

    /**
     * Shows the description clipped to ch, the collapsed height. mh is the expanded cap, and
     * comparing maxHeight with mh tells the two states apart.
     */
    inner class De(p: ViewGroup, val sv: ScrollView): TextView(A) {
        var ch              = 0
        var dy              = 0f
        var th              = 0
        private val mh      = 100000
        init {
            p.addView(this)
            layoutParams = Lp()
            setTextColor(colors.t)
            typeface = F.r
            setLineSpacing(0f, 1.15f)
            isFocusable = false

            // Tapping near the bottom edge expands or collapses the text
            setOnClickListener {
                // Only text that reaches the collapsed height can toggle, and only when the tap
                // lands in the bottom 3*scale band where the label is drawn.
                if (height >= ch && dy > height - scale * 3) {
                    if (maxHeight < mh) {
                        maxHeight = mh
                        // Bottom padding makes room for the "Collapse" label drawn 0.7*scale above the
                        // bottom.
                        setPadding(0, 0, 0, scaled(2.25f))
                    }
                    else {
                        // Collapsing scrolls the parent back to the top so it is not left past the
                        // end of the shortened text.
                        maxHeight = ch
                        sv.scrollTo(0, 0)
                        setPadding(0, 0, 0, 0)
                    }
                    requestLayout()
                    invalidate()
                }
            }
        }

        fun sz() {
            th = winh
            ch = (th * 0.28f).i
        }
        fun rs() {
            sz()
            maxHeight = ch
            // Any running fling is replaced before scrollTo, so leftover momentum cannot move the
            // view away from the top.
            sv.fling(0)
            sv.scrollTo(0, 0)
            setPadding(0, 0, 0, 0)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Only the press position is kept, so the bottom-band test uses where the finger went
            // down.
            if (event.action == MotionEvent.ACTION_DOWN) dy = event.y
            return super.onTouchEvent(event)
        }

        override fun onMeasure(w: Int, h: Int) {
            // Text size is set again on each measure so it follows scale; with no d the view takes
            // a fixed height of scaled(5f) for the placeholder message.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 0.9f)
            sz()
            if (d == null) setMeasuredDimension(View.MeasureSpec.getSize(w), scaled(5f))
            else super.onMeasure(w, h)
        }

        override fun onDraw(c: Canvas) {
            super.onDraw(c)
            if (d == null) c.drawText(msn, width / 2f, scale * 4f, P(1, 1f, F.f))
            else if (height < ch) return
            else {
                val h = scale * 5f
                val bottom = height.toFloat()
                // The gradient runs from b0 to b over the bottom 5*scale and reaches b at 55%. It
                // is painted only while collapsed, to fade out the cut-off text under the label.
                val gradient = LinearGradient(0f, bottom - h, 0f, bottom, intArrayOf(
                    colors.b0, colors.b, colors.b
                ), floatArrayOf(0.0f, 0.55f, 1.0f), Shader.TileMode.CLAMP)
                if (maxHeight < mh) c.drawRect(0f, bottom - h, width.toFloat(), bottom, Pf(h = gradient))
                c.drawText(if (maxHeight < mh) "Show all" else "Collapse", (width / 2).toFloat(),
                    bottom - scale * 0.7f, P(1, s1, F.fi, colors.h))
            }
        }
    }
}
