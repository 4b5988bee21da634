/*
 * Runs the help paths through the activity and checks what each one launches or shows. sent takes
 * the next started intent from the Robolectric shadow, so each check sees only launches made since
 * the previous one. dlm finds the topmost dialog still on screen, and ok taps one of its text
 * buttons. used builds a state where U.rqrv has reached 3, and both review tests start from it.
 */
package garmetix.aq

import android.content.Intent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Help menu, About, the one-time help dialogs after results, and the review request. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HelpTest {
    /**
     * An empty string when nothing was started, so contains checks fail rather than throw.
     */
    private fun sent(a: AC) = shadowOf(a).nextStartedActivity?.let { it.action + " " + it.dataString } ?: ""
    /**
     * Entries of a.dlg no longer attached to a parent are skipped, and the last attached one is
     * taken as the top.
     */
    private fun dlm(a: AC) = a.dlg.filterIsInstance<Dlm>().lastOrNull { it.parent != null }
    private fun ok(a: AC, t: String) = dlm(a)!!.let { d -> Host.tap(Ud.tv(d, t)) } // a text button of the review dialog

    @Test fun helpMenuOpensWhatItNames() {
        val a = Ud.start().get()
        // The item index picks the menu row; the Help items here are 0 to 2 and About is 4.
        Ud.menu(a, false, 0)
        assertEquals(Intent.ACTION_VIEW + " https://help.example/guide", sent(a))
        Ud.menu(a, false, 2)
        assertTrue(sent(a).contains("garmetix.aq"))
        val b = a.vc.srt
        Host.tap(b, b.width * 0.94f, b.height / 2f)
        // x is the middle of the third slot of width scale × sx; y is the middle of the fourth row
        // of height scale × lh.
        Host.tap(a.dm, 2.5f * scale * a.dm.sx, 3.5f * scale * a.dm.lh) // the third link icon of the forums row
        assertEquals(Intent.ACTION_VIEW + " https://community.example/maker", sent(a))
        Ud.menu(a, false, 1)
        val h = a.vc.hs
        assertTrue(h.isShown && Ud.has(a, "Search Query Reference"))
        Host.tap(h.T, scale, scale * 1.5f) // the back arrow
        assertFalse(h.isShown)
        // Each of the three counters has gone up once on this path.
        assertEquals(listOf(1, 1, 1), listOf(U.mcg, U.mcp, U.mco))
    }

    @Test fun aboutWithItsLinks() {
        val a = Ud.start().get()
        Ud.menu(a, false, 4)
        val ab = Ud.top(a) as Ab
        assertTrue(Host.screen(a, "target/help-about.png").containsAll(listOf("Version:", "Privacy Policy", "Third-Party Software Included")))
        Host.tap(Ud.tv(ab, "Privacy Policy"))
        assertEquals(Intent.ACTION_VIEW + " https://acmeware.example/privacy.html", sent(a))
        Host.tap(Ud.tv(ab, "Release Notes"))
        // Either outcome of "Release Notes" passes: the hint text or a dialog whose first line is
        // the title.
        assertTrue(Ud.has(a, "You can find the release notes later") || dlm(a)!!.l[0].txt() == "Release Notes")
        Host.tap(dlm(a)!!, 3f, 3f) // the backdrop closes it
        assertNull(dlm(a))
        Host.tap(ab, 3f, 3f)
        assertFalse(ab.isAttachedToWindow)
    }

    @Test fun aHelpDialogIsShownOnce() {
        val a = Ud.start().get()
        Ud.search(a, "offline", false)
        val d = dlm(a)!!
        assertTrue(d.l.any { it.txt().startsWith("In the first column") })
        // Taps 5 px above the bottom of the first child, where the dialog's OK lies.
        d.getChildAt(0).let { Host.tap(it, it.width / 2f, it.height - 5f) } // OK
        assertNull(dlm(a)); assertFalse(U.hlst)
        a.onBackPressed()
        Ud.search(a, "notes", false)
        // The same kind of search no longer shows the dialog, so it is shown once.
        assertNull(dlm(a))
    }

    /**
     * The tap is 8 px from the top of the first row.
     */
    private fun details(a: AC) = a.rv.getChildAt(0).let { Host.tap(it, it.width * 0.5f, 8f) } // the first result's details

    /** A new install, used until the backend stand-in arms the review request; then a search and a result's details. */
    private fun used(): AC {
        val c = Ud.start(); val a = c.get()
        Ud.search(a, "offline")
        // Three detail views leave U.rqrv at 0; it only changes after the counters are sent.
        repeat(3) { details(a); a.onBackPressed() }
        assertEquals(0, U.rqrv)
        c.pause().resume() // the app sends its counters again
        // Waits for the review request to be armed and the country dialog to appear.
        assertTrue(Host.until { U.rqrv == 1 && Ud.has(a, "Keep United States") })
        // Closes the country dialog and goes back before the next search.
        Ud.btn(a); a.onBackPressed()
        Ud.search(a, "notes")
        // The search moves U.rqrv to 2 and a details view to 3, the state the review tests expect.
        assertEquals(2, U.rqrv)
        details(a)
        assertEquals(3, U.rqrv)
        return a
    }

    @Test fun reviewRequestByUse() {
        // Each pair is a button text and the value U.rqrv must take; used() gives a fresh state
        // each round.
        for ((t, r) in listOf("Remind Me Later" to -3, "Don't Remind Me" to -4, "Review Now" to -2)) {
            val a = used()
            a.onBackPressed(); a.onBackPressed() // to the list, to the search page
            assertTrue(Ud.has(a, "Thanks for using App Finder!"))
            ok(a, t)
            assertEquals(r, U.rqrv); assertNull(dlm(a))
            if (r == -2) assertTrue(sent(a).contains("garmetix.aq")) // the Play Store
        }
    }

    @Test fun playReviewFlow() {
        System.setProperty("stub.rqi", "true")
        try {
            val a = used()
            // 2 × 3,600,000 ms moves U.rqt2 two hours back.
            U.rqt2 -= 2 * 3600_000L // an hour after the search: asked too late, starts again
            a.onBackPressed(); a.onBackPressed()
            // The late request resets U.rqrv to 1, shows no dialog and sets U.rqi.
            assertEquals(1, U.rqrv); assertNull(dlm(a)); assertTrue(U.rqi)
            Ud.search(a, "notes"); details(a)
            a.onBackPressed(); a.onBackPressed()
            Host.idle(500) // Play's review flow: without a Play Store it ends quietly
            assertEquals(-1, U.rqrv); assertNull(dlm(a))
        } finally { System.clearProperty("stub.rqi") }
    }
}
