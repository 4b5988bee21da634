/*
 * Shows each entry of rl as a row built entirely in code: an icon over a page-index view, a text
 * column with an availability link and a subtitle, and a horizontally scrolling strip of up to mxp
 * pictures. create builds the view tree once per holder, onBindViewHolder fills it from rl[p] (or
 * dl[p] for pictures), and sz applies sizes that depend on dwl, which sr computes. sr must
 * therefore run before sz; onViewAttachedToWindow runs it lazily, and rs reruns both for every
 * attached row when the scale changes.
 */
package garmetix.aq

import android.graphics.Paint
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView

/**
 * Adapter over the global rl list; A supplies the context and the RecyclerView that rows are
 * measured against.
 */
class Ad(val A: AC) : RecyclerView.Adapter<Ad.H>() {
    class H(val v: Vi, val l: Li, val lj: PageIndexView,
            val s: TextView, val sa: TextView, val ic: SimpleDraweeView,
            val l1: LinearLayout, val l2: LinearLayout,
            val hs: Hs) : RecyclerView.ViewHolder(v)

    /**
     * Used in scaled() units for paddings in sz; sr subtracts the same three values from the free
     * width, so both must change together.
     */
    val pl = 0.1f; val pr = 0.2f; val pb = 0.6f

    /**
     * Stays true until the first bind has pre-filled the recycled view pool.
     */
    var ini = true

    /**
     * Recomputes widths, corner radii and every attached row's sizes; removing and re-adding the
     * decoration marks its insets dirty, so the list lays out again with the new sizes.
     */
    fun rs() {
        sr()
        ric.setCornersRadius(scale * 0.66f); ris.setCornersRadius(scale * 0.4f)
        (0 until A.rv.childCount).map { i ->
            (A.rv.getChildAt(i) as Vi).h.also { sz(it) }
        }
        A.rv.removeItemDecoration(A.rv.de)
        A.rv.addItemDecoration(A.rv.de)
    }

    fun sr() {
        // Picks a width set from u.ex and from how wide wp1 is in scale units, with wider sets for
        // wider screens.
        val widths = when {
            u.ex == 0                   -> w6
            u.ex == 1                   -> when {
                wp1 / scale > wmt           -> w6t
                wp1 / scale > wms           -> w6i
                else                    -> w6
            }
            else                        -> when {
                wp1 / scale > wme           -> w6et
                else                    -> w6e
            }
        }
        w0m(widths)
        // Splits the width left after the columns, the three paddings and the icon into six equal
        // parts, so dwl spreads the spare space across the row.
        dwl = (wp1 - widths.sum() * scale - scaled(pl + pr + pb) - dims.ic) / 6f
        szi(dwl, 0f, m6l, b6l, widths)
    }

