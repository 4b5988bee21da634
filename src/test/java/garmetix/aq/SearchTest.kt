/*
 * Lst gathers the steps the result-list tests share: a clean first start, a search that waits for
 * its answer, reading and closing dialogs, screenshots after fade-ins, a two-finger pinch and a
 * scoped system property. SearchTest uses them to check paging to the end, queries that are
 * refused or converted, the count on demand, the images switch, the result settings and the guide
 * sheet. System properties are only set inside prop, so each one lasts for a single block.
 */
package garmetix.aq

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** Helpers of the result-list and details tests (SearchTest, DetailsTest). */
object Lst {
    /** A first run from the README's start, past "Keep United States" and the welcome card. */
    fun start(): AC {
        // Replaces U, forgets saved state, clears cs and rebuilds Fresco, so a new test does not
        // see the last one's state.
        U = UU(); Host.forget(); cs.clear(); Host.fresco()
        val a = Host.launch().get()
        // Waits for U.c to fill, then idles a further second for the start dialogs.
        Host.until { U.c.isNotEmpty() }
        Host.idle(1000)
        // Taps each Dlg at a quarter of its message width, 5 px above the bottom.
        a.dlg.filterIsInstance<Dlg>().forEach { Host.tap(it.message, it.message.width * 0.25f, it.message.height - 5f) }
        a.wl?.getChildAt(0)?.let { Host.tap(it, it.width / 2f, it.height - 5f) }
        return a
    }

    /** Back to the search page, a tap on the field, t typed, the keyboard's search action; waits for the answer. */
    fun search(a: AC, t: String) {
        // Goes back until cv is 0, so a search always starts from the same page.
        while (cv != 0) a.onBackPressed()
        val q = qid
        Host.tap(a.sb); a.sb.setText(t); a.sb.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Done when qid has moved past q and there are no results, a message starting "Query", or
        // dl holds min(12, al.size) entries: 12 for 38 results, 5 for 5.
        assertTrue("no answer", Host.until { qid > q && (nr == 0 || msg.startsWith("Query") || nr > 0 && dl.size >= minOf(12, al.size)) })
        Host.idle(300)
    }

    /** Texts of the open dialogs; closes them with the back key. */
    fun said(a: AC): String {
        // Only Dlg entries give text; other dialogs add an empty part to the join.
        val s = a.dlg.joinToString(" ") { if (it is Dlg) it.th + ": " + it.t else "" }
        // Each back press is expected to close one dialog; the loop runs until none are left.
        while (a.dlg.isNotEmpty()) a.onBackPressed()
        return s
    }

    /** The screen's texts after the image fade-ins have run (PNG in target/ when f is given). */
    fun shot(a: AC, f: String? = null): List<String> {
        // The first draw starts the fade-ins; the looper clock then moves 400 ms ahead so the
        // second draw shows them finished.
        Host.screen(a); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return Host.screen(a, f?.let { "target/$it.png" })
    }

