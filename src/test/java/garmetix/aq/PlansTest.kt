/*
 * Opens the plans page from the menu and taps its options, locked features and the page's close
 * cross. Purchases go through Ud.buy, which registers the purchase; the checks then read plan,
 * U.pla and U.f, the latest toast and the purchase's acknowledgement. The expiry test registers a
 * subscription that ends a few seconds after the start and waits out real time for it. ops lists
 * the page's options in display order, and the tests index into that list.
 */
package garmetix.aq

import com.android.billingclient.api.BillingClient
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** The plans page and the plan checks, with the billing stand-in (it answers every purchase flow unpaid). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlansTest {
    /**
     * Only Pv.Op views count, in layout order, so index 0 is the first option and nine are
     * expected.
     */
    private fun ops(a: AC) = Ud.all(a.pv!!).filterIsInstance<Pv.Op>()

    @Test fun aTapOnAPlanEndsUnpaid() {
        val c = Ud.start(); val a = c.get()
        Ud.menu(a, true, 4) // "★ Upgrade"
        val t = Host.screen(a, "target/plans-page.png")
        // The prices contain a hair space (U+200A) after the dollar sign, so the texts must match
        // it exactly.
        assertTrue(t.containsAll(listOf("App Finder Paid Plans", "Advance", "Ultimate", "1 month", "Lifetime", "$\u200A2", "$\u200A75")))
        assertFalse(t.any { it.contains("current plan") })
        assertEquals(9, ops(a).size)
        Host.tap(ops(a)[0]) // Advance, 1 month
        // Waits for lau before checking that nothing changed.
        assertTrue(Host.until { lau })
        Host.idle(300)
        assertEquals(0, U.f); assertNull(plan); assertNull(ShadowToast.getTextOfLatestToast())
        // Two pause and resume cycles, as on return from the purchase screen, must still leave no
        // plan.
        c.pause().resume(); c.pause().resume() // back from the purchase screen, and once more
        Host.idle(500)
        assertEquals(0, U.f); assertNull(plan); assertTrue(U.pla.all { it == null })
        val p = a.pv!!.L
        // The cross is tapped one scale unit in from the top-right corner.
        Host.tap(p, p.width - scale, scale) // the cross
        assertNull(a.pv)
    }

    @Test fun lockedControlsSayWhichPlanAndChangeNothing() {
        val a = Ud.start().get()
        Host.tap(a.vc.fe, 5f, a.vc.fe.height / 2f) // "Filter options"
        val ex = Ud.tv(a.fss!!, "Extended filter ranges")
        Host.tap(ex, 5f, ex.height / 2f)
        assertFalse(U.fex)
        // The dialog names the plan, and its "Upgrade" button opens the plans page.
        assertTrue(Ud.btn(a, true).contains("[Advance]")) // "Upgrade" opens the plans page
        assertNotNull(a.pv); a.pv!!.rm()
        val re = Ud.tv(a.fss!!, "Date released")
        // The badge sits at the row's right end, so the tap is 5 px from it.
        Host.tap(re, re.width - 5f, re.height / 2f) // its red badge
        assertTrue(Ud.btn(a).contains("Requires [Advance] plan"))
        assertFalse(U.fre)
        assertEquals(0, U.f)
    }

    @Test fun aTestPurchaseUnlocksItsLevel() {
        val c = Ud.start(); val a = c.get()
        Ud.buy(c, "x3", 3)
        assertEquals("x3", plan!!.p); assertEquals("x3", U.pla[3]!!.p)
        assertEquals("Thank you! \u200AThe plan is now active.", ShadowToast.getTextOfLatestToast())
        assertTrue(BillingClient.testPurchases[0].isAcknowledged)
        Host.tap(a.vc.fe, 5f, a.vc.fe.height / 2f)
        Host.tap(Ud.tv(a.fss!!, "Extended filter ranges"), 5f, 5f)
        assertTrue(U.fex) // an Advance feature
        a.fss!!.rm()
        Ud.menu(a, true, 4) // now "Your Plan / Upgrade"
        assertTrue(Ud.has(a, "Ultimate Lifetime"))
        assertTrue(Ud.has(a, "Your current plan:"))
        // After the purchase only the last three of the nine options have act set.
        assertEquals(listOf(false, false, false, false, false, false, true, true, true), ops(a).map { it.act })
    }

    @Test fun anExpiredPlanIsRemoved() {
        val c = Ud.start(); val a = c.get()
        // Adds 8 s to now and then goes back a year, for a purchase time one year ago.
        val t = Calendar.getInstance().apply { add(Calendar.SECOND, 8); add(Calendar.YEAR, -1) }.timeInMillis
        Ud.buy(c, "s2", 2, t, BillingClient.ProductType.SUBS) // a year ago, runs 8 s more
        // Waits up to 15 s, more than the 8 s left, until T() passes the plan's end.
        assertTrue(Host.until(15000) { T() > U.pla[2]!!.end })
        // A resume follows once the end has passed; the tests then wait for the plan to drop and
        // the expiry dialog.
        c.pause().resume()
        fun d() = a.dlg.filterIsInstance<Dlg>().firstOrNull { it.th == "Advance plan expired" }
        assertTrue(Host.until { U.f == 0 && d() != null })
        assertNull(plan)
        assertTrue(Ud.btn(a, true, d()!!).contains("Please renew to continue using the [[Advance]] features"))
        assertTrue(Host.until { a.pv != null }) // "Renew / Upgrade"
        assertTrue(Ud.has(a, "For additional features, the plans below are"))
    }
}
