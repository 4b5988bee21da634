/*
 * Builds an overlay panel, registered as A.sfvq and added to A.f0, for editing the special filter
 * condition stored in u.sfq, with apply, reset and invert controls. Apply sends the edited text to
 * the "tstsf" endpoint through fe, and only a true reply stores it, enables the filter and calls
 * rq(A). onTouchEvent records touch coordinates, which the click listener uses to detect taps on
 * the close cross that onDraw paints. While a check is pending, msc makes onDraw show a
 * "Checking..." label.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout

// Overlay box for editing the condition of the special filter
class Sfvq(val A: AC): LinearLayout(A) {
    /**
     * ta, tr and cbi are read inside each other's click callbacks; those callbacks run only after
     * init has assigned all of them.
     */
    val ec: Esf; var ta: Th; var tr: Th; var cbi: Cb
    init {
        A.sfvq = this
        A.f0.addView(this)
        orientation = VERTICAL
        setWillNotDraw(false)
        // The panel is centred within wp0 but never placed closer than scaled(0.2f) to the left
        // edge; its top offset depends on vn.
        layoutParams = Fp(scaled(wwsf), WRAP_CONTENT, Gravity.TOP or Gravity.LEFT, Math.max(scaled(0.2f), (wp0 - scaled(wwsf)) /2), scaled(if (vn < 2) 6.7f else 5f))
        setPadding(scaled(1.1f), scaled(0.9f), scaled(1.1f), scaled(1.2f))
        // a tap on the cross in the top right corner closes the editor
        setOnClickListener {
            // dx and dy come from onTouchEvent, which runs before this listener; the hit zone is a
            // square of 3.3 scale in the top right corner.
            if (dx > width - scale * 3.3f && dy < scale * 3.3f) rm()
        }
        Tv(A,this,"Edit Filter", 1.15f, F.f, colors.h, pb = 0.55f)
        Th(A,this,"Exclude apps with very few users and low\u2006/\u2006no rating", f = F.i, pb = 0.87f)
        ec = Esf(A, this, u.sfq, F.ms, ::tc)
        val row = Ll(A, this, false, Lp(t = scaled(0.3f), g = Gravity.CENTER_HORIZONTAL))
        ta = Th(A, row, "Apply changes", f = F.fi, c = colors.u, pt = 0.7f, pb = 0.7f, pr = 2.5f, oc = {_,_ ->
            if (ec.txt() != u.sfq && ec.txtt().length > 0)
                appl()
        })
        // Reset starts dimmed when the stored condition already equals the default u0.sfq.
        val resetColor = if(u.sfq == u0.sfq) colors.u else colors.h
        tr = Th(A, row, "Reset", f = F.fi, c = resetColor, pt = 0.7f, pb = 0.7f, pr = 2.5f, oc = {_,_ ->
            if (!(ec.txt() == u0.sfq && u.sfq == u0.sfq))
                Dlg(A, "Confirm Reset filter", "Cancel", "Reset", "Your changes will be lost.", ww = scaled(15f), ex = {
                    ec.setText(u0.sfq)
                    if (u.sfq != u0.sfq) {
                        u.sfq = u0.sfq
                        ena()
                        rq(A)
                    }
                    tr.setTextColor(colors.u); ta.setTextColor(colors.u); cbi.sact(true)
                })
        })
        cbi = Cb(A,row,"Invert filter",s = u.sfqi, man = true, oc = {b ->
            if (cbi.act!!) {
                // Unsaved text is validated first, and appl applies the inversion only after the
                // server accepts it.
                if (ec.txt() != u.sfq)
                    appl(b)
                else {
                    // The stored flag is the negation of b.
                    u.sfqi = !b!!
                    cbi.s(u.sfqi)
                    A.sfv!!.cbq.stxt(sfqd + (if (u.sfqi) " \u202f " + colors.clr+ "inv" + cle else ""))
                    A.vc.sf.stxt(sfvb())
                    ena()
                    rq(A)
                }
            }
        })
        Th(A, this, ("The purpose of this filter is to exclude apps that are probably not useful.<>\n" +
            "            The default condition requires that \n" +
            "            there was on average more than one download every 3 days since the app was released \n" +
            "            in your country, \n" +
            "            or there were more than 10 downloads within the last 30 days, \n" +
            "            or the world-average user rating or the average user rating in your country \n" +
            "            is above 3.5 stars, \n" +
            "            or the app was released within the last 30 days, \n" +
            "            or the app is not yet released (pre-register / early access) in your country.<>\n" +
            "            You may adjust the numbers in the above code and also make structural changes. \n" +
            "            The code is essentially inserted into the SQL WHERE clause, which means \n" +
            "            that e.g. the standard comparison an boolean operators can be used. \n" +
            "            In addition to the variables used in the default condition, \n" +
            "            [[days_since_update]] and [[number_ratings]] are available.<>\n" +
            "            To check which apps the filter excludes, you can activate [[Invert filter]].").trimIndent()
        , s = s2, pt = 0.5f)
    }
    /**
     * True from the start of appl until the server replies or the request fails.
     */
    var msc = false
    /**
     * When inv is null, the inversion flag is left unchanged.
     */
    fun appl(inv: Boolean? = null) {
        val s = ec.txt()
        ta.setTextColor(colors.u)
        A.msgsv(); A.msg( "Checking ..."); msc = true; invalidate()
        fe(A, fu + "tstsf", gs.toJson(Tstsf(q=s)), {reply, _ ->
            val success = gs.fromJson(reply, Boolean::class.java)
            msc = false; invalidate()
            // A false reply leaves u.sfq untouched and shows an error dialog whose OK calls
            // A.msgrs().
            if (success) {
                u.sfq = s
                if (inv != null) {
                    u.sfqi = !inv
                    cbi.s(u.sfqi)
                    A.sfv!!.cbq.stxt(sfqd + (if (u.sfqi) " \u202f " + colors.clr+ "inv" + cle else ""))
                    A.vc.sf.stxt(sfvb())
                }
                ena()
                rq(A)
            }
            else Dlg(A,"Error in filter definition", "", "OK", "Please fix and try again", ww = scaled(16f), ex = {A.msgrs()})
        }, { code ->
            msc = false; invalidate()
            Dlg(A,"Unknown error", "", "OK", "Please try again", ww = scaled(15f), ex = {A.msgrs()})
        })
    }
    /**
     * Any accepted change marks the filter active and syncs the checkbox and label.
     */
    fun ena() {
        u.sfqa = true
        A.sfv!!.cbq.s(true)
        A.vc.sf.stxt(sfvb())
    }
    /**
     * Passed to Esf as its text-change callback, so edits light up Apply and Reset and toggle the
     * invert box.
     */
    fun tc() {
        ta.setTextColor (if (ec.txtt().length > 0) colors.h else colors.u)
        cbi.sact(ec.txtt().length > 0)
        tr.setTextColor(colors.h)
    }
    private fun removeSelf() {A.sfvq = null; A.f0.removeView(this@Sfvq)}
    var dx = 0f; var dy = 0f
    fun rm() {
        if (ec.txt() != u.sfq) Dlg(A,"Leave editor?", "Cancel", "Leave", "Changes will not be saved.", ww = scaled(15f), ex = {removeSelf()})
        else removeSelf()
    }
    /**
     * Coordinates are stored before super dispatches the click, so the listener sees this event's
     * position.
     */
    override fun onTouchEvent(e: MotionEvent): Boolean {
        A.dm.hi()
        dx = e.x; dy = e.y
        return super.onTouchEvent(e)
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        // The shaded frame is painted first so the cross is drawn on top.
        c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.4f, 0.7f, 0.8f, 40, e = colors.h, edgeW = scale * 0.11f)
        crss(c, width, 1.4f * scale, scale * 0.82f)
        if (msc && vn > 1) {
            c.text("Checking...", 11.4f * scale, 1.8f * scale, colors.t, F.fi, 1.1f)
        }
    }
}
