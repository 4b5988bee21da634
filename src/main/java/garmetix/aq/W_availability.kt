/*
 * Shows a full-screen dimmed overlay with a card that lists where entry rl[ii] is available, based
 * on the counts in dl[ii].up. A tap on the overlay outside the card, or on the card's top right
 * corner, calls rm. rm clears A.w_availability and removes the view from A.f0. The card text is
 * built once by tt when the card is created.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

class W_availability(val A: AC,
    val ii: Int) : FrameLayout(A) {

    val ll = rl[ii]!!
    /**
     * Null when dl has fewer than ii + 1 entries; tt then fails on dd!!.
     */
    var dd = if (dl.size > ii)
        dl[ii] else null
    val l0 = L0()

    init {
        A.f0.addView(this)
        A.w_availability = this
        layoutParams = Fp(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        clipChildren = false
        clipToPadding = false
        setBackgroundColor(colors.z)
        addView(l0)
        setOnClickListener { rm() }
    }

    fun rm() {
        A.w_availability = null
        A.f0.removeView(this)
    }

    inner class L0 : LinearLayout(A) {
        val ww = scaled(22.2f)
        var dx = 0f
        var dy = 0f

        init {
            orientation = VERTICAL
            setWillNotDraw(false)
            // The right margin centres the card in a width of wp1, then shifts it left by wp0 when
            // vn is 3, or when vn is 2 with csr set. For example, wp1 = 1000 and ww = 600 give a
            // margin of 200 before that shift.
            scaled(1.25f).let { m ->
                layoutParams = Fp(ww,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT or
                    Gravity.CENTER_VERTICAL, 0, m,
                    (wp1 - ww)/2 -
                    if (vn == 3 || vn == 2 &&
                        csr) wp0 else 0, m) }
            setPadding(scaled(1.5f), scaled(3.5f), scaled(1.5f),
                scaled(1.5f))
            // A tap on the cross in the top right corner closes the view
            setOnClickListener {
                // Only the 3.3f*scale square in the top right corner closes the card.
                if (dx > width - 3.3f*scale &&
                       dy < 3.3f*scale) rm() }
            Th(A, this, tt(), 0.92f)
        }

        fun tt(): String {
            dd!!.up!!.let { a ->
                val available = ArrayList<String>()
                val unavailable = ArrayList<String>()
                // The first 180 entries, as far as a and cs_ reach; each csm lookup must be non-null.
                for (i in 0 until minOf(180, a.size, cs_.size))
                    if (a[i] > 0) available.add((
                        csm[cs_[i]]!!))
                    else unavailable.add(
                        csm[cs_[i]]!!)
                // Every csnl key goes to the same list, chosen by whether any of a[176] to a[179]
                // is positive, so a needs at least 180 entries.
                for (key in csnl)
                    if (a[176] > 0 || a[177] > 0 || a[178] > 0 || a[179] > 0) available.add(
                        csm[key]!!)
                    else unavailable.add(
                        csm[key]!!)
                // The shorter list is the one named. 150 available and 30 unavailable give the
                // except form with 30 names, while a tie uses the only-in form.
                return if (unavailable.isEmpty()) "[Available everywhere]" else
                     if (available.size > unavailable.size)
                         "[Available everywhere except:] " +
                         unavailable.sorted().joinToString(", ")
                     else "[Available only in:] " +
                         available.sorted().joinToString(", ")
            }
        }

        override fun onDraw(c: Canvas) {
            c.shd(rf(0f, 0f, width.f,
                height.f), shrd, 0.3f, 0.5f, 1f, 45,
                colors.b, colors.e1)
            crss(c, width, 1.4f*scale, 0.82f*scale)
            c.text(ll.nm, 1.5f*scale, 2f*scale,
                colors.h, F.f, 1.1f)
        }

        override fun onTouchEvent(e: MotionEvent): Boolean {
            dx = e.x
            dy = e.y
            return super.onTouchEvent(e)
        }
    } // L0
} // W_availability
