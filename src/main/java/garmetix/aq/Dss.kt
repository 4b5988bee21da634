/*
 * Builds a display-options panel that attaches itself to A.f0, hides A.su and records itself as
 * A.dss until rm() reverses the attachment. Theme, orientation, bar-hiding and image-effect
 * controls each write a setting on u and then apply it, through chgc, a requested orientation,
 * A.fsf() or an adapter refresh. onTouchEvent stores each touch position, and the click listener
 * uses that position to close the panel when the tap lands on the cross that onDraw paints in the
 * top-right corner.
 */
package garmetix.aq

import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout

class Dss(val A: AC) : LinearLayout(A) {

    init {
        // rm() clears this field and removes the view that the next line adds.
        A.dss = this
        A.f0.addView(this)
        A.su.visibility = GONE
        orientation = VERTICAL
        setWillNotDraw(false)
        layoutParams = Fp(scaled(20.2f), -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, b = scaled(0.5f))
        setPadding(scaled(0.7f), scaled(0.9f), scaled(0.0f), scaled(1.1f))
        // A tap in the top-right corner (where the cross is drawn) closes the panel
        setOnClickListener {
            // dx and dy come from onTouchEvent, which runs before the click fires. For example,
            // with width 600 and scale 40, a tap closes the panel only when dx > 468 and dy < 132.
            if (dx > width - scale * 3.3f && dy < scale * 3.3f)
                rm()
        }

        val i = scaled(0.2f)
        Tv(A, this, "Display Options", 1.15f, F.f, colors.h, pb = 0.7f, pl = 0.4f)
        Ll(A, this, false, Lp(t = scaled(0.3f), b = scaled(0.5f))).apply {
            Tv(A, this, "Theme:", f = F.f, pl = 0.4f)
            // The three boxes act as one radio group: each handler writes the theme setting, calls
            // chgc, then unchecks the other two. Light starts checked only when ths is false and
            // thm is 0.
            c1 = Cb(A, this, "Light", Lp(l = i), pd = 0.2f, s = !u.ths && u.thm == 0, rb = true) {
                u.ths = false
                u.thm = 0
                chgc(A)
                c0.s(false)
                c2.s(false)
            }
            // This handler reads c0, which is assigned on a later line; that works because
            // handlers run only on a click, after init has finished.
            c2 = Cb(A, this, "Dark", Lp(l = i), pd = 0.2f, s = !u.ths && u.thm == 1, rb = true) {
                u.ths = false
                u.thm = 1
                chgc(A)
                c1.s(false)
                c0.s(false)
            }
            c0 = Cb(A, this, "System", Lp(l = i), pd = 0.2f, s = u.ths, rb = true) {
                u.ths = true
                chgc(A)
                c1.s(false)
                c2.s(false)
            }
        }
        // When isph is null the orientation row is left out; when it is true the row offers
        // landscape, otherwise portrait.
        if (isph != null)
            Cb(A, this, "Allow ${if (isph!!) "landscape" else "portrait"} orientation", Lp(), pd = 0.2f, v = u::orl) {
                // With the option on, the user's orientation is allowed; with it off, the screen
                // locks to portrait when isph is true and to sensor landscape otherwise.
                val orientation = if (u.orl)
                    ActivityInfo.SCREEN_ORIENTATION_USER
                else if (isph!!)
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                A.requestedOrientation = orientation
            }
        Ll(A, this, false, Lp(t = scaled(0.3f))).apply {
            Tv(A, this, "Hide:", 0.92f, F.f, pt = 0.5f, pb = 0.3f, pl = 0.4f)
            // Both boxes apply their change through A.fsf() after the bound setting has been
            // updated.
            Cb(A, this, "Navigation bar", Lp(l = scaled(0.2f)), sc = 0.92f, pd = 0.2f, v = u::hin) { A.fsf() }
            Cb(A, this, "Status bar", Lp(l = scaled(0.5f)), sc = 0.92f, pd = 0.2f, v = u::his) { A.fsf() }
        }
        Tv(A, this, "Image resolutions", 1f, pt = 0.7f, pb = 0.7f, pl = 0.4f, u = true).apply {
            setOnClickListener {
                // The panel closes itself before opening Iss on the same activity.
                rm()
                Iss(this@Dss.A)
            }
            layoutParams = Lp(t = scaled(0.4f))
        }
        Tv(A, this, "Image effects:", 0.92f, F.f, pt = 0.6f, pb = 0.15f, pl = 0.4f)
        Ll(A, this, false).apply {
            // Both effects are read while items draw, so a toggle has to rebind the items through
            // iv().
            Cb(A, this, "Shadows", sc = 0.92f, pd = 0.2f, v = u::shd) { iv() }
            Cb(A, this, "Rounded corners", Lp(l = scaled(0.9f)), sc = 0.92f, pd = 0.2f, v = u::rnd) { iv() }
        }
        Th(A, this, "Disabling these options may slightly increase scrolling \n         performance.".trimIndent(), 0.84f, pt = 0.15f, pl = 0.4f)
    }

    lateinit var c0 : Cb
    lateinit var c1 : Cb
    lateinit var c2 : Cb

    fun iv() {
        // Marks rows 0 until rl.size as changed in both adapters, so every row redraws with the
        // current shd and rnd settings.
        A.ad.notifyItemRangeChanged(0, rl.size)
        A.da.notifyItemRangeChanged(0, rl.size)
    }

    fun rm() {
        A.dss = null
        A.f0.removeView(this)
    }

    var dx = 0f
    var dy = 0f
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Every touch on the panel calls A.dm.hi() before its position is recorded.
        A.dm.hi()
        dx = e.x
        dy = e.y
        return super.onTouchEvent(e)
    }

    override fun onDraw(c: Canvas) {
        c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.4f, 0.7f, 0.8f, 40, e = colors.h, edgeW = scale * 0.11f, fll = false)
        // The cross sits inside the corner square that the click listener tests.
        crss(c, width, scale * 1.4f, scale * 0.82f)
    }
}
