/*
 * A modal overlay that dims the whole screen and centres a shadowed box holding a scrollable
 * message, a drawn title and one or two bottom action labels. Building a Dlg adds it to A.f0 and
 * records it in A.dlg, and rm() reverses both steps. Taps on the message are routed by the
 * position stored in onTouchEvent: the bottom strip runs ec or ex, and the top-right corner closes
 * the dialog when crs is set. A tap on the dimmed backdrop only acts when tap is true.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView

class Dlg(
    val A: AC,
    var th: String,
    var tl: String,
    var tr: String,
    var t: String = "",
    var b: Int = 1,
    var ww: Int? = null,
    var sz: Float = 1f,
    var szh: Float = 1.17f,
    var back: Boolean = true,
    var tap: Boolean = false,
    var crs: Boolean = false,
    var ls: Float = 1.15f,
    var blu: Boolean = false,
    var equal: Boolean = false,
    val wm: Int? = null,
    var pdd: Boolean = false,
    var ntr: Boolean = false,
    val erm: Boolean = true,
    val arm: Boolean = true,
    val fh: Typeface = F.f,
    var ex: () -> Unit = {},
    var ec: () -> Unit = {},
) : FrameLayout(A) {

    // dialog box; draws its shadow
    inner class Fi : FrameLayout(A) {
        /**
         * The shadow style depends on blu, and each branch uses its own spread, alpha and colour
         * arguments.
         */
        override fun onDraw(c: Canvas) {
            if (!blu) c.shd(rf(0f, 0f, width.f, height.f),
                shrd, 0.3f, 0.5f, 1.0f, 55, colors.b, colors.e1)
            else c.shd(rf(0f, 0f, width.f, height.f),
                shrd, .4f, .7f, .8f, 40, 0, colors.h, scale * 0.11f)
        }
    }

    inner class TT : TextView(A) {
        var dx = 0f; var dy = 0f
        val pd = scaled(1.5f)
        // height of the bottom strip that holds the tl / tr buttons
        val pb = scaled(when { tl.isEmpty() -> 3.75f; else -> 3.9f })
        init {
            wm?.apply { minimumWidth = this }
            text = if (ntr) t else hht(t)
            // The top padding leaves room for the title drawn in onDraw, and the bottom padding pb
            // keeps the text clear of the label strip.
            setPadding(pd,
                scaled(if (t.isNotEmpty()) 1.15f * szh + 2.6f else 1.5f),
                if (ww != null && !pdd) 0 else pd, pb)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * sz)
            setLineSpacing(0f, ls)
            typeface = F.r
            setTextColor(colors.t)
            movementMethod = A.mc
            setLinkTextColor(colors.li)
            // bottom strip: left half runs ec when tl is shown, otherwise ex; top right corner is the cross
            setOnClickListener {
                // dx and dy hold the last touch position, saved before the click fires. With tl
                // shown and a width of 400, a strip tap at x=150 runs ec and one at x=250 runs ex.
                when {
                    dy > height - pb ->
                        (if (dx > width / 2 || tl.isEmpty()) ex else ec)
                            .invoke().also { if (arm) rm() }
                    crs && dx > (width - scale * 3.6f) && dy < scale * 3.6f &&
                            arm -> rm()
                }
            }
        }
        override fun onTouchEvent(e: MotionEvent): Boolean {
            // Records the touch point for the click listener and sets A.dm.ht before normal
            // handling.
            A.dm.ht = true; dx = e.x; dy = e.y
            return super.onTouchEvent(e)
        }
        override fun onDraw(c: Canvas) {
            c.drawText(
                th, pd.f, 2.6f * scale,
                P(0, szh * sz, fh, if (t.isEmpty()) colors.t else colors.h)
            )
            if (crs) crss(c, width, scale * 1.6f, scale * 0.82f)
            // Both labels share a baseline inside the pb strip. tr is centred when tl is empty;
            // otherwise they sit at 26% and 74% of the width.
            val ym = height - scale * 1.7f
            c.drawText(tl, width * 0.26f, ym,
                P(1, 1.0f, if (!equal) F.r else F.m, colors.h))
            c.drawText(tr,
                width * (if (tl.isEmpty()) 0.5f else 0.74f), ym,
                P(1, 1.0f, F.m, colors.h))
            // The message text is drawn after the title and labels.
            super.onDraw(c)
        }
    }

    val fi = Fi()
    val message = TT()

    init {
        A.f0.addView(this)
        A.dlg.add(this)
        addView(fi)
        // The ScrollView lets long messages scroll inside the box.
        ScrollView(A).apply {
            isVerticalFadingEdgeEnabled = true
            setFadingEdgeLength(scaled(2.0f))
            fi.addView(this)
            addView(message)
        }
        setBackgroundColor(when (b) {
            0    -> colors.z
            1    -> colors.zd
            else -> colors.bdd
        })
        layoutParams = Fp(MATCH_PARENT, MATCH_PARENT)
        clipChildren = false; clipToPadding = false
        // Backdrop taps run the same action choice as the strip only when erm is true, and always
        // close the dialog.
        setOnClickListener { if (tap) {
            if (erm) (if (tl.isEmpty()) ex else ec)()
            rm()
        } }
        fi.layoutParams = Fp(
            ww ?: WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER,
            if (ww != null) 0 else dims.s.times(1.6f).i +
                    (winw - wp1) / 2,
                scaled(if (py) 2.9f else 0.1f),
                if (ww != null) 0 else dims.s.times(1.6f).i +
                    (winw - wp1) / 2,
                scaled(if (py) 2.9f else 0.1f))
        // Without this, the FrameLayout skips Fi.onDraw and no shadow appears.
        fi.setWillNotDraw(false)
    }
    fun rm() { A.f0.removeView(this); A.dlg.remove(this) }
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        A.dm.ht = true
        return super.onTouchEvent(event)
    }
}
