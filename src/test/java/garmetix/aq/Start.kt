/*
 * Runs the app twice under Robolectric the way a user starts it. The first run goes against the
 * test backend. Then the activity is destroyed, Host forgets its state, and a new activity is
 * built on the saved preferences. Each run is printed as the text Host.screen finds and saved as
 * an image under target.
 */
package garmetix.aq

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The start (README): runs the app under Robolectric as a user starts it, with the backend
 * stand-in, then starts it a second time on the saved state. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun start() {
        // Fresco is set up once before the first launch; the second build runs in the same
        // process.
        Host.fresco()
        val c = Host.launch()
        Host.until { U.c.isNotEmpty() }
        Host.idle(1500)
        show(c.get(), "target/start-first-run.png")
        c.pause().stop().destroy()
        Host.forget()
        val c2 = Robolectric.buildActivity(AC::class.java).setup()
        Host.idle(1500)
        show(c2.get(), "target/start-second-run.png")
    }

    private fun show(a: AC, f: String) {
        // The first capture lays out the screen; the 400 ms idle lets image fade-ins finish before
        // the capture that is saved and printed.
        Host.screen(a); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)) // image fade-ins
        println("== $f\n" + Host.screen(a, f).joinToString("\n"))
    }
}
