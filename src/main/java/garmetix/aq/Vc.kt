/*
 * Builds the filter form row by row inside la and turns its state into queries and saved settings.
 * put() copies head positions and box states into qq. sv() and ld() store and restore them in qc
 * by list index. The i* methods rebuild the step lists when options, country or plan change, and
 * report whether a narrowed range had to be reset.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View

/**
 * The filter panel of the search page. f0 overlays the scrolled panel ls (rows in la), the query
 * reference hs and the category list A.cat. Each change of a slider or box reruns the search.
 * Nothing here may use A.vc while it is being built.
 */
class Vc(val A: AC) {
    val f0 = Fc(A).apply { layoutParams = Lp(-1, -1) }
    val ls = Ssv(A).also { f0.addView(it) }
    val hs = Ts(A, hsyn, f0).apply { visibility = View.GONE }
    /**
     * la is the column inside ls. Every row, slider and the footer below are added to it in
     * declaration order, so moving a property moves its row.
     */
    val la = Ll(A, ls, nc = true)
    val lpy = Lp(-1, -2) // shared by the sliders; sz() sets its margins
    val srt = Srt(A, la)
    val ct: Bt = row("Category:", allc) {
        A.rmvs(); A.cat.visibility = View.VISIBLE; ls.visibility = View.GONE; A.cat.scrollTo(0, 0)
    }
    val sr: Bt = row("Sort by:", smp[0]!!) {
        val p = dml(A, sr)
        if (A.dm.id == "o") A.dm.hi() else A.dm.sh(p[0], p[0] + sr.width, p[1] + sr.height, "o", smm(A, false))
    }
    val rat = sl("User rating:")
    val rtc = sl("Number of ratings:")
    val dwc = sl("Number of downloads:", 0, exs(1_000_000_000L, listOf(1, 5), min = 100L, ye = true))
    val dwr = sl("Downloads / month:")
    val upd = sl("Date updated:")
    val rel = sl("Date released:", 2)
    /**
     * The setter reapplies cf, so a replacement slider gets the same search rerun and the same
     * lower-head lock.
     */
    var crt: Sli = sl("Age rating:", 1) // aycr replaces it for each country
        set(v) { field = v; cf(v, 1) }
    val pri = sl("Price:", 2)
    private val prr = Ll(A, la, false, Lp(-1, -2))
    val fre: Cb = Cb(A, prr, "Free", Lp(0, -2, wei = 1f)) { fb(pri, pai, 0, it) }
    val pai: Cb = Cb(A, prr, "Paid", Lp(0, -2, wei = 1f)) { fb(pri, fre, 1, it) }
    val red = Cb(A, prr, "On sale", Lp(0, -2, wei = 1f)) { rq(A) }
    val iap = sl("In-app price:", 2)
    private val iar = Ll(A, la, false, Lp(-1, -2))
    val ian: Cb = Cb(A, iar, "No in-app p.", Lp(0, -2, wei = 1f)) { fb(iap, iah, 0, it) }
    val iah: Cb = Cb(A, iar, "Has in-app p.", Lp(0, -2, wei = 1f)) { fb(iap, ian, 1, it) }
    val siz = sl("Download size:", 2, exs(2_000_000_000L, listOf(1, 2, 5), sz = true, min = 1_000_000L, ye = true))
    /**
     * Order matters: sv and ld store head positions by index in this list, so reordering it
     * mismatches saved settings.
     */
    val sls = mutableListOf(rat, rtc, dwc, dwr, upd, rel, siz, crt, pri, iap)
    private val cbs = listOf(fre, pai, ian, iah, red)
    val dc: Bt = row("Developer country:", U.devc?.let { csm[it] ?: it } ?: "Any") {
        if (A.devc != null) A.devc?.rm() else Devc(A)
    }
    /**
     * The row Ll that holds dc; ifi shows or hides it as a whole.
     */
    val ld = dc.parent as View
    val sf: Bt = row("Special filters:", sfvb()) {
        if (A.sfv != null) A.sfv?.rm() else SpecialFiltersView(A)
    }

