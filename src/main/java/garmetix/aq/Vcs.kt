/*
 * Shows a country picker overlay. The choice stays pending in c0 and allc until OK copies both
 * into u. LL builds one Ln row per csl entry. Tapping a row moves c0 and redraws every row. op()
 * picks between a stacked layout and a side-by-side one. On the first draw, the list scrolls to
 * the starting country.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import kotlin.math.min

class Vcs(val A: AC) : FrameLayout(A) {
	/**
	 * An empty saved country falls back to "US".
	 */
	var c0 = u.c.ifEmpty{ "US" }
	/**
	 * Computed once from the starting country, and only read for the initial scroll.
	 */
	var ci = csl.indexOf(c0)
	val l0 = L0()
	val sv = ScrollView(A)
	val ll = LL()
	/**
	 * Row height in scale units. It drives the Ln height, the list viewport size and the scroll
	 * offset.
	 */
	val lh = 2.64f
	var si = true
	/**
	 * A pending copy: u.allc only changes when OK is tapped.
	 */
	var allc = u.allc
	init {
		A.f0.addView(this)
		layoutParams = Fp(MATCH_PARENT, MATCH_PARENT)
		clipChildren = false
		clipToPadding = false
		setBackgroundColor(colors.zd)
		addView(l0)
		if (op()) {
			l0.layoutParams.width = scaled(25.45f)
			l0.orientation = LinearLayout.VERTICAL
			Th(A, l0, pa = arrayOf(0f, 0f, -1f, 1f),
				f = F.i, s = 0.975f, t = "To see the apps available to you on Google Play," +
				(if (op()) "<br>" else " ") + "and for your local prices and age-ratings,<br>" +
				"you should select the country of your Play account.")
			Hline(A, l0)
			l0.addView(sv)
			sv.addView(ll)
			sv.layoutParams = Lp(MATCH_PARENT,
				min(winh - scaled(21.6f), scaled(11 * lh - 0.2f)))
			Hline(A, l0)
			Cb(A, l0,
				"Also show apps not available in selected country",
				lp = Lp(l = scaled(-0.5f), t = scaled(0.6f), r = scaled(-0.5f)),
				sc = 0.96f,
				pl = 1.85f,
				s = allc,
				act = if (u.f >= 1) true else null,
				oc = { if (it == null) plm(A, 2) else allc = it },
			)
			Tv(A, l0, "Information on dependent territories", 0.975f, F.r, colors.li,
				arrayOf(0f, 0.4f, 0f, 0.6f), u = true).setOnClickListener { Vci(A) }
		} else {
			l0.layoutParams.width = WRAP_CONTENT
			l0.addView(sv)
			sv.addView(ll)
			// In the side-by-side layout, the viewport is 8 rows tall.
			sv.layoutParams = Lp(scaled(17f), scaled(lh * 8 - 0.15f))
			val group = Ll(A, l0, true,
				Lp(scaled(14.2f), WRAP_CONTENT, scaled(1.5f), scaled(0.65f), scaled(0.2f), 0))
			Th(A, group, f = F.i, s = 0.975f,
				t = "To see the apps available to you on Google Play," +
				(if (op()) "<br>" else " ") + "and for your local prices and age-ratings,<br>" +
				"you should select the country of your Play account.")
			Tv(A, group, "Info on dependent territories", 0.975f, F.r, colors.li,
				arrayOf(0f, 0.9f, 0f, 0.4f), u = true).setOnClickListener { Vci(A) }
			Cb(A, group,
				"Also show apps not available in selected country",
				lp = Lp(l = scaled(-0.5f), r = scaled(0f), b = scaled(0.5f)),
				sc = 0.96f,
				pl = 1.85f,
				s = allc,
				act = if (u.f >= 1) true else null,
				oc = { if (it == null) plm(A, 2) else allc = it },
			)
		}
		// A tap on the dimmed area discards the pending choice.
		setOnClickListener { A.f0.removeView(this) }
	}
	inner class L0 : LinearLayout(A) {
		var dx = 0f
		var dy = 0f
		/**
		 * The padding leaves room for the title and the button labels that onDraw paints.
		 */
		val p0 = dims.ss + scaled(if (op()) 2.05f else 1.9f)
		val p1 = scale * (if (!op()) 1.75f else 2.05f)
		init {
			setWillNotDraw(false)
			layoutParams = Fp(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)
			setPadding(dims.ss, p0, dims.ss, p0)
			// bottom strip: left half is Cancel, right half is OK
			setOnClickListener {
				// Taps below height - scale * 3.3f hit the bottom strip; the left half cancels.
				if (dy > height - scale * 3.3f) {
					A.f0.removeView(this@Vcs)
					// A tap on the right half commits only when the country or the checkbox
					// actually changed. Otherwise the dialog just closes.
					if (dx > width / 2 && (u.c != c0 || allc != u.allc)) {
						u.c = c0
						u.allc = allc
						u.cchg = true
						// ayc and rq run after u holds the new values and cchg is set.
						ayc(A)
						rq(A)
					}
				}
			}
		}
		override fun onDraw(c: Canvas) {
			c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.3f, 0.5f, 1f, 45, colors.b, colors.e1)
			// The title sits p1 below the top. Cancel and OK sit p1 above the bottom, at 0.3 and
			// 0.7 of the width, inside the halves the listener tests.
			c.text("Search\u200a-\u200aCountry", width / 2f, p1, colors.h, F.f, 1.15f, a = 1)
			c.text("Cancel", width * 0.3f, height - p1, colors.h, F.m, 1.05f, a = 1)
			c.text("OK", width * 0.7f, height - p1, colors.h, F.m, 1.05f, a = 1)
			// Only the side-by-side layout draws divider lines here; the stacked layout uses Hline
			// views.
			if (!op()) {
				c.hline(dims.ss.f, width - dims.ss.f, p0.f, dims.e1, colors.u)
				c.hline(dims.ss.f, width - dims.ss.f, height - p0.f, dims.e1, colors.u)
			}
		}
		override fun onTouchEvent(event: MotionEvent): Boolean {
			dx = event.x
			dy = event.y
			return super.onTouchEvent(event)
		}
		override fun dispatchDraw(canvas: Canvas) {
			super.dispatchDraw(canvas)
			// scroll to the selected country once, on the first draw
			if (si) {
				// Clearing si first means later draws never override the user's own scrolling.
				si = false
				// For example, with scaled(lh) = 66, ci = 3 and dims.e1 = 2, this gives 198 + 1 + 1 = 200.
				sv.scrollTo(0, scaled(lh) * ci + (dims.e1 / 2).i + 1)
			}
		}
	}
	inner class LL : LinearLayout(A) {
		init {
			orientation = LinearLayout.VERTICAL
			clipChildren = false
			clipToPadding = false
			csl.forEach {
				// it is the tapped row, which is why the cast to Ln holds.
				Ln(this, it).setOnClickListener {
					c0 = (it as Ln).cy
					// Every row compares its cy to c0 in onDraw, so redrawing all rows moves the
					// highlight off the old row and onto the new one.
					repeat(ll.childCount) { ll.getChildAt(it).invalidate() }
				}
			}
		}
	}
	inner class Ln(p: ViewGroup, val cy: String) : View(A) {
		/**
		 * csm must have an entry for every code in csl; the !! throws otherwise.
		 */
		val t = csm[cy]!!
		init {
			p.addView(this)
		}
		override fun onMeasure(wMS: Int, hMS: Int) {
			// Takes the full width offered and a fixed height of scaled(lh).
			setMeasuredDimension(MeasureSpec.getSize(wMS), scaled(lh))
		}
		override fun onDraw(c: Canvas) {
			c.text(t, width / 2f, height / 2f, if (cy == c0) colors.h else colors.t, a = 1)
			// Every row except "AF" draws a separator along its top edge.
			if (cy != "AF") c.hline(0f, width.f, 0f, dims.es, colors.e3)
			if (cy == c0) c.drawCircle(scale * 1.5f, scale * lh / 2, scale * 0.28f, Pf(colors.h))
		}
	}
	/**
	 * True when the window is taller than 41 scale units, or when py is set.
	 */
	fun op() = winh > scale * 41 || py
}
