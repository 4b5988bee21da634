/*
 * Vi is a RecyclerView row whose click does one of two things, depending on whether the last touch
 * fell inside a rectangle near the second child of h.l1. A touch inside that rectangle calls plm
 * or Wr. A touch elsewhere switches views through A, moves A.vp to page p, sets vd and vdd, and
 * forces the whole A.rv tree to redraw. onTouchEvent must store dx and dy before the click
 * listener runs, and h must be assigned before any click. dispatchDraw colours the bottom line and
 * the background by comparing p with A.vp.currentItem.
 */
package garmetix.aq

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The only constructor takes an AC, so this view cannot be inflated from XML and the lint
 * check is suppressed.
 */
@SuppressLint("ViewConstructor")
class Vi(val A: AC) : LinearLayout(A) {
    /**
     * Position of the latest touch event in this view's coordinates; the click listener tests it
     * against the button rectangle.
     */
    var dx = 0f
    var dy = 0f
    /**
     * lateinit: a click before h is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var h: Ad.H
    /**
     * Index given to A.vp.setCurrentItem and Wr, and compared with A.vp.currentItem when drawing.
     */
    var p = 0

    init {
        setWillNotDraw(false)
        // -2 is WRAP_CONTENT for both width and height.
        layoutParams = RecyclerView.LayoutParams(-2, -2)
        orientation = VERTICAL

        clipChildren = false
        clipToPadding = false
        isFocusable = false

        setOnClickListener {
            // Sum of the left offsets of h.v, h.l1 and its child 1; for example 10 + 40 + 100
            // gives 150, so the rectangle spans 150 - 0.9 scale to 150 + 2.5 scale, at the fixed
            // height 2.7 to 6 scale.
            val btnRight = (h.v.left + h.l1.left + h.l1.getChildAt(1).left)
            val dextBtn = RectF(btnRight - scale * 0.9f, scale * 2.7f, btnRight + scale * 2.5f, scale * 6f)

            // Slightly enlarged hit area around the button
            dextBtn.inset(-0.2f * scale, -0.2f * scale)
            if (dextBtn.contains(dx, dy)) {
                // Below 3, plm shows the plan message instead of calling Wr.
                if (U.f < 3) {
                    plm(A, 3, "The local ratings lists require the [Ultimate]\u200A or [Professional]\u200A plan ")
                } else
                    Wr(A, p)
            } else {
                // When vn is 1, only cv and sw2 change; otherwise l2 is shown, hls hidden, and swr
                // runs only for vn below 3.
                if (vn != 1) {
                    A.l2.visibility = View.VISIBLE
                    A.hls.visibility = View.GONE

                    if (vn < 3)
                        A.swr()
                } else {
                    cv = 2
                    A.sw2()
                }
                if (U.rqrv == 2) U.rqrv = 3
                // false jumps straight to page p without a smooth-scroll animation.
                A.vp.setCurrentItem(p, false)
                (A.vr.findViewHolderForAdapterPosition(p) as Da.H?)?.let {
                    // The holder is null when position p is not bound in A.vr, so rs is skipped.
                    it.d.des.rs()
                }

                U.uni++

                vd = true
                vdd = true
                // Every row under A.rv is invalidated so each one redraws with the new vd state.
                inv(A.rv)
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val padding = dims.lp

        // The highlight colour applies when p is the current page or the one just before it, and
        // vd is set.
        canvas.hline(
            padding,
            width.toFloat() - padding,
            height - dims.a,
            dims.e,
            if ((p == A.vp.currentItem || p == A.vp.currentItem-1) && vd) colors.hs else colors.e3
        )

        setBackgroundColor(
            if (p == A.vp.currentItem && vd) colors.bh
            else colors.b
        )

        // Called last so the children draw over the line and background.
        super.dispatchDraw(canvas)
    }

    // Touch position is kept for the click handler
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Updated on every event, so the click (fired after ACTION_UP) sees the release position.
        dx = event.x
        dy = event.y
        return super.onTouchEvent(event)
    }
}