    // Footer: "Filter options" opens Fss, "Save as CSV" opens Exd (Ultimate, with results only).
    val fe: View = object : View(A) {
        var fx = 0f
        init {
            la.addView(this)
            setOnClickListener {
                // fx holds the x of the last touch, recorded before the click fires, so the left
                // and right halves act as two buttons.
                if (fx < width / 2) { if (A.fss != null) A.fss?.rm() else Fss(A) }
                else if (U.f < 3) plm(A, 3) else if (nr > 0) Exd(A)
            }
        }
        override fun onMeasure(w: Int, h: Int) = setMeasuredDimension(MeasureSpec.getSize(w), scaled(3.6f))
        override fun onDraw(c: Canvas) {
            val y = scale * 1.8f
            c.text("Filter options", 0f, y, colors.t, F.i, u = true)
            c.text("Save as CSV", width - scale * 1.3f, y, if (nr > 0) colors.t else colors.uu, F.i, u = true, a = 2)
            if (U.f < 3) c.text(pnss[3]!!, width.f, y, colors.r, F.f, 0.85f, a = 2)
        }
        override fun onTouchEvent(e: MotionEvent): Boolean { fx = e.x; return super.onTouchEvent(e) }
    }

    init {
        A.cat = Cat(A)
        f0.addView(A.cat)
        // true suppresses the reset dialog while the panel is still being built.
        irat(true); irtc(true); iupd(true); irel(true); idwr(true)
        // These replace the oc that cf set; sy still reruns the search after syncing the boxes.
        pri.oc = { sy(pri, fre, pai) }
        iap.oc = { sy(iap, ian, iah) }
        if (U.devc != null) dc.setTextColor(colors.h)
        ifi(); sz()
    }

    // A row "label  [button ⌄]".
    private fun row(t: String, v: String, oc: () -> Unit): Bt {
        val r = Ll(A, la, false, Lp(-1, -2))
        Tv(A, r, t).layoutParams = Lp(0, -2, wei = 0.45f)
        return Bt(A, r, v, Lp(0, -2, wei = 0.55f), dw = true, oc = oc)
    }

    /**
     * The default list [""] gives mx 0, a placeholder until the real steps are set.
     */
    private fun sl(t: String, k: Int = 0, vs: List<String> = listOf("")) = Sli(A, vs, tk(vs), true, true, t, la, lpy).also { cf(it, k) }

    // oc reruns the search. Below the Advance plan k = 2 locks both heads, k = 1 the lower one.
    private fun cf(s: Sli, k: Int) {
        s.oc = { rq(A) }
        // With U.f below 1, k = 1 gives lk(true) = 2 and lk(false) = 0, so only the lower head is
        // locked; k = 0 never locks.
        s.lk = { lo -> if (U.f < 1 && (k == 2 || k == 1 && lo)) 2 else 0 }
    }

    // About 8 tick labels, the last value included.
    private fun tk(l: List<String>) = l.filterIndexed { i, _ -> i % ((l.size + 9) / 9) == 0 || i == l.lastIndex }

    // Day steps for the date sliders.
    private fun ds() = listOf("now") + (if (U.fex) "1 d,2 d,3 d,1 w,2 w,3 w,1 m,2 m,3 m,4 m,6 m,9 m,1 y,2 y,3 y,4 y,5 y,7 y,10 y"
        else "1 w,1 m,3 m,6 m,1 y,2 y,3 y,5 y").split(",") + "Any"

    /**
     * The final letter picks 1, 7, 30 or 365 days, so "2 w" gives 14 and "3 m" gives 90.
     */
    private fun dy(x: String) = x.substringBefore(' ').i * when (x.last()) { 'd' -> 1; 'w' -> 7; 'm' -> 30; else -> 365 }

    // Free/none (l = 0) gives [0,1], paid/has (l = 1) gives [1,mx]; unchecking gives the full range.
    private fun fb(s: Sli, o: Cb, l: Int, on: Boolean?) {
        // A null on counts as unchecked.
        if (on == true) o.s(false)
        s.set(if (on == true) l else 0, if (on == true && l == 0) 1 else s.mx)
        rq(A)
    }

    private fun sy(s: Sli, f: Cb, p: Cb) {
        // f is ticked only for exactly [0,1], and p for any range starting at 1 or above, matching
        // what fb sets.
        f.s(s.a == 0 && s.b == 1)
        p.s(s.a >= 1)
        rq(A)
    }

