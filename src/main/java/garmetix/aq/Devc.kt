/*
 * A floating panel that lists countries with per-country counts. The user picks which count to use
 * (Address, Phone or Any) and how to sort (by count or A–Z), then taps a row to choose a country.
 * Counts come from the "rqd" request into the shared devcm map, and that map is reused for an
 * hour. genList rebuilds the rows from devcm and sets si, so the next dispatchDraw scrolls to the
 * current u.devc. The order index in devcm's lists is the chosen u.devcb.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Devc(val A: AC) : LinearLayout(A) {

    val ww = 20.3f
    /**
     * Padding on the left, right and bottom; the bottom line in onDraw is placed by the same
     * value.
     */
    val pds = scaled(1.1f)
    val lh = 2.64f
    val ll = LinearLayout(A)
    val sv = ScrollView(A)
    /**
     * While true, onDraw shows the loading text; genList clears it.
     */
    var loa = true
    lateinit var devcl: List<String>
    var cba : Cb
    var cbp : Cb
    var cbx : Cb
    var cbsn : Cb
    var cbsa : Cb
    /**
     * Coordinates of the latest touch, kept by onTouchEvent because the click listener gets no
     * position.
     */
    var dx = 0f
    var dy = 0f
    /**
     * Set by genList so dispatchDraw scrolls once to the selected row.
     */
    var si = false

    init {
        A.devc = this
        A.f0.addView(this)
        A.su.visibility = GONE

        orientation = VERTICAL
        // ViewGroups skip onDraw by default; this enables the frame, cross and loading text.
        setWillNotDraw(false)

        layoutParams = Fp(
            scaled(ww), -1,
            Gravity.LEFT,
            if (vn > 1) scaled(1.0f) else (wp0 - scaled(ww)) / 2,
            scaled(
                if (py || vn < 2) 6.7f
                else 0.5f
            ),
            0,
            scaled(1.0f)
        )

        setPadding(pds, scaled(0.9f), pds, pds)

        // A tap in the top-right corner (the cross) closes the panel
        setOnClickListener {
            if (dx > width - scale * 3.3f && dy < scale * 3.3f) {
                rm()
            }
        }

        Tv(A, this, "Developer country",
            s = 1.15f, f = F.f, c = colors.h, pb = 0.4f
        )

        val lo1 = Ll(A, this, false)
        Tv(A, lo1, "As per: ", s = 1.0f, f = F.m)

        cba = Cb(A, lo1, "Address",
            lp = Lp(r = scaled(0.4f)),
            pl = 1.8f,
            s = u.devcb == 1,
            rb = true,
            oc = {
                u.devcb = 1
                genList()
                if (u.devc != null)
                    rq(A)
            }
        )

        cbp = Cb(A, lo1, "Phone",
            lp = Lp(r = scaled(0.4f)),
            pl = 1.8f,
            s = u.devcb == 2,
            rb = true,
            oc = {
                u.devcb = 2
                genList()
                if (u.devc != null)
                    rq(A)
            }
        )

        cbx = Cb(A, lo1, "Any",
            pl = 1.8f,
            s = u.devcb == 0,
            rb = true,
            oc = {
                u.devcb = 0
                genList()
                if (u.devc != null)
                    rq(A)
            }
        )

        listOf(cba, cbp, cbx)
            .forEach {
                it.rbl = listOf(cba, cbp, cbx)
            }

        val lo2 = Ll(A, this, false)
        Tv(A, lo2, "Sort by:", s = 1.0f, f = F.m)

        cbsn = Cb(A, lo2, "Number apps",
            pl = 1.8f,
            s = u.devcs == 0,
            rb = true,
            oc = {
                u.devcs = 0
                genList()
            }
        )

        cbsa = Cb(A, lo2, "A\u200a-\u200aZ",
            lp = Lp(l = scaled(0.4f)),
            pl = 1.8f,
            s = u.devcs == 1,
            rb = true,
            oc = {
                u.devcs = 1
                genList()
            }
        )

        listOf(cbsn, cbsa).forEach {
            it.rbl = listOf(cbsn, cbsa)
        }

        Hline(A, this, pt = 0.6f)

        addView(sv)
        sv.addView(ll)
        ll.orientation = VERTICAL

        Hline(A, this, pt = 1f)

        // Cached country counts stay valid for one hour
        if (devcm != null && System.currentTimeMillis() <= devct + 60 * 60 * 1000)
            // The else branch covers a missing map and a stale map alike.
            genList()
        else
            gd()
    }

    fun genList() {
        devcl = if (u.devcs == 0) {
            // Negated counts give descending order, e.g. counts 5, 12, 3 become −5, −12, −3, so
            // the order is 12, 5, 3.
            devcm!!.keys.sortedBy { -devcm!![it]!![u.devcb] }
        } else {
            // Sorts by display name; sortedBy puts countries missing from csm first.
            devcm!!.keys.sortedBy { csm[it] }
        }
        ll.removeAllViews()
        // The "[Any]" row always comes first, which is why dispatchDraw adds one to the index.
        ll.addView(Ln(null))
        devcl.forEach { country ->
            ll.addView(Ln(country))
        }
        loa = false
        si = true
    }

    fun gd() {
        // rid is captured so a retry can tell whether another request has started since.
        val ri = rid
        fe(
            A,
            fu + "rqd",
            gs.toJson(Rqd(d = "devc")),
            { body, _ ->
                devcm = gs.fromJson(body, object : TypeToken<Map<String, List<Int>>>() {})
                devct = System.currentTimeMillis()
                genList()
                postInvalidate()
            },
            {
                // Retry after a pause unless a newer request has started meanwhile
                A.launch(Dispatchers.IO) {
                    delay(2000L)
                    withContext(Dispatchers.Main) {
                        if (ri != rid)
                            return@withContext
                        gd()
                    }
                }
            }
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (si) {
            si = false
            if (u.devc != null)
            sv.scrollTo(
                0,
                scaled(lh) * (devcl.indexOf(u.devc) + 1) + (dims.e1 / 2).i + 1
            )
        }
    }

    fun rm() {
        // A.devc is cleared so the activity no longer refers to a detached panel.
        A.devc = null
        A.f0.removeView(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        A.dm.hi()
        dx = event.x
        // Stored before super.onTouchEvent, which fires the click, so the click listener sees this
        // event's position.
        dy = event.y
        return super.onTouchEvent(event)
    }

    override fun onDraw(c: Canvas) {
        c.shd(rf(0f, 0f, width.f, height.f),
            shrd, 0.4f, 0.7f, 0.8f, 40, e = colors.h, edgeW = scale * 0.11f)
        crss(c, width, scale * 1.4f, scale * 0.82f)
        c.hline(pds.f, width - pds.f, height - pds.f - dims.es,
            c = colors.u, w = dims.e1)
        if (loa)
            c.text(
                "Loading, please wait ...",
                width / 2f,
                height / 2f,
                s = 1.2f,
                a = 1
            )
    }

    inner class Ln(val cy: String?) : View(A) {
        /**
         * Falls back to the raw key when csm has no name; the null row reads "[Any]".
         */
        val t = if (cy != null) csm[cy] ?: cy else "[Any]"
        init {
            setOnClickListener {
                // When u.f is below 3, a country row calls plm(A, 3) instead of selecting; the
                // "[Any]" row is always selectable.
                if (u.f < 3 && cy != null) {
                    plm(A, 3)
                    return@setOnClickListener
                }
                u.devc = cy
                // Redraws the rows so the highlight follows the new u.devc.
                inv(ll)
                A.vc.dc.stxt(if (cy != null) t else "Any")
                A.vc.dc.setTextColor(if (cy != null) colors.h else colors.t)
                rq(A)
            }
        }
        /**
         * Every row has the fixed height scaled(lh), which the scroll offset in dispatchDraw relies on.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), scaled(lh))

        override fun onDraw(c: Canvas) {
            c.text(
                t,
                1f * scale,
                height / 2f,
                if (cy == u.devc) colors.h else colors.t,
                if (cy == u.devc) F.m else F.r
            )
            // The count is taken at the u.devcb index, so it matches the sort basis.
            val num = if (cy != null) devcm!![cy]!![u.devcb].toString() else ""
            c.text(
                if (num.length > 3)
                    num.dropLast(3) + " " + num.takeLast(3)
                else num,
                x = 16.5f*scale,
                y = height / 2f,
                a = 2,
                f = F.r
            )
            // Separator at the bottom edge of the fixed row height.
            c.hline(0f, width.f, y = scaled(lh) - dims.es,
                w = dims.es, c = colors.e3)
        }
    }
}
