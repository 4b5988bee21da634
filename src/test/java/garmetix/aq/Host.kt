/*
 * Holds the device-side helpers that the tests and their start functions share. idle runs the main
 * looper in 10 ms slices while background threads work; until polls a condition between idle
 * slices; tap sends a down and an up event and idles so posted handlers run. screen draws the
 * decor view into a bitmap through a Canvas that records every string drawn, so tests can assert
 * on visible text without reading views. fresco rebuilds the image pipeline for each start, and
 * forget clears a saved static so the next launch reads stored state again.
 */
package garmetix.aq

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.core.MemoryChunkType
import garmetix.stub.Backend
import garmetix.stub.Hosts
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** The host's part, shared by the start and the tests: backend stand-in, hosts, looper, screen. */
object Host {
    fun boot() { Backend.start(); Hosts.install() }

    /** Fresco's native memory needs a library the host lacks: the host runs the image pipeline on Java buffers. */
    fun fresco() {
        val ap = RuntimeEnvironment.getApplication()
        // Shuts down any earlier pipeline, then clears Fresco's static sImagePipeline by
        // reflection so initialize builds a new one with this config.
        Fresco.shutDown()
        ImagePipelineFactory::class.java.getDeclaredField("sImagePipeline").apply { isAccessible = true; set(null, null) }
        // Buffer memory and disabled native code keep the pipeline off native memory.
        Fresco.initialize(ap, ImagePipelineConfig.newBuilder(ap).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).apply { experiment().setNativeCodeDisabled(true) }.build())
        fi = Fresco.getImagePipeline()
    }

    /** Runs the main looper for ms milliseconds while background threads answer. */
    fun idle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        // The do-while runs at least one pass, even for ms = 0; the 10 ms sleep gives background
        // threads time to post.
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } while (System.currentTimeMillis() < end)
    }

    /** Runs the main looper until c() holds, at most ms milliseconds; returns c(). */
    fun until(ms: Long = 20000, c: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        // The condition is checked before each 20 ms slice, so the wait can run over ms by one
        // slice.
        while (!c() && System.currentTimeMillis() < end) idle(20)
        // c() is read once more so the result reflects the final state, even after a timeout.
        return c()
    }

    fun launch(): ActivityController<AC> {
        boot()
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(AC::class.java).setup()
    }

    /** Ends the process as far as the app can tell: the next activity reads the saved state again. */
    fun forget() = Class.forName("garmetix.aq.ACKt").getDeclaredField("prf").run { isAccessible = true; set(null, null) }

    /** Draws the window into a bitmap; returns every text drawn. Saves a PNG when a file is given. */
    fun screen(a: AC, file: String? = null, w: Int = a.window.decorView.width, h: Int = a.window.decorView.height): List<String> {
        val v = a.window.decorView
        // Measures and lays out again only when a size other than the current one is asked for.
        if (v.width != w || v.height != h) {
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
            v.layout(0, 0, w, h)
        }
        // At least 1×1, since Bitmap.createBitmap rejects a zero width or height.
        val b = Bitmap.createBitmap(maxOf(w, 1), maxOf(h, 1), Bitmap.Config.ARGB_8888)
        val texts = mutableListOf<String>()
        // Every drawText and drawTextRun variant records its string before drawing; the variants
        // with a range record only that span.
        val c = object : Canvas(b) {
            override fun drawText(t: String, x: Float, y: Float, p: Paint) { texts += t; super.drawText(t, x, y, p) }
            override fun drawText(t: String, s: Int, e: Int, x: Float, y: Float, p: Paint) { texts += t.substring(s, e); super.drawText(t, s, e, x, y, p) }
            override fun drawText(t: CharArray, i: Int, n: Int, x: Float, y: Float, p: Paint) { texts += String(t, i, n); super.drawText(t, i, n, x, y, p) }
            override fun drawText(t: CharSequence, s: Int, e: Int, x: Float, y: Float, p: Paint) { texts += t.subSequence(s, e).toString(); super.drawText(t, s, e, x, y, p) }
            override fun drawTextRun(t: CharArray, i: Int, n: Int, ci: Int, cn: Int, x: Float, y: Float, r: Boolean, p: Paint) { texts += String(t, i, n); super.drawTextRun(t, i, n, ci, cn, x, y, r, p) }
            override fun drawTextRun(t: CharSequence, s: Int, e: Int, cs: Int, ce: Int, x: Float, y: Float, r: Boolean, p: Paint) { texts += t.subSequence(s, e).toString(); super.drawTextRun(t, s, e, cs, ce, x, y, r, p) }
        }
        v.draw(c)
        if (file != null) File(file).also { it.parentFile?.mkdirs() }.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Trims each string and drops blank ones.
        return texts.map { it.trim() }.filter { it.isNotEmpty() }
    }

    /** Taps a view in its middle, or at (x, y) inside it, as a finger would. */
    fun tap(v: View, x: Float = v.width / 2f, y: Float = v.height / 2f) {
        val t = android.os.SystemClock.uptimeMillis()
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; the up follows 50 ms later, well short of a
        // long press.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0))
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, x, y, 0))
        // Lets the click handlers posted by the up event run before the caller checks the result.
        idle(50)
    }
}
