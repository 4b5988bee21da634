/*
 * Shows a pop-up list menu with one row per Mi, each row scale*lh pixels tall. sh() stores the
 * items and anchor, sizes the view through ms(), and positions it with margins on the shared lp
 * before making it visible. The click handler turns the last touch saved by onTouchEvent into a
 * row index and a column: the pin strip on the left, the scale*xr zone on the right, or the body.
 * Each row is one of three kinds: plain text, checkbox, or a row of four link icons. Pin,
 * disabled, and "More options" taps keep the menu open, while the other actions first hide it
 * through hi().
 */
package garmetix.aq

import android.content.Intent
import android.graphics.Canvas
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

/**
 * Pop-up menu with one row per Mi. Each row is scale*lh tall, and the view stays GONE until sh().
 */
class Dm(val A: AC) : View(A) {

    /**
     * si, lh, xr, xrs and pinw are in scale units: the left inset, the row height, the right click
     * zone, the narrower zone for the three-dot mark, and the pin column.
     */
    val si = 1f
    val lh = 2.8f
    val xr = 4f
    val xrs = 3f
    val pinw = 2.8f
    var x1 = 0
    var x2 = 0
    var yy = 0
    /**
     * Width of the pin column in pixels; 0 unless sh was called with spin.
     */
    var pin = 0
    /**
     * Icon slot width, used both to space the icons in onDraw and to hit-test them in the click
     * handler.
     */
    var sx = 2.9f
    var dx = 0f
    var dy = 0f
    var id = ""
    var ht = false
    var li: List<Mi> = emptyList()
    /**
     * The same params object is assigned in init, so ms() and sh() size and place the view by
     * changing it.
     */
    val lp = FrameLayout.LayoutParams(-2, -2)

    init {
        visibility = GONE
        layoutParams = lp

        setOnClickListener {
            if (li.isEmpty()) return@setOnClickListener
            // Row under the touch point
            val index = max(0, min(li.size - 1, (dy / (scale * lh)).i))
            val mi = li[index]

            // A disabled row still reports its column to ex but leaves the menu open.
            if (mi.dis) {
                mi.ex(if (dx > width - scale * xr) 1 else 0)
                return@setOnClickListener
            }
            if (mi.t == "More options" || mi.t == "Edit options") {
                // Reopens at the same anchor with the smm list and the pin column shown; the hint
                // dialog appears only once, while u.mpin is set.
                sh(x1, x2, yy, id, smm(A, true), true)
                if (u.mpin) {
                    u.mpin = false
                    Dlg(A, "Info", "", "OK", "You can use the pin symbols on the left to show options by default.")
                }
                return@setOnClickListener
            }

            // The pin hit strip is 1.35 times pinw wide, and toggling only redraws, so the menu
            // stays open.
            if (mi.pin != null && dx < scale * pinw * 1.35f) {
                mi.pin!!.set(!mi.pin!!.get())
                invalidate()
                return@setOnClickListener
            }

            // The menu hides before any action runs.
            hi()

            if (mi.v != null) {
                // The checkbox flips before ex runs, so ex reads the new value.
                mi.v!!.set(!mi.v!!.get())
            }

            // Row of link icons: the touched icon picks the link
            if (mi.t == forl) {
                // Each icon slot is sx units wide from the left edge. With dx=300, scale=40 and
                // sx=2.9, this gives 2.59, the third link.
                val iconIndex = dx / scale / sx
                val url = when {
                    iconIndex < 1 -> "https://forum.example/thread"
                    iconIndex < 2 -> "https://social.example/maker"
                    iconIndex < 3 -> "https://community.example/maker"
                    else -> "https://posts.example/maker"
                }
                A.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return@setOnClickListener
            }

            // ex gets 1 when the tap falls in the right scale*xr zone and 0 otherwise.
            mi.ex(if (dx > width - scale * xr) 1 else 0)
        }
    }

    /**
     * With x2 > 0 the menu spans the anchor from x1 to x2 and widens by the pin column; otherwise
     * it is centred on x.
     */
    fun sh(x: Int, x2: Int, y: Int, id: String, li: List<Mi> = emptyList(), spin: Boolean = false) {
        this.li = li
        this.id = id
        this.x1 = x
        this.x2 = x2
        this.yy = y
        this.pin = if (spin) scaled(pinw) else 0

        // Must run first, because the position below reads lp.width and lp.height.
        ms()

        val xPos = x - if (x2 > 0) pin else lp.width / 2
        // Raises the menu so its bottom stays inside f0's padded area; it can go negative when the
        // menu is taller than that area.
        val yPos = min(y, A.f0.height - A.f0.paddingTop - A.f0.paddingBottom - lp.height)
        val params = lp

        // Keeps the menu dims.s from both window edges. Because max is applied last, the left limit
        // wins when the menu is wider than the window.
        params.setMargins(
            max(dims.s, min(winw - dims.s - lp.width, xPos)),
            yPos,
            0,
            0
        )

        ht = true
        A.rmvs()

        visibility = VISIBLE
        inv(A.f0)
    }

