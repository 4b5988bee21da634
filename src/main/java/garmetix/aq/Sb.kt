/*
 * An EditText used as the search box. An editor action submits the query once through rq, then
 * hides the keyboard and drops focus. The act flag blocks repeat submits until focus returns or
 * the box is touched. Gaining focus hides A.su and calls A.rmvs. The back key restores the text
 * held in ts.
 */
package garmetix.aq

import android.os.Build
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

class Sb(val A: AC) : EditText(A) {
    var act = false
    var ts = ""

    init {
        hint = "Search for Apps"
        background = null
        typeface = F.r
        setTextColor(colors.t)
        setHintTextColor(colors.uu)
        highlightColor = colors.bs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) setTextCursorDrawable(R.drawable.cur)
        else TextView::class.java.getDeclaredField("mCursorDrawableRes").let { it.isAccessible = true; it.set(this, R.drawable.cur) }
        imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH
        setInputType(InputType.TYPE_CLASS_TEXT)
        setHorizontallyScrolling(false)
        maxLines = 5
        setLineSpacing(0f, 1.2f)
        // The action id and key event are ignored, so any editor action, including Enter, submits.
        setOnEditorActionListener { _, _, _ ->
            if (act) return@setOnEditorActionListener true
            act = true
            rq(A, true)
            A.imm.hideSoftInputFromWindow(A.sb.windowToken, 0)
            A.sb.clearFocus()
            true
        }
        setOnFocusChangeListener { _, b ->
            if (b) {
                A.su.visibility = View.GONE
                A.rmvs()
                act = false
            }
        }
    }

    override fun onMeasure(wms: Int, hms: Int) {
        // Layout params and padding are recomputed on every measure so they follow the current scale
        // scale.
        lp(this, MATCH_PARENT, WRAP_CONTENT, dims.s, scaled(tps), dims.s + scaled(2.4f), if (vn > 1) scaled(0.7f) else 0)
        val vp = scaled(0.7f)
        val hp = scaled(0.75f)
        setPadding(hp, vp, hp, vp + scaled(0.25f))
        // Text size is in raw pixels from scale; a scale of 40 gives 44 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 1.1f)
        super.onMeasure(wms, hms)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // On back key release, the text is reset to ts; returning false still lets the back event
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            setText(ts)
            clearFocus()
        }
        return false
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        // A is still unset when the super constructor sets the initial text
        if (ac != null) A?.l0?.invalidate()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        snh = true
        act = false
        return super.onTouchEvent(e)
    }
}
