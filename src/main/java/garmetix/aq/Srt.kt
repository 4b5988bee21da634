/*
 * Draws a single bar with "Reset filters" at the left edge, "Settings" at 0.75 of the width and
 * "Help" at 0.94. onTouchEvent records the x of ACTION_DOWN in dx and sets A.dm.ht for touches in
 * the menu zone. The click listener then runs mm(), which reads dx to choose the action: reset
 * A.vc, or open the "h" or "s" menu through A.dm. Tapping the zone of a menu that is already open
 * hides it instead.
 */
package garmetix.aq

import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

class Srt(val A: AC, p: ViewGroup) : View(A) {
    val xh = 0.94f
    var dx = 0f
    val xs = 0.75f

    init {
        p.addView(this)
        isFocusable = false
        setOnClickListener { mm() }
    }

    override fun onMeasure(w: Int, h: Int) {
        // The width comes from the parent's spec; the height is always scaled(2.8f).
        setMeasuredDimension(View.MeasureSpec.getSize(w), scaled(2.8f))
    }

    override fun onDraw(c: Canvas) {
        val y = 1.75f * scale
        c.drawText("Help", width * xh, y, P(1, 1f, F.f))
        c.drawText("Settings", width * xs, y, P(1, 1f, F.f))
        // "Reset filters" is drawn in colors.uu only when A.vc.isr() is true and qqs is 0, otherwise in
        // colors.t.
        c.drawText("Reset filters", 0f, y, P(0, 1f, F.i, if (A.vc.isr() && qqs == 0) colors.uu else colors.t))
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // dx changes only on ACTION_DOWN, so later moves in the same gesture don't shift the
        // chosen zone.
        if (e.action == MotionEvent.ACTION_DOWN) dx = e.x
        // touches right of the "Reset filters" area belong to the menus
        if (dx > width.toFloat() * (xs - ((xh - xs) / 2f))) A.dm.ht = true
        return super.onTouchEvent(e)
    }

    fun mm() {
        val barGap = 2.7f
        // Both menus open at the second value from dml(A, this) plus a scaled 2.7-unit gap.
        val yPos = dml(A, this)[1] + scaled(barGap)

        // Only taps within 5 * scale of the left edge reset; taps between there and 0.655 of the width
        // do nothing.
        if (dx < 5 * scale) {
            A.vc.rs()
            return
        }

        // With width 1000, taps past (0.75 + 0.94) / 2 = 0.845, i.e. x > 845, open Help. Taps from
        // 0.655 (x > 655) up to 845 open Settings.
        if (dx > (width * (xs + xh)) / 2) {
            // If menu "h" is already showing, the tap only hides it.
            if(A.dm.id=="h"){A.dm.hi();return}
            val x = (width * xh).i + dims.s
            A.dm.sh(x,0,yPos,"h",listOf(
                Mi(t = "User Guide") {
                    // Each Help item bumps its own U counter before acting.
                    U.mcg++
                    A.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/guide")))
                },
                Mi(t = "Search Query Reference") {
                    U.mco++
                    A.vc.hs.visibility = VISIBLE
                    A.vc.hs.scrollTo(0, 0)
                },
                Mi(t = "Play Store Page ") {
                    U.mcp++
                    gp(A, "garmetix.aq", ps = true)
                },
                Mi(t = forl) {
                },
                Mi(t = "About", f = F.m) {
                    U.mca++;Ab(A)
                }
            ))
        }
        else if (dx > (width * (xs - ((xh - xs) / 2f)))) {
            val items = mutableListOf<Mi>()

            // Removes A.rsl if present, sets A.su.S0 to the current scale and flips A.su between
            // GONE and VISIBLE.
            items += Mi(t = "Screen Zoom") {
                A.rsl?.rm()
                A.su.S0 = scale
                A.su.visibility = if (A.su.visibility == GONE) VISIBLE else GONE
            }
            items += Mi(t = "Display Options") {
                Dss(A)
            }
            items += Mi(t = "Search\u200A-\u200ACountry") {
                Vcs(A)
            }
            items += Mi("User Rating Options") {
                Rts(A)
            }

            // Plan entries appear only when U.b is set. A non-empty U.pnd shows a pending-payment
            // dialog entry instead of the upgrade entry.
            if (U.b) {
                if (U.pnd.isNotEmpty()) {
                    items += Mi(t = "Your Plan", c = colors.g, f = F.m) {
                        Dlg(A, "Your Plan", "", "OK", t = "Your payment is pending", back = true)
                    }
                }
                // no upgrade entry for a plan with f == 4 and d == "x"
                else if ((plan == null) || (plan?.f != 4 || plan?.d != "x")) {
                    items += Mi(t = if (plan != null) "Your Plan / Upgrade" else "\u2605 Upgrade", c = colors.g, f = F.f) {
                        // qryP runs before Pv only when A.qpr is true.
                        if (A.qpr) qryP(A)
                        Pv(A)
                    }
                }
            }
            // The items are built first; an open "s" menu is then hidden instead of being shown
            // again.
            if(A.dm.id=="s"){A.dm.hi();return}
            A.dm.sh((width * xs + dims.s).i, 0, yPos, "s", items)
        }
    }
}
