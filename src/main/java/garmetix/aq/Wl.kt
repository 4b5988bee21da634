/*
 * Covers the screen with a welcome overlay holding one card. The card shows a title and then
 * either the texts A.wlt and A.wlu or an instruction with a Continue line. The overlay's empty
 * click listener makes it clickable, so taps on it do not reach the views beneath. The card closes
 * the overlay only when A.wlt is empty and the tap lands below 6.5f*scale. That path also clears
 * U.intr and, when isph is null, lets the user rotate the screen.
 */
package garmetix.aq

import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.graphics.Path
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class Wl(
    val A: AC) : FrameLayout(A) {

    init {
        A.f0.addView(this)
        A.wl = this
        layoutParams = Fp(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(colors.ze)
        clipChildren = false
        clipToPadding = false
        V() // adds itself to this overlay
        setOnClickListener {}
    }

    inner class V : View(A) {
        /**
         * Same 23.5 as passed to scaled for the layout width, so the header band spans the full card.
         */
        val ww = 23.5f
        /**
         * Last touch y, stored by onTouchEvent and read by the click listener.
         */
        var yy = 0f

        init {
            this@Wl.addView(this)
            layoutParams = Fp(scaled(23.5f),
                scaled(10.2f), Gravity.TOP or
                Gravity.CENTER_HORIZONTAL,
                0, scaled(18.75f), 0, 0)
            // Only the lower part ("Continue") closes the overlay
            setOnClickListener {
                // "Continue" is drawn only when wlt is empty, below the line at 6.05f*scale, and only
                // that state can close the overlay.
                if (A.wlt.isEmpty() &&
                       yy > 6.5f*scale) {
                    A.f0.removeView(
                        this@Wl)
                    // A.wl is cleared along with the removal, so the activity no longer refers to
                    // the closed overlay.
                    A.wl = null
                    U.intr = false
                    // With isph null, U.orl is set and the orientation request returns to
                    // SCREEN_ORIENTATION_USER.
                    if (isph == null) {
                        U.orl = true
                        A.requestedOrientation =
                            ActivityInfo
                                .SCREEN_ORIENTATION_USER
                    }
                }
            }
        }

        override fun onDraw(c: Canvas) {
            // In theme 0 the title is drawn in colors.b over the colors.d header band. Otherwise it uses
            // hsl(0, 0, 100) above a line.
            val bgColor = if (U.thm == 0)
                colors.b else hsl(0, 0, 100)
            c.shd(rf(0f, 0f, width.f,
                height.f), shrd, 0.37f, 0.5f, 1f, 45,
                colors.b, colors.e1)
            // Clips the rest of the drawing to rf, rounded with the 0.37f*scale radius used for
            // the shadow.
            Path().let { path ->
                path.addRoundRect(rf, 0.37f*scale,
                    0.37f*scale, Path.Direction.CW)
                c.clipPath(path) }
            if (U.thm == 0)
                c.frect(0f, 0f, ww*scale,
                    2.75f*scale, colors.d)
            else c.hline(0f, ww*scale,
                2.85f*scale)
            // The title is centred at width/2 from three segments, the middle one drawn in
            // colors.gs with F.s.
            c.wri(width/2f,
                (if (U.thm ==
                    0) 1.4f else 1.45f)*scale, listOf(
                Wri("Welcome \u200ato \u200a",
                    bgColor, F.i, 1.33f,
                    sh = 0.02f.times(scale),
                    ls = 0.02f),
                Wri("*", colors.gs,
                    F.s, 1.33f),
                Wri("\u200aApp\u2006Finder",
                    bgColor, F.i, 1.33f,
                    sh = 0.02f.times(scale),
                    ls = 0.02f)),
                true)
            // There are three states. With both texts set, they go on two lines at 5.2 and 7.1.
            // With only wlt set, it goes on one larger line at 6.3. Otherwise, including when only
            // wlu is set, the instruction and Continue are drawn, with Continue at 8.3 inside the
            // closing zone below 6.5.
            if (A.wlt.length > 0 &&
                A.wlu.length > 0) {
                c.text(A.wlt,
                    width/2f, 5.2f*scale, colors.t,
                    F.f, a = 1)
                c.text(A.wlu,
                    width/2f, 7.1f*scale, colors.t,
                    F.r, s2, a = 1)
            } else if (A.wlt.length > 0)
                c.text(A.wlt,
                    width/2f, 6.3f*scale, colors.t,
                    F.f, 1.15f, a = 1)
            else {
                c.text(
                    "For important information and instructions,",
                    width/2f, 4.6f*scale, colors.t,
                    F.r, a = 1)
                c.wri(width/2f, 6.05f*scale,
                    psm(1f), true)
                c.text("Continue", width/2f, 8.3f*scale,
                    colors.h, F.f, a = 1)
            }
        }

        override fun onTouchEvent(e: MotionEvent): Boolean {
            yy = e.y
            return super.onTouchEvent(e)
        }
    } // V
} // Wl
