package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

/**
 * A vertical settings panel with four rows of pixel-size options for icons, list screenshots,
 * detail screenshots and full screen screenshots. Creating it registers it as A.iss, adds it to
 * A.f0 and hides A.su. rm() clears A.iss and removes it from A.f0 again. Each option's click
 * handler writes its value into a field of u and passes false to s of the other options in its
 * row.
 */
class Iss(val A: AC) : LinearLayout(A) {
    lateinit var i1: Cb
    lateinit var i2: Cb
    lateinit var i3: Cb
    lateinit var l1: Cb
    lateinit var l2: Cb
    lateinit var l3: Cb
    lateinit var l4: Cb
    lateinit var d1: Cb
    lateinit var d2: Cb
    lateinit var d3: Cb
    lateinit var d4: Cb
    lateinit var f1: Cb
    lateinit var f2: Cb
    lateinit var f3: Cb
    lateinit var f4: Cb

    init {
        // Set before the view is attached so A.iss is non-null for as long as the panel is in
        // A.f0; rm() undoes both in the same pairing.
        A.iss = this
        A.f0.addView(this)
        A.su.visibility = View.GONE
        orientation = VERTICAL
        // A LinearLayout is a ViewGroup, which skips onDraw by default, so without this the
        // background and cross drawn in onDraw would not appear.
        setWillNotDraw(false)
        layoutParams = Fp(scaled(22.9f), -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, b = scaled(0.5f))
        setPadding(scaled(0.7f), scaled(0.9f), scaled(0f), scaled(1.1f))
        // The click handler has no coordinates of its own; it reads dx and dy, which onTouchEvent
        // stores before super dispatches the click on release. For example, with width 500 and
        // scale 20, a tap closes the panel only when x > 434 and y < 66.
        setOnClickListener {
            // a tap on the cross in the top right corner closes the panel
            if (dx > width - scale * 3.3f && dy < scale * 3.3f) {
                rm()
            }
        }
        val m = scaled(0.6f)
        val subSectionParams = Lp(t = scaled(0.15f), b = scaled(0.7f))
        Tv(A, this, "Image Resolutions", 1.15f, F.f, colors.h, pb = 0.7f, pl = 0.4f)
        Tv(A, this, "Icons:", f = F.f, pl = 0.4f)
        val iconRow = Ll(A, this, false, subSectionParams)
        // Each option starts with s true only if u.rsi already equals its value, so a stored value
        // outside 80, 128 and 192 leaves the whole row unset. On click the handler also notifies
        // both A.ad and A.da over positions 0 until rl.size, because icon size affects both.
        i1 = Cb(A, iconRow, "80px", pd = 0.2f, s = u.rsi == 80, rb = true) {
            i2.s(false)
            i3.s(false)
            u.rsi = 80
            A.ad.notifyItemRangeChanged(0, rl.size)
            A.da.notifyItemRangeChanged(0, rl.size)
        }
        i2 = Cb(A, iconRow, "128px", lp = Lp(l = m), ff = F.m, pd = 0.2f, s = u.rsi == 128, rb = true) {
            i1.s(false)
            i3.s(false)
            u.rsi = 128
            A.ad.notifyItemRangeChanged(0, rl.size)
            A.da.notifyItemRangeChanged(0, rl.size)
        }
        i3 = Cb(A, iconRow, "192px", lp = Lp(l = m), pd = 0.2f, s = u.rsi == 192, rb = true) {
            i1.s(false)
            i2.s(false)
            u.rsi = 192
            A.ad.notifyItemRangeChanged(0, rl.size)
            A.da.notifyItemRangeChanged(0, rl.size)
        }
        Tv(A, this, "List screenshots (height):", f = F.f, pl = 0.4f)
        val listRow = Ll(A, this, false, Lp(t = scaled(0.3f), b = scaled(0.5f)))
        // Like the icon row, but a list size change only notifies A.ad; A.da is not refreshed for
        // this setting.
        l1 = Cb(A, listRow, "210px", pd = 0.2f, s = u.rsl == 210, rb = true) {
            u.rsl = 210
            l2.s(false)
            l3.s(false)
            l4.s(false)
            A.ad.notifyItemRangeChanged(0, rl.size)
        }
        l2 = Cb(A, listRow, "320px", lp = Lp(l = m), ff = F.m, pd = 0.2f, s = u.rsl == 320, rb = true) {
            u.rsl = 320
            l1.s(false)
            l3.s(false)
            l4.s(false)
            A.ad.notifyItemRangeChanged(0, rl.size)
        }
        l3 = Cb(A, listRow, "480px", lp = Lp(l = m), pd = 0.2f, s = u.rsl == 480, rb = true) {
            u.rsl = 480
            l1.s(false)
            l2.s(false)
            l4.s(false)
            A.ad.notifyItemRangeChanged(0, rl.size)
        }
        l4 = Cb(A, listRow, "720px", lp = Lp(l = m), pd = 0.2f, s = u.rsl == 720, rb = true) {
            u.rsl = 720
            l1.s(false)
            l2.s(false)
            l3.s(false)
            A.ad.notifyItemRangeChanged(0, rl.size)
        }
        Tv(A, this, "Detail page screenshots (larger side):", f = F.f, pl = 0.4f)
        val detailRow = Ll(A, this, false, Lp(t = scaled(0.3f), b = scaled(0.5f)))
        // Detail sizes only notify A.da, the mirror of the list row.
        d1 = Cb(A, detailRow, "210px", pd = 0.2f, s = u.rsd == 210, rb = true) {
            u.rsd = 210
            d2.s(false)
            d3.s(false)
            d4.s(false)
            A.da.notifyItemRangeChanged(0, rl.size)
        }
        d2 = Cb(A, detailRow, "320px", lp = Lp(l = m), pd = 0.2f, s = u.rsd == 320, rb = true) {
            u.rsd = 320
            d1.s(false)
            d3.s(false)
            d4.s(false)
            A.da.notifyItemRangeChanged(0, rl.size)
        }
        d3 = Cb(A, detailRow, "480px", lp = Lp(l = m), ff = F.m, pd = 0.2f, s = u.rsd == 480, rb = true) {
            u.rsd = 480
            d1.s(false)
            d2.s(false)
            d4.s(false)
            A.da.notifyItemRangeChanged(0, rl.size)
        }
        d4 = Cb(A, detailRow, "720px", lp = Lp(l = m), pd = 0.2f, s = u.rsd == 720, rb = true) {
            u.rsd = 720
            d1.s(false)
            d2.s(false)
            d3.s(false)
            A.da.notifyItemRangeChanged(0, rl.size)
        }
        Tv(A, this, "Full screen screenshots (larger side):", f = F.f, pl = 0.4f)
        val fullRow = Ll(A, this, false, Lp(t = scaled(0.3f), b = scaled(0.5f)))
        // Full screen sizes only update u.rsf and the row's other options; no adapter is notified
        // here.
        f1 = Cb(A, fullRow, "480px", pd = 0.2f, s = u.rsf == 480, rb = true) {
            u.rsf = 480
            f2.s(false)
            f3.s(false)
            f4.s(false)
        }
        f2 = Cb(A, fullRow, "640px", lp = Lp(l = m), pd = 0.2f, s = u.rsf == 640, rb = true) {
            u.rsf = 640
            f1.s(false)
            f3.s(false)
            f4.s(false)
        }
        f3 = Cb(A, fullRow, "960px", lp = Lp(l = m), ff = F.m, pd = 0.2f, s = u.rsf == 960, rb = true) {
            u.rsf = 960
            f1.s(false)
            f2.s(false)
            f4.s(false)
        }
        f4 = Cb(A, fullRow, "1440px", lp = Lp(l = m), pd = 0.2f, s = u.rsf == 1440, rb = true) {
            u.rsf = 1440
            f1.s(false)
            f2.s(false)
            f3.s(false)
        }
    }

    /**
     * Coordinates of the most recent touch event, relative to this view, kept for the click
     * handler.
     */
    var dx = 0f
    var dy = 0f
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Runs on every touch event that reaches this view, before the coordinates are stored and
        // before normal handling.
        A.dm.hi()
        dx = e.x
        dy = e.y
        // The super call keeps default click handling, so the listener set in init still fires.
        return super.onTouchEvent(e)
    }

    fun rm() {
        A.iss = null
        A.f0.removeView(this)
    }

    /**
     * The background shape covers the full view bounds; crss is then drawn with sizes taken from
     * width and scale.
     */
    override fun onDraw(c: Canvas) {
        c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.4f, 0.7f, 0.8f, 40, e = colors.h, edgeW = scale * 0.11f)
        crss(c, width, scale * 1.4f, scale * 0.82f)
    }
}
