/*
 * Robolectric tests that open details pages from search results and check their texts, links,
 * screenshot viewer and plan-gated country lists. Each test starts the app with Lst.start(),
 * drives it by taps and fake pager drags, and passes its later checks to Host.until. Native
 * graphics mode makes views really draw, which the pixel count in the viewer test relies on.
 */
package garmetix.aq

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import garmetix.aq.fr.ZoomableDraweeView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailsTest {
    /**
     * Fails on the null assertion when row i has no view holder, for example because it is not
     * laid out.
     */
    private fun row(a: AC, i: Int) = a.rv.findViewHolderForAdapterPosition(i)!!.itemView as Vi
    /**
     * Matches by identity (===) the page whose item is the result at the pager's current position.
     */
    private fun page(a: AC) = a.ds.first { it.r === rl[a.vp.currentItem] }
    private fun open(a: AC, t: String): Dtls {
        Lst.search(a, t); Lst.said(a)
        Host.tap(row(a, 0), row(a, 0).width / 2f, 8f)
        Lst.said(a); Lst.shot(a)
        return page(a)
    }
    /**
     * An implicit intent has no package, so the result starts with a space, as in the link
     * assertions below; the result is null when nothing was started.
     */
    private fun opened(a: AC) = shadowOf(a).nextStartedActivity?.let { (it.`package` ?: "") + " " + it.data }
    /** A tap on the rating of row i (the local ratings list). */
    private fun rating(a: AC, i: Int) = row(a, i).h.let { Host.tap(it.v, (it.l1.left + it.l1.getChildAt(1).left) + scale, scale * 4f) }

    @Test fun aRowOpensItsDetailsAndTheNextAppFollows() {
        val a = Lst.start()
        // "photo": Aperture Fox Photo Editor, Tandem Circles, Chirrup Messenger
        val d = open(a, "photo")
        assertEquals(listOf(2, 0), listOf(cv, a.vp.currentItem))
        assertTrue(Lst.shot(a, "details").containsAll(listOf("1  /  3", "Aperture Fox Photo Editor", "Aperture Fox", "Photography", "com.aperturefox.editor", "Play Store")))
        // two screenshots side by side, two wide ones and the feature graphic
        assertEquals(5, (0 until d.lp.childCount).sumOf { (d.lp.getChildAt(it) as ViewGroup).childCount })
        // Dragging left by 70% of the width settles on the next page.
        a.vp.beginFakeDrag(); a.vp.fakeDragBy(-0.7f * a.vp.width); a.vp.endFakeDrag()
        assertTrue(Host.until { a.vp.currentItem == 1 })
        assertTrue(Lst.shot(a).containsAll(listOf("2  /  3", "Tandem Circles", "com.tandemtalk.circles")))
        // A tap at the left edge of vmd returns to the list: cv becomes 1 and l1 shows.
        Host.tap(a.vmd, 10f, a.vmd.height / 2f)
        assertEquals(listOf(1, View.VISIBLE), listOf(cv, a.l1.visibility))
    }

    @Test fun theCopyAndTheLinks() {
        val a = Lst.start()
        val d = open(a, "notes")
        val ce = d.ce
        Host.tap(ce, ce.wc + ce.wp / 2, ce.height / 2f)
        assertEquals("com.quillbyte.notes", clip.primaryClip!!.getItemAt(0).text)
        assertEquals("Package name copied", ShadowToast.getTextOfLatestToast())
        Host.tap(d.pl)
        assertEquals(" market://details?id=com.quillbyte.notes", opened(a))
        Host.tap(d.ic)
        assertEquals(" market://details?id=com.quillbyte.notes", opened(a))
        Host.tap(d.dev)
        assertEquals(" https://play.google.com/store/apps/developer?id=Quillbyte+Labs", opened(a))
        // The settings panel shows the website link; it opens in the browser, or says there is none.
        Host.tap(d.ps)
        Host.tap(a.gss!!.c0)
        a.onBackPressed()
        assertTrue(U.pw && a.gss == null && Host.until { page(a).pll.visibility == View.VISIBLE })
        Host.tap(page(a).pll)
        // With no activity able to view the link, nothing is started and a toast reports it.
        assertEquals(listOf(null, "ERROR: No browser found"), listOf(opened(a), ShadowToast.getTextOfLatestToast()))
        // Registering a resolver for a plain http view intent makes a browser available, so the
        // next tap starts it, named by its package.
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "B" } })
        Host.tap(page(a).pll)
        assertEquals("org.example.browser https://play.google.com/store/apps/details?id=com.quillbyte.notes", opened(a))
    }

    @Test fun theViewerSwipesZoomsAndCloses() {
        val a = Lst.start()
        val d = open(a, "photo")
        Host.tap((d.lp.getChildAt(0) as ViewGroup).getChildAt(1))
        // Tapping the second screenshot opens the viewer on item 1 of its 5 images.
        assertEquals(listOf(View.VISIBLE, 5, 1), listOf(a.ip.visibility, a.di.itemCount, a.ip.currentItem))
        a.ip.beginFakeDrag(); a.ip.fakeDragBy(-0.7f * a.ip.width); a.ip.endFakeDrag()
        assertTrue(Host.until { a.ip.currentItem == 2 })
        // The inner RecyclerView of ip may hold neighbouring pages; the one at left 0 is the
        // visible one.
        val z = (a.ip.getChildAt(0) as RecyclerView).let { r -> (0 until r.childCount).map { r.getChildAt(it) }.first { it.left == 0 } } as ZoomableDraweeView
        assertTrue(Host.until { z.hierarchy.hasImage() })
        // Counts every 10th row of the centre column whose pixel differs from the top one. A
        // zoomed picture fills more rows, hence the 1.3 factor.
        fun px() = android.graphics.Bitmap.createBitmap(z.width, z.height, android.graphics.Bitmap.Config.ARGB_8888).also { z.draw(android.graphics.Canvas(it)) }.let { b -> (0 until z.height step 10).count { b.getPixel(z.width / 2, it) != b.getPixel(z.width / 2, 0) } }
        Lst.shot(a, "viewer")
        val h = px()
        Lst.pinch(z)
        Lst.shot(a, "viewer-zoomed")
        assertTrue("picture not enlarged", px() > h * 1.3)
        a.onBackPressed()
        assertEquals(listOf(View.GONE, 2), listOf(a.ip.visibility, cv))
    }

    @Test fun countryListsOnTheBlankTables() {
        val a = Lst.start()
        Lst.search(a, "notes"); Lst.said(a)
        rating(a, 0)
        // Without a purchase the ratings tap only shows the plan notice and opens no wr.
        assertEquals("Please Note: The local ratings lists require the [Ultimate]\u200A or [Professional]\u200A plan ", Lst.said(a))
        assertNull(a.wr)
        // Available elsewhere only: the list of countries computed from the blank tables.
        U.allc = true
        Lst.search(a, "recipes"); Lst.said(a)
        Host.tap(row(a, 0).h.sa)
        assertTrue(Lst.shot(a, "details-availability").containsAll(listOf("Salt & Pepper Recipes", "Available everywhere")))
        Host.tap(a.w_availability!!, 5f, 5f)
        assertNull(a.w_availability)
        // finally clears the test purchase so that later tests start without it.
        BillingClient.testPurchases.add(Purchase(listOf("x3"), 1, "t3", "GPA.3", System.currentTimeMillis(), true))
        try {
            qryP(a); assertTrue(Host.until { U.f >= 3 })
            U.dcl = true
            Lst.search(a, "notes"); Lst.said(a)
            // the developer's countries by their codes, as the blank tables name none
            assertTrue(Lst.shot(a).let { "DE\u200a\u200a/ AT" in it && it.none { t -> "null" in t } })
            rating(a, 0)
            assertTrue(Lst.shot(a, "details-ratings").containsAll(listOf("Quill Notes", "World average", "3.60")))
            assertEquals(1, (((a.wr!!.l0.getChildAt(1) as ViewGroup).getChildAt(0)) as ViewGroup).childCount)
        } finally { BillingClient.testPurchases.clear() }
    }
}
