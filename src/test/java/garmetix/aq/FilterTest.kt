/*
 * Robolectric tests of the result filters: rating range, price toggles, categories, sorting,
 * filter options with their plan locks, and developer country. Each test starts the activity and
 * resets it, then taps or drags views through Host and compares the app ids from Ui.res with fixed
 * sets. The expected sets rely on the backend data behind the tests, 38 apps when nothing narrows
 * them. Tests that change shared state put it back before they end, and the purchase test does so
 * in a finally block, so the other tests still run on the free plan.
 */
package garmetix.aq

import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FilterTest {
    /**
     * The ids the paid toggle must return; the free check below takes the full result minus this
     * list, so the two toggles must split the set between them.
     */
    private val paid = listOf("net.orbitkit.explorer", "com.glyphic.iconpack", "com.torquelog.car", "com.cirrusapps.weather",
        "com.abacuskids.math", "com.kingscourt.chess")

    @Test fun rangesAndBoxes() {
        val a = Ui.start().get(); val v = a.vc
        // The unfiltered result, kept as the base for the free-apps check.
        val all = Ui.reset(a)
        // The end index is found by the label "4.4" in v.rat.vs rather than by a fixed position.
        val hi = Ui.res { Ui.drag(v.rat, 0, v.rat.vs.indexOf("4.4")) }
        assertEquals(setOf("com.dailyleaf.news", "com.coinjar.budget", "com.glowmirror.makeup", "com.cirrusapps.weather", "com.ledgerly.invoice"), hi.toSet())
        // Drags the moved end back to index 0 so the price checks run on the full rating range.
        Ui.res { Ui.drag(v.rat, v.rat.a, 0) }
        assertEquals(paid.toSet(), Ui.res { Host.tap(v.pai) }.toSet())
        val free = Ui.res { Host.tap(v.fre) }
        assertEquals(all.toSet() - paid, free.toSet())
        // A second tap on v.fre undoes the first, so the reduced-price check is not combined with
        // the free filter.
        Ui.res { Host.tap(v.fre) }
        assertEquals(setOf("com.cirrusapps.weather", "com.tilefold.puzzle"), Ui.res { Host.tap(v.red) }.toSet())
        Ui.reset(a)
    }

    @Test fun categories() {
        val a = Ui.start().get(); val v = a.vc; val c = a.cat
        Ui.reset(a)
        // Opens the panel with v.ct only when it is hidden, because in multi-select it stays open
        // after a pick and another tap on v.ct would act on an open panel.
        fun pick(t: View): List<String> { if (c.visibility != View.VISIBLE) Host.tap(v.ct); return Ui.res { Host.tap(t) } }
        assertEquals(setOf("net.orbitkit.explorer", "com.pebblesoft.filemanager"), pick(c.ts.first { it.text == "Tools" }).toSet())
        // A single pick stores the category, shows its name on the button and closes the panel.
        assertEquals(listOf("Tools", "Tools", View.GONE), listOf(qq.cat, v.ct.text.toString(), c.visibility))
        assertEquals(6, pick(c.gas).size)
        assertEquals("All Games", v.ct.text.toString())
        // Opens the panel and switches it to multi-select before the mixed selection is built.
        Host.tap(v.ct); Host.tap(c.ms)
        pick(c.all) // clears the selection
        pick(c.ts.first { it.text == "Tools" })
        assertEquals(3, pick(c.ts.first { it.text == "Weather" }).size)
        // In multi-select the picks are joined with a comma, the button shows a count and the
        // panel stays visible.
        assertEquals(listOf("Tools,Weather", "2 Selected", View.VISIBLE), listOf(qq.cat, v.ct.text.toString(), c.visibility))
        assertEquals(38, Ui.res { Host.tap(c.ms) }.size) // leaving multi-select drops a mixed selection
        assertEquals(listOf(null, allc), listOf(qq.cat, v.ct.text.toString()))
        // Two taps on c.all must leave the label at allc.
        Host.tap(c.all); Host.tap(c.all)
        assertEquals(allc, v.ct.text.toString())
    }

    @Test fun sortMenu() {
        val a = Ui.start().get(); val v = a.vc; val m = a.dm
        Ui.reset(a)
        // Taps the vertical middle of a row: (index + 0.5) rows of m.lh, times scale, so the third
        // row is hit at 2.5 × lh × scale; x is the pin column, the right edge or the middle.
        fun row(t: String, right: Boolean = false, pin: Boolean = false) =
            Host.tap(m, if (pin) scale else if (right) m.width - scale else m.width / 2f, scale * m.lh * (m.li.indexOfFirst { it.t == t } + 0.5f))
        Host.tap(v.sr)
        assertEquals(listOf("Relevance", "Average user rating", "Current downloads / month", "More options"), m.li.map { it.t })
        Host.screen(a, "target/filter-sort.png")
        assertEquals("com.dailyleaf.news", Ui.res { row("Average user rating") }[0])
        assertEquals(listOf(1, "Average user rating"), listOf(qq.s, v.sr.text.toString()))
        Host.tap(v.sr)
        // The right side of the same row gives another first result and moves qq.s from 1 to 10.
        assertEquals("com.zenpath.meditate", Ui.res { row("Average user rating", right = true) }[0])
        assertEquals(10, qq.s)
        Host.tap(v.sr); row("More options")
        assertTrue(Ui.said(a).contains("pin symbols"))
        // After "More options" the menu offers pin symbols and lists more rows.
        assertTrue(m.pin > 0 && m.li.any { it.t == "Number of ratings" })
        row("Number of ratings", pin = true)
        // A tap in the pin column sets U.snr and leaves the menu open.
        assertTrue(U.snr && m.visibility == View.VISIBLE)
        val q = qid
        row("Date released") // grayed on the free plan
        assertTrue(Ui.said(a).contains("[Advance]"))
        // Neither qid nor qqs moves, so the grayed row ran no query.
        assertEquals(listOf(q, 10), listOf(qid, qqs))
        m.hi(); Host.tap(v.sr)
        // After hiding and reopening, the pinned row is still in the list.
        assertTrue(m.li.any { it.t == "Number of ratings" })
        // Clears U.snr and hides the menu so the pinned row does not carry over into other tests.
        U.snr = false; m.hi()
        Ui.reset(a)
    }

    @Test fun filterOptionsAndPlanLocks() {
        val a = Ui.start().get(); val v = a.vc
        Ui.reset(a)
        // Option rows are always tapped 5 px from their left edge, at half height.
        Host.tap(v.fe, 5f, v.fe.height / 2f)
        val f = a.fss!!
        Host.tap(f.cd, 5f, f.cd.height / 2f)
        assertEquals(View.VISIBLE, v.dwc.visibility)
        Host.screen(a)
        // Narrowing v.dwc from index 0 to 3 sets qq.ins, which the next step expects to be
        // cleared.
        Ui.res { Ui.drag(v.dwc, 0, 3) }
        assertNotNull(qq.ins)
        assertNull(Ui.res { Host.tap(f.cd, 5f, f.cd.height / 2f) }.let { qq.ins }) // hiding a narrowed row resets it
        assertEquals(View.GONE, v.dwc.visibility)
        // Locked on the free plan: they say so and change nothing.
        Host.tap(f.ex, 5f, f.ex.height / 2f)
        assertTrue(Ui.said(a).contains("[Advance]")); assertFalse(U.fex)
        Host.tap(f.cre, 5f, f.cre.height / 2f)
        val q = qid
        Ui.drag(v.rel, 0, 3)
        assertTrue(Ui.said(a).contains("[Advance]"))
        // The locked slider keeps its start at 0 and qid is unchanged, so no query was sent.
        assertEquals(listOf(0, q), listOf(v.rel.a, qid))
        // In-app rule: "all prices in range" re-runs a narrowed in-app filter.
        Host.tap(f.ci, 5f, f.ci.height / 2f)
        Ui.res { Host.tap(v.iah) }
        // Tapping v.iah runs a query with qq.iin false; the next step must turn it back to true.
        assertEquals(false, qq.iin)
        Ui.res { Host.tap(f.ca, 5f, f.ca.height / 2f) }
        assertEquals(true, qq.iin)
        Host.tap(f.cs, 5f, f.cs.height / 2f)
        // Unchecks the rows turned on above and removes the sheet so later tests start from the
        // plain filter bar.
        for (x in listOf(f.cre, f.ci)) Host.tap(x, 5f, x.height / 2f)
        f.rm()
        Ui.reset(a)
    }

    @Test fun developerCountry() {
        val a = Ui.start().get(); val v = a.vc
        Ui.reset(a)
        Host.tap(v.fe, 5f, v.fe.height / 2f)
        // Turning the developer-country row on shows v.ld on the filter bar.
        a.fss!!.dc.let { Host.tap(it, 5f, it.height / 2f) }
        assertEquals(View.VISIBLE, v.ld.visibility)
        a.fss!!.rm()
        Host.tap(v.dc)
        // The list is filled in the background; the wait lasts up to the 20 s default of
        // Host.until.
        assertTrue(Host.until { a.devc?.loa == false })
        val d = a.devc!!
        Host.screen(a, "target/filter-devc.png")
        // By default the list starts with US, then DE.
        assertEquals(listOf("US", "DE"), d.devcl.take(2))
        Host.tap(d.cbsa)
        assertEquals(d.devcl.sorted(), d.devcl)
        Host.tap(d.cbp); Host.tap(d.cbsn)
        // After cbp and cbsn, U.devcb is 2 and the list starts US, DE, JP.
        assertEquals(listOf(2, "US", "DE", "JP"), listOf(U.devcb) + d.devcl.take(3))
        Host.tap(d.cba)
        // Child 0 of d.ll is the "Any" row; a country sits at its list index + 1, so the country
        // at index 1 is child 2.
        fun row(c: String?) = d.ll.getChildAt(if (c == null) 0 else d.devcl.indexOf(c) + 1)
        Host.tap(row("DE"))
        // On the free plan the tap only reports the plan and leaves U.devc null.
        assertTrue(Ui.said(a).contains("[Ultimate]")); assertNull(U.devc)
        // With the Ultimate plan (a test purchase) a country narrows the results, "Any" clears it.
        BillingClient.testPurchases.add(Purchase(listOf("x3"), 1, "t3", "GPA.3", System.currentTimeMillis(), true))
        try {
            // Waits for U.f to reach 3 before any country is tapped.
            qryP(a); assertTrue(Host.until { U.f >= 3 })
            Ui.said(a)
            val de = Ui.res { Host.tap(row("DE")) }
            assertEquals(setOf("com.quillbyte.notes", "com.torquelog.car", "com.basketlane.shop", "com.tilefold.puzzle"), de.toSet())
            assertEquals(listOf("DE", "DE"), listOf(qq.devc, v.dc.text.toString()))
            // "Any" brings back all 38 results.
            assertEquals(38, Ui.res { Host.tap(row(null)) }.size)
            assertEquals(listOf(null, "Any"), listOf(qq.devc, v.dc.text.toString()))
        } finally {
            BillingClient.testPurchases.clear(); U.pla[3] = null; U.f = 0 // back to the free plan for the other tests
        }
        d.rm()
    }
}