    fun sz(h: H) {
        val iconGapLeft  = scaled(0.6f)
        // Side paddings grow by three quarters of dwl; for example, with dwl = 40 each side gains
        // 30 px.
        ptl              = scaled(pl) + (dwl * 0.75f).i
        ptr              = scaled(pr) + (dwl * 0.75f).i

        h.v.setPadding(0, scaled(0.2f), 0, scaled(0.85f))
        h.l1.setPadding(ptl, scaled(1.15f), ptr, scaled(0.3f))
        h.l2.setPadding(scaled(0.15f), scaled(0.3f), scaled(0.15f), scaled(0.4f))
        // In the lp calls, -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and each text block's
        // margin takes half of dwl.
        lp(h.l, -2, -2, scaled(pb) + dwl.i / 2)
        lp(h.sa, -1, -2, scaled(pb) + dwl.i / 2)
        h.sa.setPadding(0, scaled(0.5f), 0, scaled(0.35f))
        lp(h.s, -1, -2, scaled(pb) + dwl.i / 2,
               if (h.sa.visibility == View.VISIBLE) 0 else scaled(0.5f), 0, scaled(0.1f))
        fp(h.hs, -2, -2, -1, 0, scaled(0.4f), 0, scaled(0.15f))
        // The scroller's parent is its wrapping FrameLayout, which gets equal gaps on both sides.
        arrayOf(h.hs.parent as View).map { lp(it, -2, -2, iconGapLeft, 0, iconGapLeft, 0) }
        h.ic.layoutParams.width   = dims.ic
        h.ic.layoutParams.height  = dims.ic
        h.ic.hierarchy.roundingParams = ric
        h.lj.layoutParams.width   = dims.ic
        h.lj.layoutParams.height  = scaled(if (score) 4.5f else 1.6f)
        h.sa.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * s2)
        h.s.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * s2)
        (0 until mxp).map { i ->
            (h.l2.getChildAt(i) as SimpleDraweeView).also {
                it.layoutParams.height = scaled(u.si)
                // Every picture except the first gets a left gap of u.si * ipd, scaled.
                if (i > 0) (it.layoutParams as LinearLayout.LayoutParams).leftMargin = scaled(u.si * ipd)
                it.hierarchy.roundingParams = if (u.rnd) ris else null
                it.requestLayout()
            }
        }
    }

    override fun onViewAttachedToWindow(h: H) {
        // A zero in m6l[1] means sr has not run yet.
        if (m6l[1] == 0f) sr()
        sz(h)
    }

    override fun onViewDetachedFromWindow(holder: H) = super.onViewDetachedFromWindow(holder)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = create()

    /**
     * Undoes the registration made in onBindViewHolder, so lls only holds scrollers of rows still
     * in use.
     */
    override fun onViewRecycled(h: H) {
        A.rv.lls.remove(h.hs)
    }

    /**
     * Builds vi > sp > (miniInfo: icon, page index) and (releaseInfo: Li, link, subtitle), plus vi
     * > FrameLayout > Hs > strip of mxp pictures.
     */
    fun create(): H {
        val vi = Vi(A)

        val sp = Ll(A, vi, false, Lp(-2, -2), true).apply {
            clipChildren = false
            clipToPadding = false
        }
        val miniInfo = Ll(A, sp, true, Lp(-2, -2)).apply {
            clipChildren = false
            clipToPadding = false
        }
        val releaseInfo = Ll(A, sp, true, Lp(-2, -2), true)
        val sdv = SDV(A, true).also { miniInfo.addView(it) }.apply { layoutParams = Lp() }
        // The row view sits three levels above the icon
        sdv.setOnClickListener {
            val i = A.rv.getChildLayoutPosition(sdv.parent.parent.parent as View)
            gp(A, rl[i]!!.an, u.pw && u.pwu)
            // A tap on the icon increases u.unp and moves u.rqrv from 2 to 3.
            u.unp++
            if (u.rqrv == 2) u.rqrv = 3
        }
        val lj = PageIndexView(A, Lp()).also { miniInfo.addView(it) }
        val li = Li(A, Lp(-2, -2)).also { releaseInfo.addView(it) }
        val avFlag = TextView(A).apply {
            text = "Available only in other countries"
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setTextColor(colors.t)
            typeface = F.r
        }.also { releaseInfo.addView(it) }
        val subtitle = TextView(A).apply {
            setLineSpacing(0f, 1.15f)
            layoutParams = Lp(-1, -2)
            setTextColor(colors.t)
            typeface = F.rr
        }.also { releaseInfo.addView(it) }
        avFlag.setOnClickListener {
            // The link uses the same three-level walk from the icon to find its row position.
            W_availability(A, A.rv.getChildLayoutPosition(sdv.parent.parent.parent as View))
        }
        val scrollFrame = FrameLayout(A).apply { isFocusable = false; vi.addView(this) }
        val scroll = Hs(A).also { scrollFrame.addView(it) }.apply { isHorizontalScrollBarEnabled = false }
        val frame = ContainerLayout(A, scroll, false, Lp(-2, -1)).apply {
            clipChildren = false
            clipToPadding = false
            for (i in 0 until mxp) {
                SDV(A).apply {
                    layoutParams = Lp(-2, (scale * u.si).toInt())
                    hierarchy.setFadeDuration(0)
                }.also { addView(it) }.also {
                    it.setOnClickListener {
                        // Walks up four levels from the picture to the row view, then passes that
                        // row's bound position and the picture's index i, which each listener
                        // captures.
                        A.di.ini((it.parent.parent.parent.parent as Vi).p, i)
                    }
                }
            }
        }
        val h = H(vi, li, lj, subtitle, avFlag, sdv, sp, frame, scroll)
        // Lets rs reach a holder from the child views of the RecyclerView.
        vi.h = h
        return h
    }

    override fun onBindViewHolder(h: H, p: Int) {
        // Records the row's scroller in lls with 0.0 on every bind.
        A.rv.lls.put(h.hs, 0.0)
        T()
        // Pre-fills the recycled view pool on the first bind
        if (ini) with(A.rv.recycledViewPool) {
            // Nine empty holders of view type 0 go into the pool, and clearing ini keeps this from
            // running again.
            setMaxRecycledViews(0, 9)
            for (i in 0 until 9) putRecycledView(createViewHolder(A.rv, 0))
            A.rv.setRecycledViewPool(this)
            ini = false
        }
        // For a row without data, the first bind clears rtry and posts a full refresh, leaving the
        // row unfilled; later misses reach the !! below.
        if (rl[p] == null && rtry) {
            rtry = false
            A.rv.post { notifyDataSetChanged() }
            return
        }
        // Uses the qualified name because the local rl shadows the global list.
        val rl = garmetix.aq.rl[p]!!
        h.v.p = p
        // In the expression that follows, && binds tighter than ||; only when it is true does
        // mainText fill the subtitle, which is hidden otherwise.
        h.l.r = rl; h.lj.result = rl; h.lj.pageIndex = p
        (u.dl && u.ex != 2 || (u.sl && u.ex < 2 && rl.szl != null)
         || u.cl || (u.el && u.ex < 2) || ((u.al && u.ex > 0)
          || rl.reqq != null && sdk < rl.reqq!!) && rl.req != null || (u.tl && u.ex > 0)
         && rl.tar != null || u.dcl || rl.pss || rl.pr < rl.re || u.jl).also { b ->
             if (b) h.s.text = mainText(rl)
        }.let { b -> h.s.visibility = if (b) View.VISIBLE else View.GONE }
        // The link only shows when av is exactly false, so a null av hides it.
        h.sa.visibility = if (rl.av == false) View.VISIBLE else View.GONE
        arrayOf(h.s, h.sa).map { it.gravity = Gravity.CENTER }
        h.ic.setImageURI(icn(rl.icn))
        h.hs.visibility = if (u.il) View.VISIBLE else View.GONE
        if (u.il) {
            // A recycled scroller is reset to its start and its fling stopped, so a new row never
            // inherits old motion.
            h.hs.scrollTo(0, 0);  h.hs.fling(0); h.hs.pr = false
            h.hs.p = p
            h.l2.setPadding(0, 0, 0, 0)
            // Pictures from the row itself take precedence; dl is consulted only when it has an
            // entry at p.
            val urls    =  rl.pic  ?: if (dl.size > p) dl[p]!!.pic else null
            // With no pictures, ilw is set and the strip keeps its space but shows nothing.
            if (urls == null) { ilw = true; h.l2.visibility = View.INVISIBLE; return }
            h.l2.visibility = View.VISIBLE
            val aspects = rl.pics ?: dl[p]!!.pics!!
            var width = 0
            for (i in 0 until mxp) {
                (h.l2.getChildAt(i) as SimpleDraweeView).apply {
                    // Images stop loading once the running width reaches wp1. With aspect 0.5, scale
                    // 20 and si 10, each picture is 100 px wide, so for wp1 = 1080 only the first
                    // 11 load.
                    setImageURI(when {
                        i < urls.size && width < wp1    -> icl(urls[i])
                        else                            -> null
                    })
                    if (i < urls.size) setAspectRatio(aspects[i])
                    visibility = when {
                        // Slots beyond the picture count take no space, while pictures past wp1
                        // stay INVISIBLE and keep the strip scrollable to its full length.
                        i >= urls.size          -> View.GONE
                        width   >= wp1          -> View.INVISIBLE
                        else                    -> View.VISIBLE
                    }
                }
                // Width grows after the checks, so a picture that starts before wp1 still loads
                // even if it ends past it.
                if (i < urls.size) width += (aspects[i] * scale * u.si).i
            }
        }
    }

    /**
     * Counts null entries too; those are handled in onBindViewHolder.
     */
    override fun getItemCount() = rl.size
}
