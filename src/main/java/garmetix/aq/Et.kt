package garmetix.aq

import android.graphics.Canvas
import android.os.Build
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

/**
 * An [EditText] sized and styled for numeric input, with the soft keyboard
 * closing and the optional [ex] action firing on an editor action.
 *
 * @param A the host activity.
 * @param p the parent layout to attach to.
 * @param ww the total width of the view.
 * @param t the initial text.
 * @param ex an action to run on an editor action.
 */
class Et(val A: AC, p: ViewGroup, ww: Int, t: String = "", ex: () -> Unit = {}): 
											EditText(A) {
	init {
		p.addView(this)
		layoutParams.width = ww
		background = null
		setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 1.1f)
		typeface = F.r
		setTextColor(colors.t)
		highlightColor = colors.bs
		// From API 29 the cursor drawable can be set directly; older versions need the reflective
		// path below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) setTextCursorDrawable(R.drawable.cur)
		else {
			// helper for API < 29:  set cursor drawable via reflection
			val resIdField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
			// The field is private in TextView, so access must be opened before writing it, or
			// set() throws.
			resIdField.isAccessible = true
			resIdField.set(this, R.drawable.cur)
		}
		imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
		inputType = InputType.TYPE_CLASS_NUMBER
		// on an editor action, hide keyboard, clear focus and call exit function
		val et = this
		// Returning true consumes the action, so the default handling does not also run after the
		// keyboard is closed and ex() is called.
		setOnEditorActionListener { v, actionId, event -> 
			et.A.imm.hideSoftInputFromWindow(et.windowToken, 0)
			et.clearFocus()
			ex()
			true
		}
		setSelectAllOnFocus(true)
		setText(t)
	}

	/**
	 * Responds to a touch gesture; note that this touch was handled by the view.
	 */
	override fun onTouchEvent(e: MotionEvent): Boolean {
		// Flags the touch as handled by a control, so F0 does not clear focus or close the
		// keyboard for it; F0 resets the flag on each ACTION_DOWN.
		snh = true
		return super.onTouchEvent(e)
	}
	
	override fun onDraw(c: Canvas) {
		// The underline sits 30% of the way from the baseline to the bottom. For example, baseline
		// 40 and height 60 give 46. It is drawn before the text so the text lies over it.
		val uy = baseline * 0.7f + height * 0.3f
		c.hline(0f, width.f, uy, dims.e)
		super.onDraw(c)
	}

	/**
	 * Responds to a key gesture; note that receipt of Back key clears focus before closing keyboard.
	 */
	override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {		
		// Returns false so the Back key still reaches the IME and closes the keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) clearFocus()
		return false
	}

	/**
	 * Assigns this view to [AC.ets] along with other editable views.
	 */
	override fun onAttachedToWindow() {
		// A.ets holds only attached boxes, so F0 can clear focus on every one.
		A.ets.add(this)
		super.onAttachedToWindow()
	}

	/**
	 * Removes this view from [AC.ets] along with other editable views.
	 */
	override fun onDetachedFromWindow() {
		A.ets.remove(this)
		super.onDetachedFromWindow()
	}
}
