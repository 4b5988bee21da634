/*
 * Shows a full-screen dimmed overlay holding a card that lists the given views in a scroll view,
 * with optional left and right labels drawn in a bar along the card's bottom. Constructing it adds
 * it to A.f0 and A.dlg at once, and rm() removes it from both. The inner card saves each touch
 * position in onTouchEvent, so its click listener can tell which button was hit. Tapping outside
 * the card also closes it when tap is set.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView

class Dlm(
    val A: AC,
    val l: List<Th>,

    var tl: String = "",
    var tr: String = "",
    var ww: Int? = null,
    var b: Int = 1,

    var tap: Boolean = false,
    var back: Boolean = true,
    var equal: Boolean = false,
    var dis: Boolean = false,
    val erm: Boolean =true,
    var brk: Boolean = false,

    var gr: Int = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL,

    var id: String = "",
    var ex: () -> Unit = {},
    var ec: () -> Unit = {}

) : FrameLayout(A) {

    init {
        A.f0.addView(this)
        A.dlg.add(this)
        addView(Fi())
        layoutParams = Fp(-1, -1)
        clipChildren = false
        clipToPadding = false

        // b picks the dim colour: 0 gives colors.z, 1 gives colors.zd, and any other value gives
        // colors.bdd.
        setBackgroundColor(if (b == 0) colors.z else if (b == 1) colors.zd else colors.bdd)

        setOnClickListener {
            // Setting the listener makes the overlay clickable, so outside taps are consumed even
            // when tap is false.
            if (!tap) return@setOnClickListener
            if (erm) {
                (if (tl.isEmpty()) ex else ec)()
            }
            rm()
        }
    }

    fun rm() {
        A.f0.removeView(this)
        A.dlg.remove(this)
        // This extra call runs only for id "u" while vn is below 2.
        if (id == "u" && vn < 2) vpt(A)
    }

    inner class Fi : FrameLayout(A) {

        /**
         * Filled by onTouchEvent before super.onTouchEvent fires the click, so the listener sees
         * the lifting touch.
         */
        var dx: Float = 0f
        var dy: Float = 0f

        // Bottom bar height: taller when there are button labels
        val bh = scaled(if (tl.isNotEmpty() || tr.isNotEmpty()) 3.4f else 1.2f)
        val pd = scaled(1.5f)

        init {
            // A fixed width ww gives no side margin; otherwise the margin comes from dims.s and
            // half the gap between winw and wp1.
            val i = if (ww != null) 0 else (dims.s * 1.6f).i + (winw - wp1) / 2
            val j = scaled(0.4f)
            layoutParams = Fp(ww ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gr, i, j, i, j)
            // The bottom padding of bh keeps scrolled content clear of the label bar drawn in
            // onDraw.
            setPadding(0, pd / 2, 0, bh)
            setWillNotDraw(false)

            // Taps in the bottom bar hit the left or the right button
            setOnClickListener {
                if (tl.isEmpty() && tr.isEmpty()) return@setOnClickListener
                // Only taps inside the bottom bh strip count: with height 500 and bh 136, dy must
                // exceed 364.
                if (dy <= height - bh) return@setOnClickListener
                // While dis is set, the right half does nothing and only a non-empty left label
                // can be tapped.
                if(dis) {
                    if (dx > width / 2) return@setOnClickListener
                    if (tl.isEmpty()) return@setOnClickListener
                }
                (if (dx > width / 2 || tl.isEmpty()) ex else ec)()
                rm()
            }

            val hscroll = ScrollView(A).also {
                it.isVerticalFadingEdgeEnabled = true
                it.setFadingEdgeLength(scaled(2f))
            }

            addView(hscroll)
            val svCont = Ll(A, hscroll).also {
                // brk drops the right padding.
                it.setPadding(pd, scaled(0.3f), if(brk)0 else pd, 0)
            }

            l.forEach { svCont.addView(it) }
        }

        override fun onDraw(c: Canvas) {
            c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.3f, 0.5f, 1f, 55, colors.b, colors.e1)
            if (tl.isNotEmpty() || tr.isNotEmpty()) {
                // Both labels share a baseline 1.65 scale above the card's bottom.
                val bT = height - scale * 1.65f
                val bC = if (dis) colors.u else colors.h
                c.drawText(tl, width * 0.26f, bT, P(1, 1f, if (equal) F.m else F.r, colors.h))
                // With no left label the right label is centred; otherwise it sits at 74% of the
                // width, mirroring tl at 26%.
                c.drawText(tr, if (tl.isEmpty()) width * 0.50f else width * 0.74f, bT, P(1, 1f, F.m, bC))
            }
        }

        override fun onTouchEvent(e: MotionEvent): Boolean {
            dx = e.x
            dy = e.y
            return super.onTouchEvent(e)
        }
    }
}
