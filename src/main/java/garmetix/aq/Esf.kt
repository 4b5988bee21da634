/*
 * Provides a multi-line text field with no background, a custom cursor and a rounded outline drawn
 * in onDraw. It wraps text and shows at most nine lines. The tc callback runs on edits only while
 * the field has focus. Each instance stays listed in A.ets for as long as it is attached to a
 * window, and every touch sets snh.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

class Esf(val A: AC, p: ViewGroup, t0: String, tf: Typeface = F.r, val tc: () -> Unit = {}) : EditText(A) {
    init {
        p.addView(this)
        val i = scaled(0.6f)
        setPadding(i, scaled(0.5f), i, i)
        background = null
        typeface = tf
        // The text size is given in raw pixels, exactly one scale unit.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 1)
        setTextColor(colors.t)
        highlightColor = colors.bs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            setTextCursorDrawable(R.drawable.cur)
        else {
            // Before API 29 the cursor drawable can only be set through TextView's private field
            val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            f.isAccessible = true
            f.set(this, R.drawable.cur)
        }
        // Turning off horizontal scrolling makes long text wrap onto the up to nine lines allowed
        // below.
        setHorizontallyScrolling(false)
        setMaxLines(9)
        setLineSpacing(0f, 1.1f)
        setText(t0)
    }

    fun txt() = text.toString()
    fun txtt() = text.toString().trim()

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Requiring focus keeps setText(t0) in init, and other edits made without focus, from
        // calling tc.
        if (hasFocus())
            tc()
    }

    override fun onDraw(c: Canvas) {
        // With the background cleared, this rounded rectangle is the field's outline, inset by dims.e
        // on every side.
        c.rrect(dims.e, dims.e, width - dims.e, height -  dims.e, dims.e, colors.h)
        super.onDraw(c)
    }

    override fun onTouchEvent(e: MotionEvent) : Boolean {
        snh = true
        return super.onTouchEvent(e)
    }

    override fun onAttachedToWindow() {
        // Registering here and removing in onDetachedFromWindow keeps only attached fields in
        // A.ets.
        A.ets.add(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        A.ets.remove(this)
        super.onDetachedFromWindow()
    }
}