    /** Two fingers on v moving apart from 100 to 300 px. */
    fun pinch(v: View) {
        val t = SystemClock.uptimeMillis()
        // Pointer 0 sits at the centre − d and pointer 1 at the centre + d, as (2 × it − 1) gives
        // −1 or 1; d = 50 puts them 100 px apart and d = 150 puts them 300 px apart.
        fun e(act: Int, d: Float) = MotionEvent.obtain(t, t, act, 2,
            Array(2) { MotionEvent.PointerProperties().apply { id = it } },
            Array(2) { MotionEvent.PointerCoords().apply { x = v.width / 2f + (2 * it - 1) * d; y = v.height / 2f } }, 0, 0, 1f, 1f, 0, 0, 0, 0)
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, 0, v.width / 2f - 50, v.height / 2f, 0))
        // The second pointer's index 1 is placed in the action's pointer-index bits (1 shl 8).
        v.dispatchTouchEvent(e(MotionEvent.ACTION_POINTER_DOWN or (1 shl 8), 50f))
        // Ten moves with d from 60 to 150, in steps of 10.
        for (d in 60..150 step 10) v.dispatchTouchEvent(e(MotionEvent.ACTION_MOVE, d.toFloat()))
        v.dispatchTouchEvent(e(MotionEvent.ACTION_POINTER_UP or (1 shl 8), 150f))
        // Lifts the first pointer at its last position, 150 px left of the centre.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, 1, v.width / 2f - 150, v.height / 2f, 0))
        Host.idle(100)
    }

    /**
     * The property is cleared in finally, even when f throws.
     */
    fun prop(k: String, v: String, f: () -> Unit) { System.setProperty(k, v); try { f() } finally { System.clearProperty(k) } }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchTest {
    /**
     * stub.n makes the answers arrive in pages of 20, so 38 results need two pages.
     */
    @Test fun aSearchOfTwoPagesFillsTheListToItsEnd() = Lst.prop("stub.n", "20") {
        val a = Lst.start()
        // No keywords: every app available in the US (38); the stand-in answers 20 ids per page.
        Lst.search(a, "")
        assertTrue(Host.until { al.size == 38 })
        // Only the first page is in rl, and the search page is still shown.
        assertEquals(listOf(38, 20, 0), listOf(nr, rl.size, cv))
        assertTrue(Lst.shot(a, "search-tip").containsAll(listOf("38  results", "Tap here to view the results")))
        Host.tap(a.vm)
        assertEquals(listOf(1, null), listOf(cv, a.vpt))
        Lst.said(a)
        // Scrolls 400 px at a time, idling, until both lists hold all 38 entries.
        while (rl.size < 38 || dl.size < 38) { a.rv.scrollBy(0, 400); Host.idle(50) }
        a.rv.scrollToPosition(37); Host.idle(200)
        assertTrue(Lst.shot(a, "search-end").containsAll(listOf("Ironclad Blasters", "—   END OF RESULTS   —", "38 results")))
        // The loaded rows keep the order of al.
        assertEquals(al, rl.map { it!!.an })
        a.onBackPressed()
        assertEquals(0, cv)
        // A tap 10 px into vml leaves cv at 0.
        Host.tap(a.vm); Host.tap(a.vml, 10f, a.vml.height / 2f)
        assertEquals(0, cv)
    }

    @Test fun someQueriesAreConvertedOrRefused() {
        val a = Lst.start()
        Lst.search(a, "the")
        // A query that is too general returns the message and no list.
        assertEquals(listOf("Query too unspecific, please add keywords", 0), listOf(msg, cv))
        Lst.search(a, "zzzqqq")
        assertEquals(listOf("No Results", 0, 0), listOf(msg, rl.size, cv))
        Lst.search(a, "games")
        assertEquals("Info: Your query has been converted to a category selection", Lst.said(a))
        // The category conversion empties the search field and selects every game category: 6
        // results.
        assertEquals(listOf(a.cat.gl.toSet(), 6, ""), listOf(cs, nr, a.sb.text.toString()))
        Lst.search(a, "free")
        assertEquals("Info: Your query has been converted to a filter selection", Lst.said(a))
        // the free games: all but the chess game
        assertEquals(listOf(true, false, 0, 1, 5), listOf(a.vc.fre.s, a.vc.pai.s, a.vc.pri.a, a.vc.pri.b, nr))
        assertFalse("com.kingscourt.chess" in al)
    }

    @Test fun theCountOnDemandAndTheUnabridgedRepeat() {
        val a = Lst.start()
        Lst.prop("stub.nc", "5") {
            // stub.nc makes the first answer stop at 5 results, which leaves the full count to be
            // asked for.
            Lst.search(a, "photo OR editor OR music OR puzzle OR maps")
            Lst.said(a)
            assertTrue(Lst.shot(a).containsAll(listOf("5 results", "count")))
            val v = a.vml
            Host.tap(v, v.x0 + 5, v.height / 2f)
            // The tap at x0 + 5 asks for the full count, 9.
            assertTrue(Host.until { nr == 9 })
            assertEquals(listOf("9  results", null), listOf(msg, nct))
        }
        Lst.prop("stub.v2", "2") {
            // 3 apps name "photo", only one in title, summary or tags: the scope is restricted
            Lst.search(a, "photo")
            Lst.said(a)
            assertEquals(listOf(1, true), listOf(nr, nv2))
            val v = a.vml; val q = qid
            // The first tap at 35 % of the width sends no query; only the second repeats the
            // search unabridged.
            Host.tap(v, v.width * 0.35f, v.height / 2f); Host.idle(100)
            assertEquals(q, qid)
            Host.tap(v, v.width * 0.35f, v.height / 2f)
            assertTrue(Host.until { qid > q && nr == 3 })
            assertEquals(listOf(true, false), listOf(qq.no2, nv2))
        }
    }

    @Test fun imagesOffAndTheResultDisplay() {
        val a = Lst.start()
        Lst.search(a, "photo")
        Lst.said(a); Lst.shot(a)
        val v = a.vml
        fun strip() = (a.rv.findViewHolderForAdapterPosition(0) as Ad.H).hs.visibility
        // The tap at the right edge turns images off; the first row's screenshot strip must hide.
        Host.tap(v, v.width - 5f, v.height / 2f)
        assertTrue(!U.il && Host.until { strip() == View.GONE })
        Lst.search(a, "photo")
        // With images off the search asks for no pictures and the rows carry none.
        assertEquals(listOf(false, null), listOf(qq.p, rl[0]!!.pic))
        Host.tap(v, v.width - 5f, v.height / 2f)
        assertTrue(U.il && Host.until { strip() == View.VISIBLE })
        // Two fingers moving apart enlarge the screenshot strips.
        val si = U.si
        Lst.pinch(a.rv)
        // The pinch must enlarge U.si by more than 20 %.
        assertTrue(U.si > si * 1.2f)
        // The result settings: Compact layout, the symbol legend, the link to the rating options.
        Host.tap(v, (v.x1 + v.x2) / 2 + 5, v.height / 2f)
        val r = a.rsl!!
        Host.tap(r.cc); Lst.said(a)
        assertEquals(1, U.ex)
        // Flattens a view tree depth-first, the root first.
        fun all(g: View): List<View> = listOf(g) + ((g as? android.view.ViewGroup)?.let { p -> (0 until p.childCount).flatMap { all(p.getChildAt(it)) } } ?: listOf())
        Host.tap(all(r).first { it is IV })
        val din = all(a.f0).first { it is Din }
        assertTrue(Lst.shot(a, "search-legend").containsAll(listOf("Number of ratings", "Number of downloads", "Date updated", "Date released")))
        Host.tap(din)
        assertNull(din.parent)
        Host.tap(all(r).first { (it as? android.widget.TextView)?.text == "User rating options" })
        assertNull(a.rsl); assertNotNull(a.rts)
        a.onBackPressed()
        // The guide sheet opens from the header and closes with its cross.
        Host.tap(v, v.x1, v.height / 2f)
        assertTrue(a.hls.visibility == View.VISIBLE && "Guide to the Result List" in Lst.shot(a))
        // The cross is 10 px in from the sheet's top-right corner.
        Host.tap(a.hls, a.hls.width - 10f, 10f)
        assertEquals(View.GONE, a.hls.visibility)
    }
}
