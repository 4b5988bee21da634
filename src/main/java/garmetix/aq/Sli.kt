/*
 * A custom View that draws its own title, track, heads and tick labels, with no child views.
 * onDraw stores the track geometry (x0, x1, ty, q), and onTouchEvent uses it to turn a finger x
 * into a position. mv applies that position to the grabbed head within its bounds and fires om. A
 * head that lk reports as locked refuses drags and calls plm on release instead.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Titled slider over the positions 0..mx of vs, drawn at the current scale. With tw it has two heads
 * a < b (a range), otherwise the single head a (b stays at mx). With ig the end positions mean "no
 * limit", and a slider at full range is drawn grey. lb draws the tick labels ls (values of vs).
 * Heads snap to multiples of sp. om runs on every step of a drag, oc on release; set() and direct
 * assignments run neither. Only constructor parameters are read during construction, because Slu
 * overrides A.
 */
open class Sli(open val A: AC, vs: List<String>, var ls: List<String>, val lb: Boolean, val tw: Boolean, val t: String,
               p: ViewGroup?, lp: ViewGroup.LayoutParams? = null, val sz: Float = 1f, key: String? = null) : View(A) {

    // A new list keeps an upper head that sat at the end at the new end.
    var vs = vs
        set(v) { val e = b == mx; field = v; b = if (e) mx else min(b, mx); a = min(a, if (tw) max(0, b - 1) else b) }
    /**
     * An empty vs gives mx = -1 and a single item gives mx = 0; hx divides by max(1, mx) for both.
     */
    val mx get() = vs.size - 1
    var a = 0
        set(v) { field = v; invalidate() }
    /**
     * Unlike a, b has no setter, so assigning it alone does not redraw. set() assigns b first and
     * a second, so the a setter redraws once.
     */
    var b = vs.size - 1

    var vts: List<String> = emptyList() // long value texts parallel to vs
    var u0 = "" // unit before the value texts
    var ld: List<String>? = null // descriptions parallel to vs, preferred as value texts
    var sp = 1
    var ig = true
    var om: () -> Unit = {}
    var oc: () -> Unit = {}
    var dx = 0f
    var dy = 0f
    // pnss key of the plan that the lower (true) or upper head needs, 0 when free
    var lk: (Boolean) -> Int = { 0 }

    // Geometry of the last draw; touches use it, since om may change scale during a drag.
    private var x0 = 0f
    private var x1 = 0f
    private var ty = 0f
    private var q = 0f
    private var g = -1 // grabbed head: 0 = a, 1 = b
    private var k = 0 // plan needed by the grabbed head
    private var m = false // moved during this touch

    init {
        p?.addView(this)
        lp?.let { layoutParams = it }
    }

    fun set(a: Int, b: Int) {
        this.b = min(b, mx)
        this.a = max(0, min(a, this.b))
    }

    /**
     * Text order: a non-empty ld entry, else "Any" as it stands, else u0 before the vts entry
     * (only when vts matches vs in length) or before the raw value; u0 "$" and vs[i] "5" give
     * "$5".
     */
    private fun tx(i: Int) = ld?.getOrNull(i)?.ifEmpty { null }
        ?: if (vs[i] == "Any") "Any" else u0 + if (vts.size == vs.size) vts[i] else vs[i]

    private fun vt(): String {
        if (!tw) return tx(a)
        if (ig && a == 0 && b == mx) return "Any"
        // In a gap list ("" between items) the chosen items lie between the heads.
        val o = if (vs[a] == "") 1 else 0
        val l = tx(a + o)
        val h = tx(b - o)
        return if (l == h) l else "$l – $h"
    }

    private fun hx(i: Int) = x0 + (x1 - x0) * i / max(1, mx)

    override fun onMeasure(w: Int, h: Int) =
        setMeasuredDimension(MeasureSpec.getSize(w), (scale * sz * if (t == "") 3.4f else 5.5f).i)

    override fun onDraw(c: Canvas) {
        q = scale * sz
        x0 = 1.5f * q
        x1 = width - x0
        ty = q * if (t == "") 1.2f else 3.3f
        val n = !ig || a > 0 || b < mx
        if (t != "") {
            c.text(t, x0, 1.2f * q, colors.t, F.r, sz)
            c.text(vt(), x0 + P(0, sz, F.r).measureText(t) + 0.5f * q, 1.2f * q, if (n) colors.h else colors.uu, F.f, sz)
            val l = lk(true)
            if (l > 0) c.text(pnss[l]!!, x1, 1.2f * q, colors.r, F.f, 0.85f * sz, a = 2)
        }
        c.hline(x0, x1, ty, 0.13f * q, colors.e2, true)
        c.hline(hx(if (tw) a else 0), hx(if (tw) b else a), ty, 0.13f * q, if (n) colors.h else colors.e, true)
        if (lb) for (l in ls) {
            val i = vs.indexOf(l)
            if (i >= 0) c.text(l, hx(i), ty + 1.4f * q, if (if (tw) n && i in a..b else i == a) colors.h else colors.u, F.r, 0.75f * sz, a = 1)
        }
        for (h in if (tw) listOf(a, b) else listOf(a)) c.drawCircle(hx(h), ty, 0.5f * q, Pf(if (n) colors.h else colors.u))
    }

    // Moves the grabbed head towards position p within its bounds.
    private fun mv(p: Int) {
        // The upper head stays at least sp above a, and the lower head at least sp below b (or at
        // most mx with one head). With sp = 1 and a = 3, dragging b down to 2 pins it at 4.
        val n = if (g == 1) min(mx, max(a + sp, p)) else max(0, min(if (tw) b - sp else mx, p))
        if (n == if (g == 1) b else a) return
        if (g == 1) b = n else a = n
        m = true
        invalidate()
        om()
        parent?.requestDisallowInterceptTouchEvent(true)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        dx = e.x
        dy = e.y
        // Maps the finger x through the last drawn track to a multiple of sp. A finger beyond the
        // track gives a value below 0 or above mx, which mv clamps.
        val p = if (x1 > x0) ((e.x - x0) / (x1 - x0) * mx / sp).ri * sp else 0
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                m = false
                // Only touches on the track band grab a head; the rest stays for click listeners.
                g = if (e.y < ty - q) -1 else if (!tw || abs(p - a) < abs(p - b)) 0 else 1
                k = if (g >= 0) lk(g == 0) else 0
            }
            MotionEvent.ACTION_MOVE -> if (g >= 0 && k == 0) mv(p)
            // A cancel comes when the scroll view takes over; a tap without a drag moves the head.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val up = e.actionMasked == MotionEvent.ACTION_UP
                if (up && k > 0) plm(A, k) else if (up && g >= 0 && !m) mv(p)
                // oc also fires on a cancel after movement, so a drag cut short by the scroll view
                // still reports its last value.
                if (m) oc()
                g = -1
                m = false
            }
        }
        super.onTouchEvent(e)
        // Returning true claims the whole gesture, so MOVE and UP keep arriving, even for touches
        // above the track.
        return true
    }
}
