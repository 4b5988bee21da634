/*
 * Tests the special filters panel. open resets every special filter flag to its first-run value
 * and opens the panel from the vc bar. Each test then checks a box, opens its editor with the
 * settings tap, and reads the query the app sent (qq) and the ids Ui.res returns. Every step that
 * starts a search goes through Ui.res, so the comparison waits for the reply. Each test closes its
 * editor and the panel with rm at the end.
 */
package garmetix.aq

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SpecialFiltersTest {
    /**
     * A tap 5 px from the left edge toggles the box; 5 px from the right edge opens its editor.
     */
    private fun box(c: Cb, settings: Boolean = false) = Host.tap(c, if (settings) c.width - 5f else 5f, c.height / 2f)
    private fun open(a: AC): SpecialFiltersView {
        U.sfca = false; U.sfqa = false; U.sfqi = false; U.sfq = sfq0; U.sfta.fill(false) // as a first run has them
        // Ui.reset runs a search with reset filters, so the next res compares against a fresh
        // reply.
        Ui.reset(a); Host.tap(a.vc.sf); return a.sfv!!
    }

    @Test fun compatibility() {
        val a = Ui.start().get(); val s = open(a)
        val r = Ui.res { box(s.cbc) }
        assertEquals(listOf(35, 35), qq.sfc) // this device's Android (API 35) at both ends
        assertTrue("net.orbitkit.explorer" !in r && "com.quillbyte.notes" in r)
        assertEquals("1 active", a.vc.sf.text.toString())
        box(s.cbc, settings = true)
        val c = a.sfvc!!
        Host.screen(a, "target/sf-compat.png")
        // Moving the left head to position 0 sets the lower bound to 0, which widens the result to
        // 38.
        assertEquals(38, Ui.res { Ui.drag(c.sl, c.sl.a, 0) }.size) // left end: target versions not checked
        assertEquals(listOf(0, 35), qq.sfc)
        c.rm()
        Ui.res { box(s.cbc) }
        assertEquals(listOf(null, "None active"), listOf(qq.sfc, a.vc.sf.text.toString()))
        s.rm()
    }

    @Test fun qualityCondition() {
        val a = Ui.start().get(); val s = open(a)
        box(s.cbq, settings = true)
        val e = a.sfvq!!
        e.ec.setText("downloads >")
        Host.tap(e.ta)
        assertTrue(Host.until { a.dlg.isNotEmpty() })
        // An incomplete condition is refused: an error dialog shows, and the saved condition and
        // the active flag stay as they were.
        assertTrue(Ui.said(a).startsWith("Error in filter definition"))
        assertEquals(listOf(sfq0, false), listOf(U.sfq, U.sfqa))
        e.ec.setText("downloads > 1000000")
        // A complete condition is applied with ta, and 10 apps match it.
        assertEquals(10, Ui.res { Host.tap(e.ta) }.size)
        assertEquals(listOf("downloads > 1000000", true), listOf(qq.sfq, s.cbq.s))
        // cbi inverts the condition, which gives the other 28 of the 38.
        assertEquals(28, Ui.res { Host.tap(e.cbi) }.size) // inverted: the others
        assertEquals(true, qq.sfqi); assertTrue(a.vc.sf.text.matches(Regex("1 active\\W+inv")))
        // tr asks before resetting; the dialog's right button confirms, which restores sfq0.
        Host.tap(e.tr)
        Ui.res { Ui.tap(a.dlg.last() as Dlg, right = true) }
        assertEquals(sfq0, U.sfq)
        e.rm()
        Ui.res { box(s.cbq) }
        // Unchecking the box after the editor closes drops the condition from the query.
        assertEquals(listOf(false, false, null), listOf(U.sfqa, U.sfqi, qq.sfq))
        s.rm()
    }

    @Test fun textFilters() {
        val a = Ui.start().get(); val s = open(a)
        // The first row of llt is the default text filter.
        val d = s.llt.getChildAt(0) as Cb
        val r = Ui.res { box(d) }
        assertTrue("com.lumawall.wallpapers" !in r && "com.quillbyte.notes" in r)
        // Edit the default one, then reset it.
        box(d, settings = true)
        var t = a.sfvt!!
        t.ec.requestFocus(); t.ec.setText("-notes")
        // The edited text is applied with ta before tr resets it to sft0.
        assertTrue("com.quillbyte.notes" !in Ui.res { Host.tap(t.ta) })
        Host.tap(t.tr!!)
        Ui.res { Ui.tap(a.dlg.last() as Dlg, right = true) }
        assertEquals(sft0[0], U.sft[0])
        t.rm()
        Ui.res { box(d) }
        // A new one: add, invert, delete (asking first while edits are unsaved).
        Host.tap(s.getChildAt(s.childCount - 1))
        t = a.sfvt!!
        t.ed.requestFocus(); t.ed.setText("No chess"); t.ec.requestFocus(); t.ec.setText("-chess")
        val n = Ui.res { Host.tap(t.ta) }
        // The new filter drops one app of 38 and adds a second row; the default is unchecked, so
        // one filter is active.
        assertEquals(listOf(37, false, 2, "1 active"), listOf(n.size, "com.kingscourt.chess" in n, s.llt.childCount, a.vc.sf.text.toString()))
        Host.screen(a, "target/sf-text.png")
        // Inverted, only the one app it excluded remains.
        assertEquals(listOf("com.kingscourt.chess"), Ui.res { Host.tap(t.cbi) })
        assertEquals(listOf(true), qq.sfti)
        t.ed.setText("Changed")
        // Closing with an unsaved edit asks first.
        t.rm()
        assertTrue(Ui.said(a).startsWith("Leave editor?"))
        Host.tap(t.td!!)
        // Deleting with td and confirming removes the filter, and the search returns all 38 again.
        assertEquals(38, Ui.res { Ui.tap(a.dlg.last() as Dlg, right = true) }.size)
        assertEquals(listOf(1, 1, null), listOf(U.sft.size, s.llt.childCount, a.sfvt))
        s.rm()
    }
}
