package garmetix.aq

import android.content.Intent
import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

/**
 * An overlay panel that assists users with saving a CSV file of app records corresponding to the
 * current search criteria.
 * 
 * @param A the host activity.
 */
class Exd(val A: AC): FrameLayout(A) {
	init {
		A.f0.addView(this)
		addView(L())
		clipChildren = false
		clipToPadding = false
		setBackgroundColor(colors.zd)
	}

	lateinit var ete: Et  // number of results
	
	/**
	 * Checks the entered number of results and, if it is valid, closes the panel and opens the
	 * system prompt for creating the CSV file.
	 */
	fun exf() {
		val desiredRows = ete.text.toString().toIntOrNull()
		// The row limit is exnm when u.f is above 3, otherwise exnu.
		val maxRows = if (u.f > 3) exnm else exnu  // maximum export rows
		val n: Int
		if (desiredRows != null && desiredRows in 1..maxRows) n = desiredRows  // valid number
		else if (desiredRows == null || desiredRows <= maxRows) {
			ete.setText(u.exn.s)
			return
		} else {
			// Over-limit input is replaced by the limit but not saved; the next Continue will
			// accept it.
			ete.setText(maxRows.s)
			return
		}
		A.f0.removeView(this)
        // Saved so the panel reopens with this count.
        u.exn = n
		val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		intent.type = "text/csv"
		val filename = ArrayList<String>()
		filename.add("AF")
		// A slash would act as a path separator in the file name. Search "a/b" over all apps gives
		// "AF a|b (Apps).csv".
		if (A.sb.ts.isNotEmpty()) filename.add(A.sb.ts.replace("/", "|"))
		if (cs == A.cat.al) filename.add("(Apps)")
		else if (cs == A.cat.gl) filename.add("(Games)")
		else if (cs.isNotEmpty()) filename.add("(" + cs.joinToString(",") + ")")
		intent.putExtra(Intent.EXTRA_TITLE, filename.joinToString(" ") + ".csv")
		A.startActivityForResult(intent, 0)  // go to file creation, prompt will appear
	}
	
	/**
	 * The export panel shown at the centre of the overlay layout.
	 */
	inner class L: LinearLayout(A) {
		var dx = 0f
		var dy = 0f

		val pp = scaled(1.3f)

		/**
		 * Captures the gesture location and passes the event on to the base class.
		 */
		override fun onTouchEvent(e: MotionEvent): Boolean {
			// Kept for the click listener, which tests whether the tap hit the close cross.
			dx = e.x
			dy = e.y
			return super.onTouchEvent(e)
		}
		
		/**
		 * Draws the panel's shaded background, its title and the close cross.
		 *
		 * @param c the canvas.
		 */
		override fun onDraw(c: Canvas) {
			c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.3f, 0.5f, 1f, 45, colors.b, colors.e1)
			c.text("Save as CSV", pp.f, scale * 2f, colors.h, F.f, 1.15f)
			crss(c, width, scale * 1.4f, scale * 0.82f)
		}
		
		init {
			orientation = VERTICAL
			layoutParams = Fp(scaled(17f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
			setPadding(pp, scaled(2.7f), pp, pp)
			// LinearLayout skips onDraw by default; the shaded background and title need it.
			setWillNotDraw(false)
			val group = this
			Tv(A, group, "For Excel, Google Sheets, etc.", f = F.i, pt = 0.9f, pb = 0.4f)
			val vl = Ll(A, group, false)
			Tv(A, vl, "Max. results to save:  ")
			ete = Et(A, vl, scaled(4f), u.exn.s) {
				val desiredRows = ete.text.toString().toIntOrNull()
				val maxRows = if (u.f > 3) exnm else exnu  // maximum export rows
				if (desiredRows != null && desiredRows in 1..maxRows) {  // valid number
					u.exn = desiredRows
				} else if (desiredRows != null && desiredRows > maxRows) {
					ete.setText(maxRows.s)
					u.exn = maxRows
				}
				else ete.setText(u.exn.s)
			}
			if (u.f < 4) {
				Tv(A, group, "Maximum with Ultimate: 2,000.", s = s3, pt = 0.3f)
				Tv(A, group, "Maximum with Professional: 20,000.", s = s3, pb = 0.8f, pt = 0.3f)
			} else {
				Tv(A, group, "Maximum: 20,000.", s = s3, pb = 0.8f, pt = 0.3f)
			}
			val paddedRowA = Ll(A, group, false, Lp(b = scaled(0.5f)))
			Tv(A, paddedRowA, "Include: ", pt = 0.3f)
            val vlB = Ll(A, paddedRowA)
			Cb(A, vlB, "Rating distribution", pd = 0f, v = u::exr)
			Cb(A, vlB, "Full description", pd = 0f, v = u::exf)
			Cb(A, vlB, "Image URLs", pd = 0f, v = u::exi)
			Tv(A, group, "Continue", 1f, F.m, colors.h, pt = 0.4f, pb = 0.3f, m = true).setOnClickListener {
				exf()
			}
			val panel = this
			setOnClickListener {
				// A tap in the top-right 3.3 scale square closes the panel without exporting.
				if (dx > panel.width - scale * 3.3f && dy < scale * 3.3f) A.f0.removeView(this@Exd)
			}
		}
	}
}
