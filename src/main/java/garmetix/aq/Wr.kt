/*
 * Shows a full-screen overlay that is added to A.f0, registered as A.wr, and removed again by rm.
 * Its card L0 shows a title, then a loading label until dl holds an entry at index ii. After that
 * it shows a scrolling LL list of Ln rows. ini re-reads dl and replaces the loading label with the
 * list once that entry exists. Each Ln row draws a name, a value and a graphic taken from dd, di
 * and ll; the first row, with x null, shows the world average.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import kotlin.math.sqrt

class Wr (val A: AC, val ii: Int) : FrameLayout(A) {

    inner class L0 : LinearLayout(A) {
        var dx = 0f
        var dy = 0f
        /**
         * The card width in scaled units, also used below to centre the card inside wp1.
         */
        val ww = scaled(22.2f)
        init {
            orientation = VERTICAL
            setWillNotDraw(false)
            val i = scaled(1.25f)
            // The right margin centres the card within wp1 and moves it further by wp0 when vn is
            // 3, or when vn is 2 and csr is set.
            layoutParams = Fp(ww, -2, Gravity.RIGHT or Gravity.CENTER_VERTICAL,
                t = i,
                r = (wp1 - ww) / 2 - (if (vn == 3 || (vn == 2 && csr)) wp0 else 0),
                b = i
            )
            setPadding(0, pt, 0, pd)
            th = Th(A, this, ll.nm, 1.1f, F.f, colors.h, pb = 1f, pl = pd / scale + .3f)
            th.layoutParams = Lp(b = scaled(3f))
            // The list is built now only if dd already exists; otherwise tt holds a placeholder
            // that ini removes later.
            if (dd != null) ni() else
                tt = Th(A, this, "loading ...", s = 2f, pb = 2f)
            // a tap on the cross in the top-right corner closes the view
            setOnClickListener { if (dx > width - scale * 3.3f && dy < scale * 3.3f) rm() }
        }

        fun ini () {
            // Once dd is set, ini does nothing, so repeated calls never add the list twice.
            if (dd == null) {
                dd = if (dl.size > ii) dl[ii] else null
                if (dd != null) {
                    removeView(tt)
                    ni()
                }
            }
        }

        fun ni () {
            // Each rd entry is unpacked into one array of di, and Ln indexes it by the row's
            // position in cs_.
            dd!!.rd?.let { di = it.map { unpack(it.toLong()) } }
            val view = ScrollView(A)
            addView(view)
            view.addView(LL())
        }

        override fun onDraw(c: Canvas) {
            c.shd(rf(0f, 0f, width.f, height.f), shrd, .3f, .5f, 1f, 45, colors.b, colors.e1)
            c.hline(pd.f, width - pd.f, pt + th.height.f, dims.es, colors.u)
            c.hline(pd.f, width - pd.f, height - pd.f, dims.es, colors.u)
            crss(c, width, scale * 1.4f, scale * .82f)
        }

        override fun onTouchEvent(e: MotionEvent): Boolean {
            // The last touch point is kept so that the click listener can check whether the tap
            // landed on the cross.
            dx = e.x; dy = e.y; return super.onTouchEvent(e)
        }
    }

    inner class Ln (p: ViewGroup, val x: String?, val l: Boolean = true) :
        View(A) {
        init {
            p.addView(this)
        }

        override fun onMeasure(w: Int, h: Int) =
            setMeasuredDimension(View.MeasureSpec.getSize(w), scaled(lh))

        override fun onDraw(c: Canvas) {
            val name = if (x == null) "World average" else csm[x]!!
            val circleLeft = scale * .3f
            val ccode = cs_.indexOf(x)
            val rtg = dd!!.ra
            // Country rows stay blank when up is below 1 and show "?" when a rating is missing or
            // zero; for example, a rating of 45230 is formatted as 45.23.
            val mod = if (x == null) {
                if ((ll.rw ?: 0f) > 0f) fm2.format(ll.rw!! / 10f) else "\u200a   ?"
            } else if (dd!!.up!![ccode] < 1) {
                ""
            } else if (rtg == null) "\u200a   ?"
            else {
                val r = rtg[ccode]
                if (r != null && r != 0) fm2.format(rtg[ccode]!! / 1000f) else "\u200a   ?"
            }
            val font = if (x == null) F.m else F.r
            c.text(name, circleLeft, height / 2f, f = font)
            c.text(mod, circleLeft + scale * 10.5f, height / 2f, f = font)
            val dist = if (x == null) ll.diw else
                if (di != null && ccode > -1) di!![ccode] else null
            // The world row uses k = 1; a country whose clrs[x][1] is 37000 gets sqrt(1) * .2 =
            // .2.
            val k = if (x == null) 1f else
                sqrt(((clrs[x]?.get(1)?.f ?: 0f) / 37000f)) * .2f
            dist?.let {
                rts(circleLeft + scale * 13.8f, -scale * 1.7f, scale * .1f, scale * 5f, dist, k, true, c)
            }

            // The world row draws no separator; the "IN" row uses colors.u for its separator
            // instead of colors.e3.
            if (x == null) return
            c.hline(0f, width.f, dims.es / 2, dims.es, if (x == "IN") colors.u else colors.e3)
        }
    }

    inner class LL : LinearLayout(A) {
        init {
            orientation = VERTICAL
            setPadding(pd, 0, pd, 0)
            Ln(this, null)
            // Country rows follow the world row in the reverse order of clrs keys.
            for (c in clrs.keys.toMutableList().reversed()) Ln(this, c )
        }
    }

    val pd = scaled(1.3f)
    val pt = scaled(1.1f)
    val lh = 2.64f
    val ll = rl[ii]!!
    var dd = if (dl.size > ii) dl[ii] else null
    lateinit var th: Th
    var tt: Th? = null
    var di: List<Array<Float>>? = null
    val l0 = L0()

    init {
        A.f0.addView(this)
        A.wr = this
        layoutParams = Fp(-1, -1)
        clipChildren = false
        clipToPadding = false
        setBackgroundColor(colors.z)
        addView(l0)
        // Taps that reach the backdrop rather than the card close the overlay.
        setOnClickListener {
            rm()
        }
    }

    fun rm () {
        // A.wr is cleared together with the detach, so it never points at a removed overlay.
        A.wr = null
        A.f0.removeView(this)
    }
}
