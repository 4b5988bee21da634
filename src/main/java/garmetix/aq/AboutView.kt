/*
 * Shows a full-screen About overlay: constructing Ab attaches it to A.f0 at once and paints a
 * background, and a tap that reaches the overlay removes it again. Its content is a centered inner
 * Ll card. The card's rows of Th text views open a release-notes or third-party dialog, a web page
 * or an email composer. In onDraw the card paints its own shadowed rounded background, an optional
 * header band, two vector drawables and a title, all beneath those rows.
 */
package garmetix.aq

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Path
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import kotlin.text.startsWith

class Ab(val A: AC) : FrameLayout(A) {

    val ll = Ll()
    /**
     * create returns null when the resource cannot be loaded; the !! turns that into an exception
     * during construction, before init adds the overlay.
     */
    val str = VectorDrawableCompat.create(A.resources, R.drawable.star, null)!!
    val sky = VectorDrawableCompat.create(A.resources, R.drawable.skyl, null)!!
    /**
     * Body text for the third-party-software dialog, mixing HTML anchor and line-break tags with
     * plain text.
     */
    val sa = "\n   In addition to code from official//libraries for Android developers<>\n   (Androidx, Cronet, Play Billing Library),<>\n   this app includes code from the//following sources:<>\n   \n\t<a href=\"https://github.com/Kotlin/kotlinx.coroutines\">Kotlin Coroutines</a> \n\tby Jetbrains<br/>\n\t(<a href=\"https://www.apache.org/licenses/LICENSE-2.0\">Apache 2.0 License</a>)<>\n\n\t<a href=\"https://github.com/google/gson\">Gson</a> by Google<br />\n\t(<a href=\"https://www.apache.org/licenses/LICENSE-2.0\">Apache 2.0 License</a>)<>\n\n\t<a href=\"https://frescolib.org/\">Fresco</a> \n\tby Facebook<br/>\n\t(<a href=\"https://github.com/facebook/fresco/blob/main/LICENSE\">MIT License</a>)".trimIndent()

    init {
        // Because this happens in init, just constructing an Ab shows it, and a second
        // construction stacks another overlay on top.
        A.f0.addView(this)
        layoutParams = Fp(MATCH_PARENT, MATCH_PARENT)
        setBackgroundColor(colors.zd)
        // Clipping is turned off here and on ll so child content drawn outside its parent's bounds
        // is not cut off.
        clipChildren = false
        clipToPadding = false

        // Any tap the children do not consume dismisses the overlay by detaching it from f0.
        setOnClickListener { A.f0.removeView(this) }
        addView(ll)
        ll.clipChildren = false
        ll.clipToPadding = false
        Ll(A, ll, false, Lp(t = scaled(-1.0f))
        ).apply {
            Th(A,this,"Version: [1.5.1\u200a\u2006U] \u2006(Aug 24, 2026)",
            pa = arrayOf(0f, 0.65f, 1f, 0.65f),
            )
            Th(A,this,"<u>Release Notes</u>",
            pa = arrayOf(0f, 0.65f, 0f, 0.65f),
            ).apply {
                setOnClickListener {
                    Dlm(A, upnn(A), "", "OK", scaled(upnw), tap = true)
                }
            }
        }
        Ll(A, ll, false).apply {
            Th(A,this,"<u>Privacy Policy</u>",
            pa = arrayOf(0f, 0.65f, 1.4f, 0.65f),
            oc = { _, _ -> A.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://acmeware.example/privacy.html"))) }
            )
            Th(A, this, "<u>Third-Party Software Included</u>",
            pa = arrayOf(0f, 0.65f, 0f, 0.65f),
            s = 0.96f,
            ).setOnClickListener {
                Dlg(A, "Third-party Software Included", "", "OK", sa, 0, scaled(20.2f), tap = true)
            }
        }
        Ll(A, ll, false).apply {
            Th(A, this, "<u>https:/ /acmeware.example</u>", f = F.m,
            pa = arrayOf(0f, 0.5f, 1.4f, 0.65f),
            oc = { _, _ -> A.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://acmeware.example"))) }
            )
            Th(A, this, "<u>info@acmeware.example</u>", f = F.m,
            pa = arrayOf(0f, 0.5f, 0f, 0.65f),
            oc = { x, _ ->
                // taps near the left edge are ignored
                if (x > scale * 4) {
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:")
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("info@acmeware.example"))
                        putExtra(Intent.EXTRA_SUBJECT, "App Finder")
                    }
                    // startActivity throws when no app handles the mailto intent, and the catch
                    // shows a notice instead of letting the exception escape.
                    try {
                        A.startActivity(intent)
                    } catch(_: Exception) {
                        nf(A, "No email client was found on your system")
                    }
                }
            }
            )
        }
        Th(A, ll, "All data shown in App Finder is taken from Google Play.//\n         We do not guarantee the correctness of the data.//\n         All rights belong to the app owners and / or Google.".trimIndent(),
            s = s3, pa = arrayOf(0f, 0.75f, 0f, 0.65f)
        )
        Th(A, ll, "Android and Google Play are trademarks of \n         Google LLC.//Acmeware is not affiliated with Google.".trimIndent(),
            s = s3, pa = arrayOf(0f, 0.05f, 0f, 0.65f)
        )
        Ll(A, ll, false).apply {
            Th(A, this, "\u00a9 2022\u2006-\u20062026 Acmeware LLC ", s = s2, f = F.m, pa = arrayOf(0f, 0.65f, 0f, 0.7f))
            // When plan is null both safe-call comparisons are false, so only the u.pl prefix can
            // show the label.
            if (u.pl.startsWith("f") || (plan?.f == 4 && plan?.d == "x"))
                Tv(A, this, "Lifetime Pro License", s2, F.f, colors.g, pa = arrayOf(3f, 0.65f, 0f, 0.65f))
        }
    }