    fun hi() {
        id = ""
        visibility = GONE
    }

    // Width comes from the anchor span, or else from the widest row
    fun ms() {
        // For 3 rows with scale 40, this gives 3*40*2.8+1 = 337 px.
        lp.height = (li.size * scale * lh + 1).i

        if (x2 > 0) {
            lp.width = x2 - x1 + pin
        } else {
            P()
            var maxWidth = 0

            for (mi in li) {
                // Rows with an empty title take a fixed 9.7 units.
                val itemWidth = if (mi.t.isEmpty()) {
                    scaled(9.7f)
                } else {
                    // Extra width for the right column, matching what onDraw puts there: three
                    // dots, tr text, or a checkbox.
                    val rightPadding = scaled(when {
                        mi.tr == h3p -> xrs
                        mi.tr != null -> xr
                        mi.v != null -> 1.4f
                        else -> 0f
                    })
                    val textWidth = P.t.measureText(mi.t).i
                    val badgePadding = if (mi.tm != null) scaled(2f) else 0
                    textWidth + rightPadding + badgePadding
                }
                maxWidth = max(maxWidth, itemWidth)
            }

            // Adds the si inset on both sides.
            lp.width = maxWidth + scaled(si * 2)
        }
    }

    override fun onDraw(c: Canvas) {
        c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.3f, 0.5f, 1f, 65, colors.b, colors.e1)

        var top = 0f
        for (mi in li) {
            // Baseline at the row's middle plus 0.35 scale.
            val textY = top + (scale * lh) / 2 + scale * 0.35f

            if (mi.v == null && mi.t != forl) {
                if (!mi.cnt) {
                    // Left-aligned text moves right by the pin column; cnt rows are centred
                    // instead.
                    c.drawText(mi.t, scale * si + pin, textY, P(0, 1f, mi.f, mi.c))
                } else {
                    c.drawText(mi.t, width / 2f, textY, P(1, 1f, mi.f, mi.c))
                }
            } else if (mi.v != null && mi.t != forl) {
                val checkboxSize = 1f
                ch(c, scale * si - scale * 0.07f, textY - scale * 0.7f, checkboxSize, mi.v!!.get())
                c.drawText(mi.t, scale * si + scale * checkboxSize + 0.4f * scale, textY, P(0))
            } else {
                var iconLeft = scale * si
                val iconSize = scale * 1.1f
                val iconTop = top + scale * 0.9f

                for (i in 0 until 4) {
                    // The first icon is 8% larger and never tinted; the others are not tinted
                    // either when u.thm is 1.
                    val size = if (i == 0) iconSize * 1.08f else iconSize
                    val iconRect = rf(iconLeft, iconTop, iconLeft + size, iconTop + size)
                    val tint = if (i == 0 || u.thm == 1) null else if (i == 3) fgr2 else fgr1
                    c.drawBitmap(llb[i], null, iconRect, Pf(cf = tint))
                    iconLeft += scale * sx
                }
            }

            // The right column shows, in order of priority, a badge while u.f < tm, three dots, or
            // tr text behind a divider at the edge of the scale*xr click zone.
            if (mi.tm != null && u.f < mi.tm) {
                c.text(pnss[mi.tm]!!, width - scale * xr / 2, textY - scale * 0.28f, colors.r, F.f, a = 1)
            } else if (mi.tr == h3p) {
                val centerX = width - scale * xrs / 2
                val centerY = top + scale * lh / 2
                for (i in -1 until 2) {
                    c.drawCircle(centerX + i * scale * 0.4f, centerY, scale * 0.08f, P())
                }
            } else if (mi.tr != null) {
                c.text(mi.tr!!, width - scale * xr / 2, textY - scale * 0.22f, mi.cr, F.f, a = 1)
                c.vline(width - scale * xr, top + scale * 0.3f, top + scale * lh - scale * 0.3f, dims.es, colors.e3)
            }

            if (pin > 0 && mi.pin != null) {
                val pinRect = rf(scale * 1.3f, textY - scale * 0.9f, scale * 2.4f, textY + scale * 0.2f)
                // The pin icon is drawn only when the menu was shown with spin, and its tint
                // follows the pin state.
                c.drawBitmap(pinn, null, pinRect, Pf(cf = if (mi.pin!!.get()) ftd else fgl))
            }

            // Dividers go between rows, never above the first one.
            if (top > 0) {
                c.hline(0f, width - 0f, top, dims.es, colors.e3)
            }

            top += scale * lh
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        dx = e.x
        dy = e.y
        // Saves the coordinates before super dispatches the click that reads them.
        ht = true
        return super.onTouchEvent(e)
    }
}
