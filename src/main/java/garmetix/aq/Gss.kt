/*
 * Shows a settings panel for Play links as an overlay on A.f0. Creating a Gss registers it as
 * A.gss, hides A.su and adds a full-size frame holding the panel L, and rm detaches it and clears
 * A.gss. L binds one master Cb to u::pw and three sub-options to other properties of u, and iv
 * greys the sub-options out whenever pw is off. L stores each touch position so its click listener
 * can tell whether the tap hit the cross drawn in onDraw.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

class Gss(val A: AC) : FrameLayout(A) {
    lateinit var c0: Cb
    lateinit var ca: Cb
    lateinit var cs: Cb
    lateinit var cu: Cb
    lateinit var th: Th
    init {
        A.gss = this
        A.f0.addView(this)
        A.su.visibility = View.GONE
        layoutParams = Fp(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        clipChildren = false
        // L handles its own clicks, so only taps outside the panel reach this listener and close
        // it.
        setOnClickListener{ rm() }
        addView(L())
    }

    fun rm() {
        A.gss = null
        A.f0.removeView(this)
    }

    inner class L : LinearLayout(A) {
        init {
            orientation = VERTICAL
            setWillNotDraw(false) // so it will be drawn
            val w2 = scaled(24.2f)
            // The right margin is half the width that wp0 leaves beside the panel.
            val mx2 = (wp0-w2)/2
            layoutParams = Fp(w2, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.RIGHT, 0,
                scaled(if (vn>1) 8.7f else 16.3f), mx2)
            setPadding(scaled(0.9f),scaled(1.1f),scaled(0f),scaled(1.1f))
            // a tap on the cross in the top right corner closes the panel
            setOnClickListener {
                // The hit area is a 3.3*scale square in the top right corner, around the cross drawn
                // in onDraw.
                if (dx>width-scale*3.3f && dy<scale*3.3f) {
                    rm()
                }
            }
            Tv(A, this,
                "Links to Google Play", 1.15f, F.f, colors.h, pt = 0.5f, pb = 0.5f
            )
            val lp = Lp(l = scaled(1.5f))

            c0 = Cb(A, this,
                "Show links to Play website",
                Lp(),
                pd = 0.2f,
                v = u::pw,
                oc = {
                    iv()
                    A.da.notifyItemRangeChanged(0, rl.size)
                }
            )
            cu =Cb(A, this,
                "Use when tapping icons in result list\u2006*",
                lp,
                sc = 0.92f, pd = 0.2f, v = u::pwu
            )

            cs = Cb(A, this,
                "Set language to English\u2006*",
                lp,
                sc = 0.92f, pd = 0.2f, v = u::pwe
            )
            th = Th(A, this, """
                This allows you to see reviews written in English//even if your system is set to another language""".trimIndent(),
                0.84f, pb = 0.43f, pl = 3.4f
            )
            ca = Cb(A, this,
                "Always open in new tab\u2006*",
                lp,
                sc = 0.92f, pd = 0.2f, v = u::pwn)

            // This must run after cs, ca, cu and th are assigned, because iv reads these lateinit
            // fields.
            iv()
        }

        var dx = 0f
        var dy = 0f
        override fun onTouchEvent(event: MotionEvent) : Boolean {
            A.dm.hi()
            // The position is stored before super.onTouchEvent, which fires the click listener on
            // release, so the listener sees where the tap ended.
            dx = event.x
            dy = event.y
            return super.onTouchEvent(event)
        }

        override fun onDraw(canvas: Canvas) {
            canvas.shd(rf(0f, 0f, width.f, height.f),
                shrd,
                0.4f, 0.7f, 0.8f, 40,
                e = colors.h, edgeW = scale*0.11f)
            crss(canvas, width, scale*1.4f, scale*0.82f)
        }

        // the sub-options are only active while links to the Play website are shown
        fun iv() {
            val act = u.pw
            for (x in listOf(cs, ca, cu)) {
                x.sact(act)
                x.setTextColor(if (act) colors.t else colors.u)
                x.invalidate()
            }
            th.setTextColor(if (act) colors.t else colors.u)
        }
    }
}
