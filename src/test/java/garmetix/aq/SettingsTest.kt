/*
 * Drives the settings menu end to end under Robolectric. Ud resets the app's global state,
 * launches it through Host and clicks past the first-run dialogs. It also gives gesture helpers:
 * taps at fractions of a view, synthetic drags and waits that draw each frame. Each test starts
 * with Ud.start and opens a Settings row with Ud.menu, then checks both the globals the app keeps
 * (scale, U, prf, colors, vn) and the text Host.screen reports. The app's state lives in top-level
 * variables and preferences, so start must clear them before launching, or one test's search, plan
 * or purchases would leak into the next.
 */
package garmetix.aq

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Helpers of the settings, plans, export and help tests (SettingsTest, PlansTest, ExportTest, HelpTest). */
object Ud {
    /**
     * Walks the tree depth first, parent before its children, so the first match of a filter is
     * the outermost view that holds it.
     */
    fun all(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()
    /**
     * The last child of f0 is the one added most recently, which the helpers treat as the topmost
     * dialog or panel.
     */
    fun top(a: AC): View = a.f0.getChildAt(a.f0.childCount - 1)
    /**
     * first throws NoSuchElementException when no TextView's text contains t, so a missing label
     * fails the test at the lookup.
     */
    fun tv(v: View, t: String) = all(v).filterIsInstance<TextView>().first { it.text.toString().contains(t) }
    /** What the screen shows after the next frame's layout. */
    fun see(a: AC, png: String? = null): List<String> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return Host.screen(a, png) }
    /**
     * Each call idles 50 ms before capturing, so calling it inside a wait loop also moves time
     * forward.
     */
    fun has(a: AC, t: String) = see(a).any { it.contains(t) }

    /** A new process on a new install, then the README's start past "Keep United States" and "Continue"; drawn once. */
    fun start(): ActivityController<AC> {
        // commit rather than apply writes the cleared preferences before the launch reads them.
        if (prfi()) prf.edit().clear().commit()
        // Every global the app reads at start is reset here; nr = -1 marks that no result count
        // has arrived, which the waits elsewhere compare against 0.
        U = UU(); Host.forget(); trq = 0L; inio = false; isph = null; cv = 0; nr = -1; rl.clear(); al.clear(); dl.clear()
        plan = null; pls.clear(); bllReady = false; lau = false; BillingClient.testPurchases.clear()
        val c = Host.launch(); val a = c.get()
        // The first dialog appears only after the country lookup has filled U.c, so both must hold
        // before btn taps it.
        assertTrue(Host.until { U.c.isNotEmpty() && a.dlg.isNotEmpty() })
        // Taps the left button of that dialog, which the start tests show as "Keep United States".
        btn(a)
        // A tap 5 px above the bottom of the welcome layout's first child hits its "Continue"
        // button; a null wl skips it.
        a.wl?.getChildAt(0)?.let { Host.tap(it, it.width / 2f, it.height - 5f) }
        Host.screen(a)
        return c
    }

    /** Taps the left or right button of dialog d; returns its title and text. */
    fun btn(a: AC, right: Boolean = false, d: Dlg = top(a) as Dlg): String {
        // Dialog buttons are drawn inside the message view, so the tap goes there: 25 % of its
        // width for the left button, 75 % for the right, 5 px above its bottom.
        val m = d.message
        Host.tap(m, m.width * if (right) 0.75f else 0.25f, m.height - 5f)
        return d.th + ": " + d.t
    }

    /** Opens the Settings or Help menu of the Srt bar and taps row i. */
    fun menu(a: AC, settings: Boolean, i: Int) {
        val b = a.vc.srt
        // One bar opens both menus: 75 % of its width opens Settings and 94 % opens Help, at the
        // bar's vertical middle.
        Host.tap(b, b.width * if (settings) 0.75f else 0.94f, b.height / 2f)
        // Row i is tapped at (i + 0.5) row heights of dm times scale, so row 0 is hit half a row
        // down and row 2 at 2.5 rows.
        Host.tap(a.dm, scale * 1.5f, (i + 0.5f) * scale * a.dm.lh)
        Host.screen(a)
    }