    // New steps l (ticks t) for s: a narrowed range is kept where both values remain, else reset.
    private fun rb(s: Sli, l: List<String>, t: List<String>?, nn: Boolean): Boolean {
        val x = s.vs[s.a]
        val y = s.vs[s.b]
        // w records whether the range was narrowed before the list changes. A slider at full range
        // stays full, because the vs setter moves b to the new end.
        val w = s.a > 0 || s.b < s.mx
        s.vs = l
        s.ls = t ?: tk(l)
        val i = l.indexOf(x)
        val j = l.indexOf(y)
        // A narrowed range survives only if both old values are in the new list and in order; "1
        // m"–"1 y" is kept when both steps remain.
        if (!w || i >= 0 && j > i) { if (w) s.set(i, j); return false }
        s.set(0, s.mx)
        if (!nn) Dlg(A, "Info", "", "OK", "The ${s.t.dropLast(1)} filter has been reset.")
        // Returns true only when a narrowed range had to be reset.
        return true
    }

    // Resets a price slider to the range its boxes allow.
    private fun rp(s: Sli, f: Cb, p: Cb): Boolean {
        val l = if (p.s) 1 else 0
        val h = if (f.s) 1 else s.mx
        // Returns whether the slider had to move, and sets it only then.
        return (s.a != l || s.b != h).also { if (it) s.set(l, h) }
    }

    fun irat(noNotci: Boolean = false): Boolean {
        val l = (if (U.fex) rngi(0, 51) else rngi(0, 30, 5) + rngi(30, 51)).map { fm1.format(it.i / 10f) }
        // The tick labels are the whole-star values, those ending in ".0".
        return rb(rat, l, l.filter { it.endsWith(".0") }, noNotci)
    }
    fun irtc(noNotci: Boolean = false) = rb(rtc, if (U.fex) exs(10_000_000L, listOf(1, 2, 3, 5), d = 1, ye = true)
        else exs(1_000_000L, listOf(1, 3), min = 10L, ye = true), null, noNotci)
    fun idwr(noNotci: Boolean = false) = rb(dwr, if (U.fex) exs(100_000_000L, listOf(1, 2, 3, 5), d = 1, ye = true)
        else exs(10_000_000L, listOf(1, 3), min = 10L, ye = true), null, noNotci)
    fun iupd(noNotci: Boolean = false) = rb(upd, ds(), null, noNotci)
    fun irel(noNotci: Boolean = false) = rb(rel, ds(), null, noNotci)
    // The price steps are rebuilt by aypr afterwards.
    fun ipri(noNotci: Boolean = false) = rp(pri, fre, pai)
    fun iiap(noNotci: Boolean = false) = rp(iap, ian, iah)

    /**
     * Both give null at the end positions, which put() passes on as no limit; o shifts which item
     * is read.
     */
    private fun <T> Sli.lo(o: Int = 0, f: (String) -> T) = if (a > 0) f(vs[a + o]) else null
    private fun <T> Sli.hi(o: Int = 0, f: (String) -> T) = if (b < mx) f(vs[b + o]) else null

    // Fills qq. Ranges: lower bound inclusive, upper bound exclusive, null = no limit.
    fun put() {
        val q = qq
        q.s = qqs // sort code
        q.cat = if (cs.isEmpty()) null else cs.joinToString(",") // category names
        q.ra = rat.lo { (it.f * 10).ri }; q.ra1 = rat.hi { (it.f * 10).ri } // stars x 10
        q.rtc = rtc.lo { kmb(it) }; q.rtc1 = rtc.hi { kmb(it) } // number of ratings
        q.ins = dwc.lo { kmb(it) }; q.ins1 = dwc.hi { kmb(it) } // downloads
        q.dwm = dwr.lo { kmb(it) }; q.dwm1 = dwr.hi { kmb(it) } // downloads per month
        q.sz0 = siz.lo { kmg(it) }; q.sz1 = siz.hi { kmg(it) } // bytes
        q.upd = upd.lo { dy(it) }; q.up1 = upd.hi { dy(it) } // days since the last update
        q.re0 = rel.lo { dy(it) }; q.re1 = rel.hi { dy(it) } // days since release
        q.pr0 = pri.lo { it.f }; q.pr1 = pri.hi { it.f } // price in local currency
        q.ia0 = iap.lo { it.f }; q.ia1 = iap.hi { it.f } // in-app price in local currency
        q.iin = U.fiaa // true: all in-app prices in range, false: some
        q.red = if (red.s) true else null // on sale
        // Age codes, both inclusive: first code of the item above a, last code of the item below b.
        q.es0 = crt.lo(1) { it.split(",").first().i }; q.es1 = crt.hi(-1) { it.split(",").last().i }
    }

