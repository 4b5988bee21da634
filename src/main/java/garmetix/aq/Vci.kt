/*
 * Shows a full-screen dimmed overlay with a centred card that explains dependent territories. The
 * card is a TextView that draws its own background and an OK label. Its onTouchEvent records the
 * touch position before the click listener reads it. A tap on the dimmed area closes the overlay,
 * and so does a tap on the card's bottom strip.
 */
package garmetix.aq

import android.graphics.Canvas
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

class Vci(val A: AC) : FrameLayout(A) {
	init {
		// Constructing a Vci attaches it to A.f0, so creating one is enough to show the note.
		A.f0.addView(this)
		layoutParams = Fp(MATCH_PARENT, MATCH_PARENT)
		setBackgroundColor(colors.zd)
		// A tap outside the card reaches this listener and closes the overlay without any other
		// effect.
		setOnClickListener { A.f0.removeView(this) }
		addView(T())
	}
	inner class T : TextView(A) {
		var dx = 0f
		var dy = 0f
		init {
			text = hht("<i>[Please note if you are in a dependent territory]</i><>\n" +
			"For some dependent territories, Google Play allows developers to set \n" +
			"app availability and prices independently. \n" +
			"You find these territories in the list.<>\n" +
			"If you are in a territory that is not in the list, \n" +
			"please choose the respective sovereign state. \n" +
			"This should give you the right data with the possible exception \n" +
			"of price variations due to different tax.")
			setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 0.92f)
			typeface = F.r
			setTextColor(colors.t)
			setLineSpacing(0f, 1.15f)
			// Fixed width, so the text wraps at scaled(23.9f) whatever the screen width.
			layoutParams = Fp(scaled(23.9f), WRAP_CONTENT, Gravity.CENTER)
			// The extra scaled(2.2f) of bottom padding keeps the text clear of the OK label drawn in
			// the bottom strip.
			setPadding(dims.ss, dims.ss, dims.ss, dims.ss + scaled(2.2f))
			// a tap on the bottom strip with the OK label closes the note
			setOnClickListener { if (dy > height - scale * 3.3f) A.f0.removeView(this@Vci) }
		}
		override fun onDraw(c: Canvas) {
			// The background and the OK label are drawn before super.onDraw, so the text is
			// painted on top of them.
			c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.3f, 0.5f, 1f, 45, colors.b, colors.e1)
			c.text("OK", width * 0.5f, height - scale * 1.8f, colors.h, F.f, a = 1)
			super.onDraw(c)
		}
		override fun onTouchEvent(event: MotionEvent): Boolean {
			// The position is stored before super.onTouchEvent, which fires the click listener on
			// release, so dy holds the release point when the listener reads it.
			dx = event.x
			dy = event.y
			return super.onTouchEvent(event)
		}
	}
}