    fun drag(v: View, x0: Float, x1: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Sends four events 20 ms apart on row y: DOWN (0) at x0, MOVE (2) to the midpoint, MOVE
        // to x1, then UP (1) at x1.
        listOf(0 to x0, 2 to (x0 + x1) / 2, 2 to x1, 1 to x1).forEachIndexed { k, e -> v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * k, e.first, e.second, y, 0)) }
        Host.idle(100)
    }

    /** Lets time pass frame by frame, each drawn (animations run in draw), until c holds. */
    fun frames(a: AC, c: () -> Boolean) = Host.until { see(a); c() }

    /** Searches t with the search box; waits for the rows and closes the help dialogs that follow (if cl). */
    fun search(a: AC, t: String, cl: Boolean = true) {
        // qid is read before the search so that the wait can tell a new reply from an earlier
        // finished one.
        val q = qid
        // act is cleared before the editor action, which is the call the keyboard's search key
        // makes.
        a.sb.setText(t); a.sb.act = false; a.sb.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits for a new query id, a positive count, and a row in rl for every id in al.
        assertTrue(Host.until { qid > q && nr > 0 && rl.size == al.size })
        // When cl is true, dialogs are removed straight from f0 and the dlg list without tapping
        // them.
        Host.idle(300); if (cl) { a.dlg.toList().forEach { a.f0.removeView(it) }; a.dlg.clear() }
    }

    /** Adds a purchase through the billing stand-in's test call; the app finds it when it resumes. */
    fun buy(c: ActivityController<AC>, id: String, f: Int, t: Long = T(), ty: String = BillingClient.ProductType.INAPP) {
        // The purchase token and order id are built from id, so each plan id gets its own values.
        BillingClient.testPurchases.add(Purchase(listOf(id), Purchase.PurchaseState.PURCHASED, "t$id", "GPA.$id", t, type = ty))
        // Pause then resume makes the app read its purchases again, as it does on every resume.
        c.pause().resume()
        // f is the plan level U.f should reach once the purchase is read; for example, buy(c,
        // "x2", 2) waits for U.f == 2 and billing ready.
        assertTrue(Host.until { U.f == f && bllReady })
        Host.idle(200)
    }
}