    fun sv() {
        // Stores positions, not values, so they restore correctly only onto the same step lists.
        if (!qcin()) qc = Qc()
        qc.sa = sls.map { it.a }.toMutableList()
        qc.sb = sls.map { it.b }.toMutableList()
        qc.srt = qqs
        qc.bs = cbs.map { it.s }.toMutableList()
        qc.f = A.sb.ts
    }

    // Runs before ayc: crt, pri and iap still hold placeholders (mx 0), so they take the raw
    // positions, which aycr and aypr carry over to the real steps.
    fun ld() {
        if (!qcin()) return
        // An unknown saved sort code leaves qqs as it is.
        if (smp[qc.srt] != null) qqs = qc.srt
        sr.text = smp[qqs]
        sr.setTextColor(if (qqs == 0) colors.t else colors.h)
        cbs.forEachIndexed { i, x -> x.s(qc.bs.getOrElse(i) { false }) }
        // When the saved lists are shorter than sls, the extra sliders keep their heads.
        sls.forEachIndexed { i, s ->
            if (i < qc.sa.size && i < qc.sb.size) if (s.mx > 0) s.set(qc.sa[i], qc.sb[i]) else { s.a = qc.sa[i]; s.b = qc.sb[i] }
        }
        A.sb.setText(qc.f)
        A.sb.ts = qc.f
    }

    // Reset filters; special filters and filter options stay.
    fun rs() {
        sls.forEach { it.set(0, it.mx) }
        cbs.forEach { it.s(false) }
        cs.clear(); A.cat.rd(true)
        U.devc = null; dc.stxt("Any"); dc.setTextColor(colors.t)
        qqs = 0; sr.text = smp[0]; sr.setTextColor(colors.t)
        srt.invalidate(); fe.invalidate()
        rq(A)
    }

    /**
     * The sort order is not part of this test.
     */
    fun isr() = sls.all { it.a == 0 && it.b == it.mx } && cbs.none { it.s } && cs.isEmpty() && U.devc == null

    // Shows the rows the filter options and the country allow.
    fun ifi() {
        // The price rows need qb as well as their option, since without it there are no prices to
        // filter.
        for ((v, o) in listOf(crt to U.fcr, upd to U.fup, rel to U.fre, dwc to U.fdw, dwr to U.fdr, siz to U.fsz,
                pri to (U.fpr && qb), iap to (U.fia && qb), prr to qb, iar to qb, ld to U.fdc))
            v.visibility = if (o) View.VISIBLE else View.GONE
    }

    // After a plan downgrade, inside rq: drops what the plan no longer covers.
    fun valiChg2() {
        // Inside this class, valiChg2 names this method, so the package-level flag needs its full
        // name. It is cleared first.
        garmetix.aq.valiChg2 = false
        if (U.f < 1) {
            // Only crt's lower head is reset, matching the lower-head lock that its k = 1 gives
            // below U.f 1.
            rel.set(0, rel.mx); siz.set(0, siz.mx); crt.set(0, crt.b)
            rp(pri, fre, pai); rp(iap, ian, iah)
            if (U.fex) {
                U.fex = false
                // true suppresses the reset dialogs; the price steps are rebuilt by aypr only when
                // qb is set.
                irat(true); irtc(true); iupd(true); irel(true); idwr(true)
                if (qb) aypr(A)
            }
            if (srdis(qqs)) { qqs = 0; sr.text = smp[0]; sr.setTextColor(colors.t) }
            U.allc = false
        }
        if (U.f < 3) { U.devc = null; dc.stxt("Any"); dc.setTextColor(colors.t) }
    }

    // Country set: without prices (qb false) the price filters are cleared.
    fun ayc() {
        if (!qb) { pri.set(0, pri.mx); iap.set(0, iap.mx); cbs.forEach { it.s(false) } }
        ifi()
    }

    fun sz() {
        la.setPadding(dims.s, scaled(0.4f), dims.s, scaled(0.8f))
        // Negative side margins on the shared lpy let every slider reach past la's padding, so the
        // sliders, which inset their tracks from both ends, span wider than la's padded content.
        lpy.setMargins(-scaled(1.5f), scaled(0.3f), -scaled(1.5f), 0)
        // Changing the margins of an existing LayoutParams does not start a layout by itself.
        la.requestLayout()
    }
}
