/*
 * Runs the app's request and billing code against the local test backend and the billing library's
 * test purchases. start resets U, the plan and the test purchases, then launches and waits until
 * the country is known and billing is ready. search sets the panel as a user would, calls rq with
 * a page size, and waits for rows and details. The tests then read the globals al, rl, dl, nr and
 * msg that the reply handlers fill.
 */
package garmetix.aq

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.chromium.net.UrlRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The stand-ins (backend, Cronet's Java engine, billing) through the app's own request and billing code. */
@RunWith(RobolectricTestRunner::class)
class StandInTest {
    lateinit var c: ActivityController<AC>
    /**
     * Always the controller's current activity, so a recreated one is picked up.
     */
    val a get() = c.get()

    @Before fun start() {
        U = UU(); Host.forget(); plan = null; BillingClient.testPurchases.clear()
        c = Host.launch()
        assertTrue(Host.until { U.c == "US" && bllReady })
    }

    @After fun end() { c.pause().stop().destroy() }

    /** Sets the search the app's way, runs rq and waits for its rows and details. */
    private fun search(t: String, s: Int = 0, n: Int = 400, set: () -> Unit = {}): List<String> {
        // Clears categories, opens the rating range fully and sets the sort to s, all before set()
        // applies a test's own changes.
        cs.clear(); a.vc.rat.set(0, a.vc.rat.mx); qqs = s; set()
        a.sb.setText(t)
        val q = qid
        // editqq sets the page size n on the outgoing query.
        rq(a, editqq = { it.n = n })
        // Done when a new qid has come and either mrs is negative, or the count is known, at least
        // min(nr, 10) ids have arrived and at least min(al.size, 12) details are filled; for nr =
        // 3 that means 3 ids and 3 details.
        assertTrue(Host.until { qid > q && (mrs < 0 || nr >= 0 && al.size >= minOf(nr, 10) && dl.count { it != null } >= minOf(al.size, 12)) })
        return al.toList()
    }

    @Test fun searchFilterSortPage() {
        // keywords: relevance puts title matches first; rows and details come for the same ids (rr, rn/rd)
        val f = listOf("com.pebblesoft.filemanager", "net.orbitkit.explorer", "io.chirrup.messenger")
        assertEquals(f, search("file"))
        // The row list and the detail list hold the same ids, in the same order, as al.
        assertEquals(f, rl.map { it!!.an }); assertEquals(f, dl.map { it!!.an })
        // The title match is marked in the row's summary.
        assertTrue(rl[0]!!.sm.contains("<sss>"))
        // A minus term excludes the apps that match it.
        assertEquals(f.drop(1), search("file -pebble"))
        // a rating range [4.4, 4.5) sorted by rating ascending
        assertEquals(listOf("com.ledgerly.invoice", "com.cirrusapps.weather", "com.glowmirror.makeup"),
            search("", 10) { a.vc.rat.set(a.vc.rat.vs.indexOf("4.4"), a.vc.rat.vs.indexOf("4.5")) })
        // a category sorted by downloads ascending
        assertEquals(listOf("com.watchvista.faces", "com.nimbusapps.launcher", "com.glyphic.iconpack", "com.lumawall.wallpapers"),
            search("", 3) { cs.add("Personalization") })
        // pages of 5 by downloads: rd asks for the second page from n0 = 5
        search("", 2, 5)
        // With a page size of 5, the second page arrives through the follow-up request, so the
        // wait is for 10 ids.
        assertTrue(Host.until { al.size >= 10 })
        assertEquals(listOf("com.wordwisp.words", "com.dailyleaf.news", "com.driftline.racing", "com.inkwell.dictionary",
            "com.pulsenote.meds"), al.subList(5, 10))
        assertEquals(38, nr) // two of the 40 apps are not available in the US
        // count only (fec → rrc)
        nr = -1
        // fec asks for the count only; nr was reset first so that the wait sees the new value.
        fec(a)
        assertTrue(Host.until { nr >= 0 })
        assertEquals(38, nr); assertEquals("38  results", msg)
        // a query the backend cannot take: its error text is shown, no results
        search("file)")
        assertEquals(-1, nr); assertTrue(al.isEmpty()); assertEquals("Unexpected ')' in query", msg)
    }

    @Test fun tstsfThroughFe() {
        val r = mutableMapOf<String, Boolean>()
        // One valid condition and two that the backend rejects, the last one for its division by
        // 0.
        val q = listOf("downloads > 1000 AND rating_world >= 3.5", "downloads > AND 3", "days_since_update / 0 > 1")
        // Each reply is parsed as a Boolean into r, keyed by its query; the error callback does
        // nothing, so a failed request leaves the wait to time out.
        for (x in q) fe(a, fu + "tstsf", gs.toJson(Tstsf(q = x)), { s, _ -> r[x] = gs.fromJson(s, Boolean::class.java) }, { })
        assertTrue(Host.until { r.size == 3 })
        assertEquals(listOf(true, false, false), q.map { r[it] })
    }

    @Test fun cancelledRequest() {
        var h = false
        Host.idle(1500) // a throttled search of an earlier test has run
        // ServerSocket(0) takes a free port; pointing stub.port at it sends the request to a
        // socket that accepts but never replies.
        ServerSocket(0).use { hold -> // accepts and never answers
            val p = System.getProperty("stub.port")
            var r: UrlRequest? = null; var e: FE? = null
            System.setProperty("stub.port", "${hold.localPort}")
            try {
                fe(a, fu + "ap", "{}", { _, _ -> h = true }, { h = true }, "s", true, qid, thumbnail = "rr", fallbackIcon = "fa")
                // ur and the last entry of fes are the request and the record this fe call
                // created.
                r = ur; e = fes.last()
                hold.soTimeout = 20000
                // Reading the first request line proves the request was sent before it is
                // cancelled.
                assertTrue(hold.accept().getInputStream().bufferedReader().readLine().contains("afapi.org/ap"))
            } finally { System.setProperty("stub.port", p) }
            r!!.cancel() // as rq() cancels a running search
            assertTrue(Host.until { e !in fes }) // only Cn.onCanceled drops it
        }
        Host.idle(300)
        // Neither callback ran: a cancelled request reports neither success nor error.
        assertFalse(h)
    }

    @Test fun billing() {
        // first run (qryP → chkP, chkBillingAv): plans listed, no purchase, free plan
        assertTrue(pln.containsKey("s2") && pln.containsKey("x2"))
        assertEquals(0, U.f); assertNull(plan); assertTrue(U.b)
        // bllReady is cleared so the wait sees this query finish.
        bllReady = false; qryP(a)
        assertTrue(Host.until { bllReady })
        assertEquals(0, U.f); assertNull(plan)
        // a purchase added by the test unlocks its plan
        BillingClient.testPurchases += Purchase(listOf("s3"), Purchase.PurchaseState.PURCHASED, "t3", "GPA.3",
            System.currentTimeMillis(), type = BillingClient.ProductType.SUBS)
        qryP(a)
        assertTrue(Host.until { plan != null })
        // The s3 subscription gives plan s3 and level 3.
        assertEquals("s3", plan!!.p); assertEquals(3, U.f)
    }
}
