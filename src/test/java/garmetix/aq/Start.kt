package garmetix.aq

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): runs the app under Robolectric as a user starts it, with the backend
 * stand-in, then starts it a second time on the saved state. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test fun start() {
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
        println("== $f\n" + Host.screen(a, f).joinToString("\n"))
    }
}
