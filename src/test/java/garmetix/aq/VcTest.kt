/*
 * Tests the filter panel vc. The Ui helpers start the app past its first dialogs and drag slider
 * heads to indices. res wraps any action that searches: it waits for a new qid and a count, then
 * returns al. q reads what vc.put builds without searching, so putRules checks limits directly;
 * the other tests go through real searches and a restart. reset taps the left edge of the srt bar
 * and runs at the start and end of tests, so panel settings do not carry over.
 */
package garmetix.aq

import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** Helpers of the panel tests (VcTest, FilterTest, SpecialFiltersTest). */
object Ui {
    /** The README's start, past "Keep United States" and "Continue"; drawn once, as a user sees it before touching. */
    fun start(): ActivityController<AC> {
        val c = Host.launch()
        // Then idles 1000 ms so the first dialogs and the welcome layout are in place before they
        // are tapped.
        Host.until { U.c.isNotEmpty() }
        Host.idle(1000)
        val a = c.get()
        // Each Dlg is closed with its left button; other dialog types stay.
        a.dlg.filterIsInstance<Dlg>().forEach { tap(it) }
        // The same Continue tap as in Ud.start.
        a.wl?.getChildAt(0)?.let { Host.tap(it, it.width / 2f, it.height - 5f) }
        Host.screen(a)
        return c
    }

    /** Taps the left or right button of dialog d. */
    fun tap(d: Dlg, right: Boolean = false) { Host.idle(100); d.message.let { Host.tap(it, it.width * if (right) 0.75f else 0.25f, it.height - 5f) } }

    /** The last dialog's title and text; closes every dialog. */
    fun said(a: AC) = a.dlg.filterIsInstance<Dlg>().lastOrNull()?.let { it.th + ": " + it.t }.also { a.dlg.toList().forEach { (it as? Dlg)?.rm() } } ?: ""