    inner class Ll : LinearLayout(A) {

        /**
         * Panel width in scale units. The header band in onDraw uses the same value, so the two stay
         * aligned.
         */
        val ww = 24.599998f

        init {
            orientation = VERTICAL
            // LinearLayout skips onDraw by default, so without this call the card, band, logo and
            // title would not be painted.
            setWillNotDraw(false)
            // With scale = 40 the panel is about 984 px wide, centered in the overlay, and as tall
            // as its rows.
            layoutParams = Fp(scaled(ww), WRAP_CONTENT, Gravity.CENTER)
            setPadding(scaled(1.4f),scaled(3.8f),scaled(1.0f),scaled(0.7f))
        }

        /**
         * onDraw runs before the children are drawn, so everything painted here lies beneath the
         * text rows.
         */
        override fun onDraw(c: Canvas) {
            val w = width.f
            val h = height.f
            c.shd(rf(0.0f, 0.0f, w, h), shrd, 0.37f, 0.5f, 1.0f, 45, colors.b, colors.e1)
            val path = Path()
            path.addRoundRect(
                rf,
                0.37f*scale,
                0.37f*scale,
                Path.Direction.CW)
            // No save precedes this clip, so it limits the band, logo and title to the rounded
            // card; with scale = 40 the corner radius is 14.8 px.
            c.clipPath(path)
            // The header band appears only on theme 0. With scale = 40, it is about 984 by 126 px.
            // Other themes get no band and shift the logo down by 0.45 scale instead.
            if (u.thm == 0) c.frect(0.0f, 0.0f, ww * scale, 3.15f * scale,
                colors.d)
            var y = 0.0f
            if (u.thm != 0) y += 0.45f * scale
            val x = -0.05f * scale
            // save and restore keep the two translations to the drawables, so the title is placed
            // in untranslated canvas coordinates.
            c.save()
            c.translate(1.4f * scale + x, 0.63f * scale + y)
            str.setBounds(0, 0, scaled(1.95f), scaled(1.9f))
            str.draw(c)
            // The translations add up: on theme 0 with scale = 40 the star starts at (54, 25.2) px
            // and the sky drawable at (182, 48) px.
            c.translate(3.2f * scale, 0.57f * scale)
            sky.setBounds(0, 0, scaled(5.44f), scaled(0.82f))
            sky.draw(c)
            c.restore()
            c.text("APP \u200aFINDER", x + 10.64f * scale, y + 1.68f * scale,
                hsl(0,0,100), F.ar, 1.1f,
                l = 0.01f, sx = 1.4f)
        }
    }
}
