/*
 * Checks what survives pause, process end and rotation. end clears the app's top-level state the
 * way a new process would find it, leaving only the preferences; start runs end and then launches.
 * Tests search through rq, pause or stop the activity while replies are in flight, and compare
 * ids, panel settings and scroll position before and after.
 */
package garmetix.aq

import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** State kept across pause and resume, a restart after the process ended, and rotation. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StateTest {
    lateinit var c: ActivityController<AC>

    // Process end as far as the app can tell: only the saved preferences are left.
    private fun end() {
        // Every global that a reply or a restore writes is reset, including fes and qid, so
        // anything seen after end must have come from preferences.
        Host.forget(); U = UU(); qc = Qc(); cs.clear(); qqs = 0; rqs = true; nr = -1; trq = 0L
        al = mutableListOf(); rl = mutableListOf(); dl = mutableListOf(); st = St(); fes.clear(); qid = 0
    }

    @Before fun start() {
        end()
        c = Host.launch()
        assertTrue(Host.until { U.c.isNotEmpty() })
    }

    /**
     * Ids of the rows in order, null where a row has not arrived.
     */
    private fun ids() = rl.map { it?.an }

    // Searches t with the app's search and waits for all rows and their details.
    private fun search(t: String) {
        c.get().sb.setText(t)
        rq(c.get())
        // Waits for a positive count and for every id in al to have both a row and a detail.
        assertTrue(Host.until { nr > 0 && rl.size == al.size && dl.count { it != null } == al.size })
    }

    @Test fun restartWithResults() {
        val a = c.get()
        // Rating from 3.0 to the top, five categories and sort 2 must all come back after the
        // restart.
        a.vc.rat.set(a.vc.rat.vs.indexOf("3.0"), a.vc.rat.mx)
        cs.add("Tools"); cs.add("Personalization"); cs.add("Communication"); cs.add("Shopping"); cs.add("Word")
        qqs = 2
        search("-wallpapers")
        Host.tap(a.vm) // to the result list
        a.rv.scrollToPosition(4)
        Host.idle()
        // The first visible position after scrolling to 4 is what the restore must reproduce.
        val p = a.rv.lm.findFirstVisibleItemPosition()
        val r = ids()
        val before = Host.screen(a, "target/state-before.png")
        c.pause().stop()
        assertTrue(Host.until { prf.getString("ls", "")!!.isNotEmpty() }) // saveListState ran
        c.destroy()
        end()
        val b = Robolectric.buildActivity(AC::class.java).setup().get()
        Host.idle()
        val after = Host.screen(b, "target/state-after.png")
        assertEquals("-wallpapers", b.sb.text.toString())
        assertEquals(setOf("Tools", "Personalization", "Communication", "Shopping", "Word"), cs)
        assertEquals(2, qqs); assertEquals("3.0", b.vc.rat.vs[b.vc.rat.a])
        // cv is 1 after the tap on vm, and the restart brings that value back along with the ids
        // and the scroll position.
        assertEquals(r, ids()); assertEquals(1, cv); assertEquals(p, b.rv.lm.findFirstVisibleItemPosition())
        // The row at p must be on screen both before and after, and p > 0 proves the scroll
        // position itself was restored.
        assertTrue(p > 0 && rl[p]!!.nm in before && rl[p]!!.nm in after)
        assertTrue("${al.size} results" in before && "${al.size} results" in after)
    }

    @Test fun replyWhilePaused() {
        val a = c.get()
        a.sb.setText("file")
        rq(a)
        c.pause() // before the reply can reach the main thread
        assertTrue(Host.until { rrf.isNotEmpty() }) // kept by rr while no activity is resumed
        // The reply waits in rrf, so no ids reach al until resume.
        assertTrue(al.isEmpty())
        c.resume() // re() hands it to rr
        assertTrue(Host.until { rl.size == 3 && dl.count { it != null } == 3 })
        // rrf is emptied once rr has taken the reply.
        assertEquals("", rrf); assertEquals("3  results", msg)
    }

    @Test fun restartReplaysQueuedRequest() {
        val a = c.get()
        rq(a) // all 38 apps: rows and details come in windows
        c.pause(); assertTrue(Host.until { rrf.isNotEmpty() })
        c.resume(); c.pause() // rr ran and asked for the first details
        assertTrue(Host.until { rdf.isNotEmpty() })
        val p = System.getProperty("stub.port")
        ServerSocket(0).use { hold -> // the next window's request never gets an answer
            System.setProperty("stub.port", "${hold.localPort}")
            c.resume() // rd stores 12 details and asks for rows 12..50
            var m = false
            a.hh.post { m = true } // after any lit(), so nothing refills the image fields onPause clears
            // Also waits for the pending rn request of that window, which the held socket never
            // answers.
            assertTrue(Host.until { m && fes.any { it.thn == "rn" } })
            // ls is cleared so that the wait below sees the save made by this pause.
            prf.edit().putString("ls", "").commit()
            c.pause()
            assertTrue(Host.until { prf.getString("ls", "")!!.isNotEmpty() })
            c.stop().destroy()
            end()
            // Restored inside the use block, so the replay after the restart reaches the test
            // backend.
            System.setProperty("stub.port", p)
        }
        Robolectric.buildActivity(AC::class.java).setup()
        assertTrue(Host.until { rl.size == 38 && dl.count { it != null } == 38 }) // re() sent it again
        assertEquals(0, qid) // and no new search ran
    }

    @Test fun rotation() {
        search("file")
        Host.tap(c.get().vm)
        val q = qid; val r = ids(); val a = c.get()
        U.orl = true // landscape allowed (the setting "Allow landscape orientation")
        RuntimeEnvironment.setQualifiers("+land")
        // configurationChange recreates the activity with the landscape qualifier.
        c.configurationChange()
        Host.idle()
        val b = c.get()
        // py is false in landscape.
        assertNotSame(a, b); assertEquals(false, py)
        assertEquals(q, qid); assertEquals(r, ids()); assertEquals(1, cv); assertEquals("file", b.sb.text.toString())
        // The capture is taken at the size winw by winh.
        assertTrue("Pebble File Manager" in Host.screen(b, "target/state-rotated.png", winw, winh))
    }
}