/**
 * Each test covers one Settings row by its index in Ud.menu: 0 zoom, 1 display, 2 search country,
 * 3 rating options.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @Test fun zoomScalesLiveAndIsKept() {
        val c = Ud.start(); val a = c.get()
        Ud.menu(a, true, 0)
        val z = a.su; val s0 = scale
        assertEquals(View.VISIBLE, z.visibility)
        // Drags from 1.5 S0 inside the right edge to the middle, at y = 3.3 S0, which lowers the
        // zoom.
        Ud.drag(z, z.width - 1.5f * z.S0, z.width / 2f, 3.3f * z.S0)
        assertTrue(scale < s0)
        val s1 = scale
        // The saved value is the slider's value at its head index a, read back from the "SP" key,
        // with 99 returned only if the key is absent.
        assertEquals(z.vs[z.a].toInt(), prf.getInt("SP", 99)) // kept for this orientation
        Host.tap(z, z.width - z.S0, z.S0) // the cross
        assertEquals(View.GONE, z.visibility)
        // Ends the activity and drops Host's state, so the next build can only take scale from
        // preferences.
        c.pause().stop().destroy(); Host.forget()
        Robolectric.buildActivity(AC::class.java).setup(); Host.idle(500)
        assertEquals(s1, scale)
    }

    @Test fun darkThemeRecreatesTheActivity() {
        val c = Ud.start(); val a = c.get()
        Ud.menu(a, true, 1)
        Host.tap(Ud.tv(a.dss!!, "Dark"))
        val b = c.get()
        // Choosing a theme rebuilds the activity: the controller now returns a new instance and
        // the old one is destroyed.
        assertTrue(a.isDestroyed && b !== a)
        assertEquals(1, U.thm); assertFalse(U.ths)
        // The dark theme's background is black, hsl(0, 0, 0); after switching to Light it is not.
        assertEquals(hsl(0, 0, 0), colors.b)
        Host.idle(500); Host.screen(b, "target/settings-dark.png")
        // The menu is opened on the new activity b, because the dss of the destroyed one is gone.
        Ud.menu(b, true, 1)
        Host.tap(Ud.tv(b.dss!!, "Shadows"))
        assertFalse(U.shd)
        Host.tap(Ud.tv(b.dss!!, "Light"))
        assertEquals(0, U.thm)
        assertNotEquals(hsl(0, 0, 0), colors.b)
    }

    @Test fun imageResolutionReachesTheImageUrls() {
        val a = Ud.start().get()
        Ud.search(a, "notes")
        // URLs are read from each SimpleDraweeView's controller string, which includes the
        // requested URL.
        fun urls() = Ud.all(a.rv).filterIsInstance<com.facebook.drawee.view.SimpleDraweeView>().map { it.controller.toString() }
        // The size suffix follows the settings: s128 for the icon and h320 for screenshots before
        // the change, s80 and h720 after it.
        assertTrue(urls()[0].contains("=s128-rw")) // the icon
        assertTrue(urls().any { it.contains("=h320-rw") }) // a screenshot
        Ud.menu(a, true, 1)
        Host.tap(Ud.tv(a.dss!!, "Image resolutions"))
        // Opening Image resolutions closes the display panel, so dss is null and its rows are
        // found on iss.
        assertNull(a.dss)
        Host.tap(Ud.tv(a.iss!!, "80px")); Host.idle(300)
        assertEquals(80, U.rsi)
        Host.tap(Ud.tv(a.iss!!, "720px")); Host.idle(300)
        assertEquals(720, U.rsl)
        assertTrue(urls()[0].contains("=s80-rw"))
        assertTrue(urls().any { it.contains("=h720-rw") })
    }

    /**
     * A 1000 x 700 dp window gives vn = 2 columns at the default zoom.
     */
    @Test @Config(qualifiers = "w1000dp-h700dp") fun twoColumnsOnAWideScreen() {
        val c = Ud.start(); val a = c.get()
        assertEquals(2, vn)
        Ud.search(a, "notes")
        assertTrue(a.l0.isShown && a.l1.isShown)
        Host.screen(a, "target/settings-two-columns.png")
        a.rv.getChildAt(0).let { Host.tap(it, it.width * 0.5f, 8f) } // a result: the details come in from the right
        // The details slide in as lls scrolls to wp0, and back scrolls it to 0; frames draws every
        // frame because the animation advances in draw.
        assertTrue(Ud.frames(a) { a.lls.scrollX == wp0 })
        a.onBackPressed()
        assertTrue(Ud.frames(a) { a.lls.scrollX == 0 })
        Ud.menu(a, true, 0)
        // Dragging the zoom head from the right end to 1.5 S0 narrows the columns so that three
        // fit.
        Ud.drag(a.su, a.su.width - 1.5f * a.su.S0, 1.5f * a.su.S0, 3.3f * a.su.S0) // smallest zoom
        assertEquals(3, vn)
        assertEquals(3, a.ll3.childCount)
    }

    @Test fun searchCountryOkAndCancel() {
        val c = Ud.start(); val a = c.get()
        fun vcs() = Ud.all(a.f0).filterIsInstance<Vcs>().last()
        Ud.menu(a, true, 2)
        var v = vcs()
        assertEquals(0, v.ll.childCount) // the blank country table lists no country
        Host.tap(Ud.all(v).filterIsInstance<Cb>().single())
        // On the free plan the box does not toggle; it brings a dialog naming the Advance plan,
        // and btn closes it with its left button.
        assertTrue(Ud.btn(a).contains("[Advance]")) // free plan
        Host.tap(Ud.tv(v, "dependent territories"))
        // The dependent territories link opens Vci on top; the tap near its bottom closes it and
        // returns to v.
        assertTrue(Ud.top(a) is Vci)
        (Ud.top(a) as Vci).getChildAt(0).let { Host.tap(it, it.width / 2f, it.height - 5f) }
        assertSame(v, Ud.top(a))
        Host.tap(v.l0, v.l0.width * 0.25f, v.l0.height - 5f) // Cancel
        assertFalse(v.isAttachedToWindow)
        // The x2 purchase raises U.f to 2, after which the box toggles instead of opening a plan
        // dialog.
        Ud.buy(c, "x2", 2)
        val q = qid
        // The first pass cancels and the second confirms, so U.allc follows only the confirmed
        // choice, and only OK starts one more search.
        for (ok in listOf(false, true)) {
            Ud.menu(a, true, 2); v = vcs()
            Host.tap(Ud.all(v).filterIsInstance<Cb>().single())
            Host.tap(v.l0, v.l0.width * if (ok) 0.75f else 0.25f, v.l0.height - 5f)
            assertEquals(ok, U.allc)
        }
        // U.c stays US through both passes while cchg is set.
        assertEquals("US", U.c); assertEquals(true, U.cchg)
        assertTrue(Host.until { qid == q + 1 }) // OK searched again
    }

    @Test fun ratingOptionsNameTheCountry() {
        val a = Ud.start().get()
        Ud.menu(a, true, 3)
        assertTrue(Ud.has(a, "For US, only global ratings are"))
        val r = a.rts!!
        // A tap one scale unit in from the top right corner closes the panel and detaches it.
        Host.tap(r, r.width - scale, scale)
        assertNull(a.rts); assertFalse(r.isAttachedToWindow)
    }
}
