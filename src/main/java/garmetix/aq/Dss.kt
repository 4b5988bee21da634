package garmetix.aq

import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout

class Dss(val A: AC) : LinearLayout(A) {

    init {
        A.dss = this
        A.f0.addView(this)
        A.su.visibility = GONE
        orientation = VERTICAL
        // LinearLayout skips onDraw by default. Without this, the shadow and the close cross would
        // not be drawn.
        setWillNotDraw(false)
        layoutParams = Fp(S(20.2f), -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, mb = S(0.5f))
        // The lambdas below use c0, c1 and c2 before they are assigned. This works because they
        // only run on click, after all three exist.
        setPadding(S(0.7f), S(0.9f), S(0.0f), S(1.1f))
        // A tap in the top-right corner (where the cross is drawn) closes the panel
        setOnClickListener {
            if (dx > width - S * 3.3f && dy < S * 3.3f)
                rm()
        }

        val i = S(0.2f)
        Tv(A, this, "Display Options", 1.15f, F.f, C.h, bot = 0.7f, pad = 0.4f)
        Ll(A, this, false, Lp(mt = S(0.3f), mb = S(0.5f))).apply {
            Tv(A, this, "Theme:", tf = F.f, pad = 0.4f)
            c1 = Cb(A, this, "Light", Lp(ml = i), pad = 0.2f, checked = !u.ths && u.thm == 0, endDrawable = true) {
                u.ths = false
                u.thm = 0
                chgc(A)
                // Each theme box unchecks the other two, so only the chosen option stays checked.
                c0.s(false)
                c2.s(false)
            }
            c2 = Cb(A, this, "Dark", Lp(ml = i), pad = 0.2f, checked = !u.ths && u.thm == 1, endDrawable = true) {
                u.ths = false
                u.thm = 1
                chgc(A)
                c1.s(false)
                c0.s(false)
            }
            c0 = Cb(A, this, "System", Lp(ml = i), pad = 0.2f, checked = u.ths, endDrawable = true) {
                u.ths = true
                chgc(A)
                c1.s(false)
                c2.s(false)
            }
        }
        // When isph is null no orientation option is shown. Otherwise the box offers the other
        // orientation, and unchecking it locks to portrait (isph true) or sensor landscape.
        if (isph != null)
            Cb(A, this, "Allow ${if (isph!!) "landscape" else "portrait"} orientation", Lp(), pad = 0.2f, prop = u::orl) {
                val orientation = if (u.orl)
                    ActivityInfo.SCREEN_ORIENTATION_USER
                else if (isph!!)
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                else
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                A.requestedOrientation = orientation
            }
        Ll(A, this, false, Lp(mt = S(0.3f))).apply {
            Tv(A, this, "Hide:", 0.92f, F.f, mar = 0.5f, bot = 0.3f, pad = 0.4f)
            Cb(A, this, "Navigation bar", Lp(ml = S(0.2f)), ts = 0.92f, pad = 0.2f, prop = u::hin) { A.fsf() }
            Cb(A, this, "Status bar", Lp(ml = S(0.5f)), ts = 0.92f, pad = 0.2f, prop = u::his) { A.fsf() }
        }
        Tv(A, this, "Image resolutions", 1f, mar = 0.7f, bot = 0.7f, pad = 0.4f, lines = true).apply {
            // Removes this panel before Iss is created, so the two are never shown together.
            setOnClickListener {
                rm()
                Iss(A)
            }
            layoutParams = Lp(mt = S(0.4f))
        }
        Tv(A, this, "Image effects:", 0.92f, F.f, mar = 0.6f, bot = 0.15f, pad = 0.4f)
        Ll(A, this, false).apply {
            Cb(A, this, "Shadows", ts = 0.92f, pad = 0.2f, prop = u::shd) { iv() }
            Cb(A, this, "Rounded corners", Lp(ml = S(0.9f)), ts = 0.92f, pad = 0.2f, prop = u::rnd) { iv() }
        }
        Th(A, this, "Disabling these options may slightly increase scrolling \n         performance.".t, 0.84f, mar = 0.15f, pad = 0.4f)
    }

    lateinit var c0 : Cb
    lateinit var c1 : Cb
    lateinit var c2 : Cb

    fun iv() {
        // Rebinds every row of both adapters so shadow and corner changes redraw at once.
        A.ad.notifyItemRangeChanged(0, rl.size)
        A.da.notifyItemRangeChanged(0, rl.size)
    }

    fun rm() {
        A.dss = null
        A.f0.removeView(this)
    }

    var dx = 0f
    var dy = 0f
    /**
     * Touch coordinates are stored before super, because super fires the click listener, which
     * reads dx and dy.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        A.dm.hi()
        dx = e.x
        dy = e.y
        return super.onTouchEvent(e)
    }

    override fun onDraw(c: Canvas) {
        c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.4f, 0.7f, 0.8f, 40, bc = C.h, max = S * 0.11f, clip = false)
        c.crss(width, S * 1.4f, S * 0.82f)
    }
}
