/*
 * Draws a TextView as a checkbox, or as a radio mark when rb is set, and flips its state s on
 * click. The constructor attaches it to pv, seeds s from the bound property v and calls ini to set
 * the text, the color and the click handler. onTouchEvent records dx before the click is
 * dispatched, so the handler sees where this tap landed. onMeasure and onDraw both put ss in place
 * of the shared scale while they work, then restore it.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Typeface
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import kotlin.reflect.KMutableProperty0

class Cb(
    val A: AC,
    val pv: ViewGroup?,
    var t: String,
    val lp: ViewGroup.LayoutParams? = null,
    var c: Int = colors.t,
    val ff: Typeface = F.r,
    var sc: Float = 1f,
    var pd: Float = 0.3f,
    var pl: Float = 1.95f,
    var ss: Float? = null,
    var s: Boolean = false,
    var act: Boolean? = true,
    var man: Boolean = false,
    var rb: Boolean = false,
    var rbl: List<Cb> = emptyList(),
    val v: KMutableProperty0<Boolean>? = null,
    val tm: Int? = null,
    var settings: (() -> Unit)? = null,
    var oc: (Boolean?) -> Unit = {},
) : TextView(A) {

    val p = Path()

    init {
        pv?.addView(this)
        lp?.let { layoutParams = it }
        v?.let { s = it.get() }
        setFocusable(false)
        ini()
    }

    // X of the last touch; taps near the right edge hit the settings or plan icon
    var dx = 0f

    fun ini() {
        // When tm is set and u.f is below it, a colored pnss[tm] label is appended to the title.
        // The same condition turns on the plan tap zone in the click handler.
        val locked = if (tm != null && u.f < tm)
            " \u202F ${colors.clr}${pnss[tm]}$cle \u202F \u202F\u2006"
        else ""
        text = hht(t + locked)
        setTextColor(if (act == true) c else colors.uu)
        setTypeface(ff)

        setOnClickListener {
            when {
                // This check comes first, and its 4.2*scale zone contains the 2.5*scale plan zone. So when
                // settings is set, a right-edge tap always opens settings.
                settings != null && dx > width - scale * 4.2f -> {
                    settings!!.invoke()
                    return@setOnClickListener
                }
                tm != null && u.f < tm && dx > width - scale * 2.5f -> {
                    pli(A)
                    return@setOnClickListener
                }
                rb && s -> return@setOnClickListener
                else -> {
                    val prev = s
                    // If act is true, the tap toggles s. If act is null, it toggles only from
                    // checked, so true becomes false but false stays false. If act is false or man
                    // is set, s is left unchanged. Checking this entry clears every other entry in
                    // rbl through s(false), which does not call their oc.
                    if (!man && (act == true || (act == null && s))) {
                        s = !s
                        v?.set(s)
                        rbl.filter { it != this }.forEach { it.s(false) }
                    }
                    // oc gets null when the tap did not count, judged on the state before the
                    // toggle. With act null, prev false gives null and prev true gives false.
                    oc(if (act == true || (act == null && prev)) s else null)
                }
            }
            invalidate()
        }
    }

    // Sets the state from code without calling oc, so clearing the rest of a group does not
    // cascade.
    fun s(x: Boolean) {
        s = x
        v?.set(x)
        invalidate()
    }

    fun sact(a: Boolean?) {
        act = a
        setTextColor(if (a == true) c else colors.uu)
        invalidate()
    }

    fun stxt(t: String) {
        text = hht(t)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val prev = scale
        // ss replaces scale for this measure only and is restored before super.onMeasure.
        if (ss != null) scale = ss!!
        // With sc 1 and pd 0.3, top and bottom padding are both scaled(0.6). When ff is F.f, the
        // extra 0.3 is dropped from the top only. The right padding leaves room for the settings
        // glyph.
        setPadding(
            scaled(pl * sc), scaled(sc * (pd + if (ff != F.f) 0.3f else 0f)),
            if (settings != null) scaled(sc * 3.3f) else 0, scaled((pd + 0.3f) * sc)
        )
        setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * sc)
        scale = prev
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(c: Canvas) {
        val prev = scale
        if (ss != null) scale = ss!!
        val mid = height / 2f
        val text = if (ff == F.f) mid - scale * 0.07f else scale * 0.02f + mid
        if (!rb) ch(c, scale * 0.5f * sc, text, sc * 0.95f, s, act == true)
        else chr(c, scale * 0.5f * sc, text, sc * 0.95f, s, act == true)

        if (settings != null) {
            val x = width - scale * 2.1f
            c.drawText("ö", x, mid + scale * 0.45f, P(1, 1.1f, F.sy, colors.tl))
        }
        super.onDraw(c)
        scale = prev
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dx = event.x
        return super.onTouchEvent(event)
    }
}
