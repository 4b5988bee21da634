/*
 * Tests the CSV export end to end under Robolectric. A purchase unlocks it, a search supplies
 * results, the footer's right half opens Exd, and save() answers the create-document request with
 * a content URI served by Doc. The checks cover the file's header and rows, the limits on the row
 * count, cancelled and failed picker results, and the plan notice shown without a purchase.
 */
package garmetix.aq

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The picker's new document, as a content URI; notes whether it was opened on the main thread. */
class Doc : ContentProvider() {
    /**
     * Static, so the test can set the target file before Robolectric creates the provider, and
     * read back on which thread openFile ran.
     */
    companion object { lateinit var f: File; var main: Boolean? = null }
    override fun onCreate() = true
    override fun openFile(u: Uri, m: String): ParcelFileDescriptor {
        main = Looper.myLooper() == Looper.getMainLooper()
        // parseMode turns the mode string the writer asks for into open flags for the same temp
        // file.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(m))
    }
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(u: Uri) = "text/csv"
    override fun insert(u: Uri, v: ContentValues?): Uri? = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** "Save as CSV" from the filter panel's footer, through the system's file picker (answered here as it would). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExportTest {
    // Ultimate (test purchase), "offline" searched (4 apps), the export panel open.
    private fun open(): AC {
        val c: ActivityController<AC> = Ud.start(); val a = c.get()
        Ud.buy(c, "x3", 3)
        Ud.search(a, "offline")
        assertTrue(Host.until { dl.count { it != null } == nr })
        a.sw0()
        // 5 px from the right edge lands in the footer's right half, the export side.
        Host.tap(a.vc.fe, a.vc.fe.width - 5f, a.vc.fe.height / 2f)
        return a
    }

    private fun exd(a: AC) = Ud.all(a.f0).filterIsInstance<Exd>().singleOrNull()

    // Enters n, taps the boxes named, then Continue; answers the picker with a new file and returns its lines.
    private fun save(a: AC, n: String, vararg b: String): List<String> {
        val x = exd(a)!!
        x.ete.setText(n)
        b.forEach { Host.tap(Ud.tv(x, it)) }
        Host.tap(Ud.tv(x, "Continue"))
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, r.intent.action)
        assertEquals("AF offline.csv", r.intent.getStringExtra(Intent.EXTRA_TITLE))
        Doc.f = File.createTempFile("export", ".csv"); Doc.main = null
        // The authority matches the URI returned below, so the resolver reaches Doc.
        Robolectric.setupContentProvider(Doc::class.java, "garmetix.aq.test")
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://garmetix.aq.test/export.csv")))
        assertTrue(Host.until { a.dlg.any { it is Dlg && it.th == "File Saved" } })
        // Doc.main was reset to null above, so false proves that openFile ran, and ran off the
        // main thread.
        assertEquals(false, Doc.main) // written off the main thread
        return Doc.f.readLines()
    }

    @Test fun aSmallExport() {
        val a = open()
        assertTrue(Ud.has(a, "Maximum with Professional:"))
        Host.screen(a, "target/export-panel.png")
        val l = save(a, "2")
        // A header plus the two rows asked for.
        assertEquals(3, l.size)
        assertTrue(l[0].startsWith("Name,Developer,Google Play URL,User Rating (US),User Rating (world),# Ratings,"))
        // Without the extra boxes the header has no description or image columns.
        assertFalse(l[0].contains("Description") || l[0].contains("Icon"))
        assertTrue(l[1].startsWith(rl[0]!!.nm + ",") && l[2].startsWith(rl[1]!!.nm + ","))
        assertTrue(l[1].contains("details?id=" + rl[0]!!.an))
        assertEquals(2, U.exn)
    }

    @Test fun anExportWithDescriptionsAndImages() {
        val a = open()
        val l = save(a, "9", "Full description", "Image URLs").joinToString("\n")
        assertTrue(l.contains(",Summary,Description,Icon,Feature graphic,Screenshot 1,"))
        assertTrue(l.contains("Screenshot 24,\n"))
        rl.take(4).forEachIndexed { i, r -> assertTrue(l.contains(r!!.nm)); assertTrue(l.contains(dl[i]!!.des.substringBefore('<'))) }
        assertTrue(l.contains("=s128-rw"))
        // 9 rows were asked for but only 4 results exist, so the file holds the header and 4 rows.
        assertEquals(5, l.lines().size) // 9 asked, the 4 results saved
    }

    @Test fun wrongNumbersAndErrorPaths() {
        val a = open()
        val x = exd(a)!!
        // Out-of-range or non-numeric counts are replaced in the field (by 2000 above the maximum,
        // otherwise by 200); the panel stays open and no picker starts.
        for ((n, m) in listOf("5000" to "2000", "0" to "200", "abc" to "200")) {
            x.ete.setText(n)
            Host.tap(Ud.tv(x, "Continue"))
            assertEquals(m, x.ete.text.toString())
            assertSame(x, exd(a)); assertNull(shadowOf(a).nextStartedActivityForResult)
        }
        x.ete.setText("2000")
        Host.tap(Ud.tv(x, "Continue")) // the limit is accepted
        val r = shadowOf(a).nextStartedActivityForResult
        // An accepted count closes the panel and is stored in U.exn before the picker answers.
        assertNull(exd(a)); assertEquals(2000, U.exn)
        val t = ShadowToast.shownToastCount()
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null) // the picker is cancelled
        // A cancelled picker shows no toast.
        assertEquals(t, ShadowToast.shownToastCount())
        // A successful result with no data URI cannot be opened, giving the error toast.
        exr(a, Activity.RESULT_OK, Intent())
        assertEquals("Error accessing file", ShadowToast.getTextOfLatestToast())
    }

    @Test fun freePlanSaysWhichPlanExportNeeds() {
        val a = Ud.start().get()
        Host.tap(a.vc.fe, a.vc.fe.width - 5f, a.vc.fe.height / 2f)
        // Below the plan needed, the same tap opens no export panel but a plan notice.
        assertNull(exd(a))
        assertTrue(Ud.btn(a).contains("[Ultimate]\u200A or//[Professional]"))
        assertTrue(Host.screen(a).contains("U")) // the red badge
    }
}
