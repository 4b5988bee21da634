/*
 * Checks the app's start paths. fresh resets U and Host before each test. The tests then launch,
 * wait for the country lookup and the dialogs, and tap dialog buttons by position. System
 * properties point the backend elsewhere, add a message, or demand a newer version; each test
 * restores them in finally so they do not reach later tests.
 */
package garmetix.aq

import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: first run, a later start on the saved state, and a first run without network. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Before fun fresh() { U = UU(); Host.forget() }

    // Taps the left or right button of the topmost dialog.
    private fun dlgTap(a: AC, left: Boolean) {
        // The buttons are drawn in the dialog's message view, so the tap goes there at 25 % or 75
        // % of its width.
        val t = (a.dlg.last() as Dlg).message
        Host.tap(t, t.width * (if (left) 0.25f else 0.75f), t.height - 5f)
    }

    @Test fun firstRun() {
        val a = Host.launch().get()
        assertTrue(Host.until { U.c.isNotEmpty() && a.dlg.isNotEmpty() })
        // loopback has no IP country: the backend's country (locale) is not in the blank table → US + notice
        assertEquals("US", U.c); assertEquals("US", U.uc); assertTrue(U.iid.isNotEmpty())
        // A new install starts at plan level 0, with b set and the saved version at 169.
        assertEquals(0, U.f); assertTrue(U.b); assertEquals(169, U.ver)
        val t = Host.screen(a, "target/start-test-first.png")
        for (x in listOf("Search for Apps", "Category:", "Sort by:", "Continue", "Please Note", "Keep United States"))
            assertTrue(x, x in t)
        assertTrue(t.any { it.startsWith("Welcome") })
        dlgTap(a, true) // "Keep United States"
        assertTrue(a.dlg.isEmpty()); assertEquals("US", U.c)
        val v = a.wl!!.getChildAt(0)
        // A tap at 20 % of the height hits the title and leaves the layout open; only the bottom
        // tap closes it.
        Host.tap(v, v.width / 2f, v.height * 0.2f) // the title does not close it
        Host.tap(v, v.width / 2f, v.height - 5f) // "Continue"
        assertNull(a.wl)
        assertFalse("Continue" in Host.screen(a))
    }

    @Test fun laterStart() {
        val c = Host.launch()
        assertTrue(Host.until { U.c.isNotEmpty() })
        val iid = U.iid
        // A lower saved version makes the next start show the release notes.
        U.ver = 160 // saved by an older version
        c.pause().stop().destroy()
        Host.forget(); U = UU() // process end: only the saved state is left
        val a = Robolectric.buildActivity(AC::class.java).setup().get()
        // The release notes arrive as a Dlm, not a Dlg.
        assertTrue(Host.until { a.dlg.any { it is Dlm } })
        assertEquals(iid, U.iid); assertEquals("US", U.c); assertNull(a.wl)
        val t = Host.screen(a, "target/start-test-later.png")
        assertTrue(t.toString(), "Search for Apps" in t && t.any { it.endsWith("Release Notes") })
        val d = a.dlg.filterIsInstance<Dlm>().single().getChildAt(0)
        Host.tap(d, d.width / 2f, d.height - 5f) // "OK"
        // After OK, the saved version is raised to the app's 169.
        assertEquals(169, U.ver)
    }

    @Test fun noNetwork() {
        Host.boot()
        val p = System.getProperty("stub.port")
        // The socket is closed at once, so its port is free and connecting to it fails, as it
        // would with no network.
        val dead = ServerSocket(0).use { it.localPort }
        System.setProperty("stub.port", "$dead")
        val a = try {
            Robolectric.buildActivity(AC::class.java).setup().get().also { a ->
                assertTrue(Host.until { a.wlt == "Please connect to the internet" })
                assertTrue("Please connect to the internet" in Host.screen(a, "target/start-test-offline.png"))
                // No country is set while the lookup fails.
                assertEquals("", U.c)
            }
        } finally { System.setProperty("stub.port", p) }
        // initAfterDelay retries the lookup until the network is back
        assertTrue(Host.until { U.c == "US" })
        assertEquals("", a.wlt)
    }

    @Test fun backendMessageShownOnce() {
        val m = "Servers move on Monday"
        System.setProperty("stub.msg", m)
        try {
            val c = Ud.start(); val a = c.get()
            // Resuming asks the backend again, yet the message is held back while no search has
            // run.
            c.pause().resume()
            assertTrue(Host.until { Ud.has(a, "Keep United States") })
            assertFalse(Ud.has(a, m)) // held back until a search was made
            Ud.search(a, "notes")
            c.pause().resume()
            assertTrue(Host.until { Ud.has(a, m) })
            c.pause().stop().destroy()
            Host.forget(); U = UU()
            // A new process: the preferences record the message as seen, so it does not show
            // again.
            val d = Robolectric.buildActivity(AC::class.java).setup(); val b = d.get()
            assertTrue(Host.until { Ud.has(b, "Keep United States") })
            assertFalse(Ud.has(b, m))
            System.setProperty("stub.msi", "false") // without an id, nothing marks it as seen
            // With stub.msi false, every resume shows the message again; said closes the dialogs
            // before each round, so the wait sees it anew.
            repeat(2) { Ui.said(b); d.pause().resume(); assertTrue(Host.until { Ud.has(b, m) }) }
        } finally { System.clearProperty("stub.msg"); System.clearProperty("stub.msi") }
    }

    @Test fun updateRequired() {
        val c = Host.launch()
        assertTrue(Host.until { U.c.isNotEmpty() })
        System.setProperty("stub.vr", "170") // the lowest version the backend serves is above the app's 169
        try {
            // The version check runs on resume.
            c.pause().resume()
            assertTrue(Host.until { Ud.has(c.get(), "Update required") })
        } finally { System.clearProperty("stub.vr") }
    }
}