    /** Drags the head of s at position i to position j with a finger. */
    fun drag(s: Sli, i: Int, j: Int) {
        // q is the slider's unit size; heads sit 1.5 q in from each edge, at y = 1.2 q on an
        // untitled slider and 3.3 q below a title.
        val q = scale * s.sz; val x0 = 1.5f * q; val y = q * if (s.t == "") 1.2f else 3.3f
        // Maps position p linearly across the track: p = 0 at x0 and p = mx at width - x0.
        fun x(p: Int) = x0 + (s.width - 2 * x0) * p / s.mx
        val t = SystemClock.uptimeMillis()
        // DOWN, MOVE to the midpoint, MOVE to x(j), then UP, 20 ms apart.
        for ((k, e) in listOf(0 to x(i), 2 to (x(i) + x(j)) / 2, 2 to x(j), 1 to x(j)).withIndex())
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * k, e.first, e.second, y, 0))
        Host.idle(50)
    }

    /** Runs f, which must start a search, and returns the app ids the backend stand-in answers. */
    fun res(f: () -> Unit): List<String> {
        val q = qid
        f()
        // A search counts only once qid has risen and nr is set; "no search" names the failure.
        assertTrue("no search", Host.until { qid > q && nr >= 0 })
        return al.toList()
    }

    /** What put() makes of the panel. */
    fun q(a: AC) = Qq().also { qq = it; a.vc.put() }

    /**
     * A tap 5 px in from the left of srt is the reset filters control.
     */
    fun reset(a: AC) = res { Host.tap(a.vc.srt, 5f, a.vc.srt.height / 2f) }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VcTest {
    @Test fun panelChangesTheRequest() {
        val a = Ui.start().get(); val v = a.vc
        val all = Ui.reset(a)
        // After reset, the query covers all 38 apps the backend holds for US.
        assertEquals(38, all.size)
        val r = Ui.res { Ui.drag(v.rat, 0, v.rat.vs.indexOf("4.4")) }
        // The rating bound goes into the query in tenths: 4.4 becomes 44.
        assertEquals(44, qq.ra)
        // The range gives a non-empty proper subset of all.
        assertTrue(r.size in 1..<all.size && all.containsAll(r))
        Ui.res { Host.tap(v.pai) }
        // Paid sets a lower price bound of 0.01.
        assertEquals(0.01f, qq.pr0)
        assertTrue(Host.screen(a, "target/vc-panel.png").containsAll(listOf("User rating:", "4.4 – 5.0", "Reset filters")))
        assertEquals(all, Ui.reset(a))
        assertNull(qq.ra); assertNull(qq.pr0)
    }

    @Test fun putRules() {
        val a = Ui.start().get(); val v = a.vc
        Ui.reset(a)
        // A fresh panel puts no limits in the query.
        with(Ui.q(a)) { assertEquals(listOf(null, null, null, null, null, null), listOf(ra, ra1, pr0, pr1, es0, cat)) }
        // Lower bounds inclusive, upper exclusive, a head at an end means no limit.
        v.rat.set(v.rat.vs.indexOf("3.5"), v.rat.vs.indexOf("4.5"))
        v.rtc.set(v.rtc.vs.indexOf("10"), v.rtc.vs.indexOf("1\u2006k"))
        v.dwr.set(0, v.dwr.vs.indexOf("3\u2006M"))
        v.siz.set(v.siz.vs.indexOf("10\u2006MB"), v.siz.vs.indexOf("1\u2006GB"))
        v.upd.set(v.upd.vs.indexOf("1 w"), v.upd.vs.indexOf("1 y"))
        with(Ui.q(a)) {
            assertEquals(listOf(35, 45), listOf(ra, ra1))
            // The lower download head at 0 means no lower limit, so dwm stays null, and 3 M
            // becomes 3,000,000.
            assertEquals(listOf(10L, 1000L, null, 3_000_000L), listOf(rtc, rtc1, dwm, dwm1))
            assertEquals(listOf(10L * E2, 1000L * E2), listOf(sz0, sz1)) // kmg reads MB and GB in binary units
            // 1 w and 1 y become 7 and 365 days.
            assertEquals(listOf(7, 365), listOf(upd, up1))
        }
        // Free / Paid and none / has in-app purchases exclude each other; unchecking frees the range.
        Host.tap(v.fre); with(Ui.q(a)) { assertEquals(listOf(null, 0.01f), listOf(pr0, pr1)) }
        // Checking Paid unchecks Free, and the bounds swap.
        Host.tap(v.pai); with(Ui.q(a)) { assertEquals(listOf(0.01f, null), listOf(pr0, pr1)); assertFalse(v.fre.s) }
        Host.tap(v.pai); with(Ui.q(a)) { assertEquals(listOf(null, null), listOf(pr0, pr1)) }
        Host.tap(v.ian); with(Ui.q(a)) { assertEquals(listOf(null, 0.01f), listOf(ia0, ia1)) }
        Host.tap(v.iah); with(Ui.q(a)) { assertEquals(listOf(0.01f, null), listOf(ia0, ia1)); assertFalse(v.ian.s) }
        // Age codes from the gap list of the country's system (KR: steps written in the code), both inclusive.
        U.c = "KR"; ayc(a)
        assertEquals("0,3", v.crt.vs[1])
        v.crt.set(2, v.crt.mx - 2)
        // Heads at 2 and mx - 2 give the codes 7 and 17 for KR.
        with(Ui.q(a)) { assertEquals(listOf(7, 17), listOf(es0, es1)) }
        U.c = "US"; ayc(a)
        // Back to US and a reset, so later tests start from the usual panel.
        Ui.reset(a)
    }

    @Test fun resetKeepsSpecialFilters() {
        val a = Ui.start().get(); val v = a.vc
        Ui.reset(a)
        // Turns on the compatibility special filter and updates the bar label.
        U.sfca = true; v.sf.stxt(sfvb())
        U.devc = "DE" // left by an earlier paid plan
        Host.tap(v.pai); Host.tap(v.red); Ui.drag(v.rat, 0, 10)
        Host.tap(v.ct); Host.tap(a.cat.ts.first { it.text == "Tools" })
        nws(a, 1)
        // isr is false while any panel filter is set.
        assertFalse(v.isr())
        Ui.reset(a)
        assertTrue(v.isr())
        // Reset clears the sort, category, rating, price, red and developer country.
        assertEquals(listOf(0, null, null, null, null, null), listOf(qq.s, qq.cat, qq.ra, qq.pr0, qq.red, qq.devc))
        assertEquals(listOf(allc, "Relevance", "Any"), listOf(v.ct, v.sr, v.dc).map { it.text.toString() })
        // The special filter is kept through the reset.
        assertTrue(U.sfca); assertNotNull(qq.sfc); assertEquals("1 active", v.sf.text.toString())
        U.sfca = false
    }

    @Test fun planDowngradeDropsPaidFilters() {
        val a = Ui.start().get(); val v = a.vc
        Ui.reset(a)
        // As a paid plan left them: developer country, date released, size, a sort of the Advance plan.
        U.devc = "DE"; v.rel.set(1, v.rel.mx); v.siz.set(2, 5); qqs = 8; v.rat.set(10, v.rat.mx)
        valiChg2 = true // set by valiChg after the plan ended
        Ui.res { rq(a) }
        assertFalse(valiChg2)
        // The paid-plan settings are dropped and the sort returns to 0, while the rating range
        // stays.
        assertEquals(listOf(null, null, null, 0), listOf(U.devc, qq.re0, qq.sz0, qq.s))
        assertNotNull(qq.ra)
        Ui.reset(a)
    }

    @Test fun panelSurvivesRestart() {
        Host.forget() // saved state goes to this test's preferences
        val c = Ui.start(); val v = c.get().vc
        Ui.reset(c.get())
        Host.tap(v.pai); Ui.drag(v.rat, 0, 10); Host.tap(v.ct); Host.tap(c.get().cat.ts.first { it.text == "Tools" }); nws(c.get(), 2)
        c.pause().stop().destroy()
        Host.forget(); qqs = 0; cs.clear(); qc = Qc() // the process ends
        val a = Ui.start().get(); val w = a.vc
        // The panel as read back from preferences: Paid checked, rating head at 10, sort 2 shown
        // as "Number of downloads", and category Tools.
        assertEquals(listOf(true, 10, 2, "Number of downloads", "Tools"), listOf(w.pai.s, w.rat.a, qqs, w.sr.text.toString(), w.ct.text.toString()))
        Ui.res { rq(a) }
        // Rating head 10 puts 34 in the query.
        assertEquals(listOf(0.01f, 34, 2, "Tools"), listOf(qq.pr0, qq.ra, qq.s, qq.cat))
        Ui.reset(a)
    }
}
