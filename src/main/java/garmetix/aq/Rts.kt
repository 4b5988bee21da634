/*
 * Builds a rating-options panel that adds itself to A.f0 when constructed and removes itself in
 * rm(). If u.c is in clrs, two mutually exclusive Cb choices set u.rw and a third toggles u::rs;
 * otherwise only a notice appears. Changing a choice refreshes A.ad, A.da and A.hls.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout

class Rts(val A: AC): LinearLayout(A) {
	var dx: Float = 0f; var dy: Float = 0f
	/**
	 * These are assigned only in the clrs branch of init; in the other branch, reading them throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var cs: Cb; lateinit var cw: Cb;
	lateinit var sr: Cb; lateinit var to: Tv

	init {
		A.rts = this; A.f0.addView(this)
		A.su.visibility = GONE
		// LinearLayout skips onDraw unless willNotDraw is cleared, so without this the shadow and
		// cross would not appear.
		orientation = VERTICAL; setWillNotDraw(false)
		layoutParams = Fp(scaled(25.2f), -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, b=scaled(0.5f))
		setPadding(scaled(1.1f), scaled(0.9f), scaled(0f), scaled(1.2f))
		// a tap on the cross in the top right corner closes the view
		setOnClickListener { if (dx > width - scale * 3.3f && dy < scale * 3.3f) rm() }

		Tv(A, this, "User Rating Options",
			1.15f, F.f, colors.h, pb=0.7f, pl=0.4f)
		if (u.c in clrs) {
			Tv(A, this, "Primary rating:", 1f, F.f, pb=0.15f, pl=0.4f)
			Tv(A, this, "Used to filter and to sort. Shown large in the result list.", s3, pb=0.15f, pl=0.4f)
			// Each handler acts only when u.rw really changes, then unchecks the other box and
			// calls cp(); tapping the already selected choice does nothing.
			cs = Cb(A, this,
				"Country average (" + cnm(u.c, the=false) + ")",
				pd=0.2f, s = !u.rw, rb = true,
				oc = { _ -> if (u.rw) { u.rw = false; cw.s(false); cp() } })
			Tv(A, this, "Available for about " + clrs[u.c]?.get(1) + " apps.",
				s3, pt=-0.2f, pb=0.15f, pl=2.05f)
			Tv(A, this, "Same as shown on Google Play in " + cnm(u.c,true) + ".", s3, pb=0.1f, pl=2.05f)
			Tv(A, this, "If not available, world average is shown (grayed-out).",
				s3, pb=0.15f, pl=2.05f)
			cw = Cb(A, this,
				"World average", pd=0.2f, s = u.rw, rb = true,
				oc = { _ -> if (!u.rw) { u.rw = true; cs.s(false); cp() } })
			Tv(A, this,
				"Available for about " + clrs[u.c]?.get(0) + " apps.", s3, pt=-0.2f, pb=0.1f, pl=2.05f)
			Tv(A, this,
				"May also be more reliable for apps with few ratings.", s3, pb=0.55f, pl=2.05f)
			sr = Cb(A, this,
				"Secondary rating\u2006", pd=0.2f, v = u::rs,
				oc = { _ -> iv(); hlst = hlst(); A.hls.ini() } )
			to = Tv(A, this,
				"The other option. Shown below the primary rating.", s3, pt=-0.2f, pb=0.15f, pl=2.05f)
		} else {
			Th(A, this, ("Please note: For " + (cnm(u.c) ?: u.c) + ", only global ratings are available\n" +
				"            on Google Play. <>If a country with local ratings is selected, you have the \n" +
				"            possibility here to chose between local and global ratings.").trimIndent(),
				s1, F.i, pb=0.15f, pl=0.4f, pr=1.2f)
		}
	}
	override fun onDraw(c: Canvas) {
		c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.4f, 0.7f, 0.8f, 40, e=colors.h, edgeW=scale*0.11f)
		crss(c, width, scale*1.4f, scale*0.82f)
	}
	/**
	 * Saves each event's position before super runs, so the click listener tests where the tap
	 * ended.
	 */
	override fun onTouchEvent(e:MotionEvent): Boolean {
		A.dm.hi(); dx = e.x; dy = e.y; return super.onTouchEvent(e)
	}
	fun cp() {
		// Example: qqi() true with qq.s = 5 and qq.ra null fails all three tests, so only iv()
		// redraws rows.
		if (qqi() && (qq.ra != null || qq.s<2 || qq.s==10)) rq(A); else iv()
		hlst = hlst(); A.hls.ini()
	}
	fun iv() {
		A.ad.notifyItemRangeChanged(0, rl.size)
		A.da.notifyItemRangeChanged(0, rl.size)
	}
	/**
	 * Clears A.rts first so A no longer points at the detached panel.
	 */
	fun rm() { A.rts = null; A.f0.removeView(this) }
}
