/*
 * Opens Google Play pages through ACTION_VIEW intents, either a developer page (gpd) or an app's
 * details page (gp). gp takes one of three routes chosen by its flags, and web wins over ps: web
 * sends a web URL to the default browser by package name, ps targets the Play Store package, and
 * otherwise a market: URI is tried. When startActivity fails, the code falls through to the next
 * URI and ends at the plain web URL.
 */
package garmetix.aq

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

val pu = "https://play.google.com/store/apps/details?id="

/**
 * All-digit ids such as 12345 open /store/apps/dev?id=12345, while any other id, such as a
 * developer name, uses /developer?id=.
 */
fun gpd(A: AC,
    d: String) =
    A.startActivity(Intent(Intent.ACTION_VIEW,
        Uri.parse(
            if (d.matches(Regex("\\d*"))) {
                "https://play.google.com/store/apps/dev?id=$d"
            } else
                "https://play.google.com/store/apps/developer?id=$d"
        )
    ))

fun gp(A: AC, a: String, web:Boolean = false,
     ps:Boolean = false) {
    if (web) {
        try {
            // This URL only serves to find which app handles plain http links by default, giving
            // the package that the Play URL is then sent to.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"))
            val resolveInfo = A.getPackageManager().resolveActivity(
                browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
            val pkgName = resolveInfo?.activityInfo?.packageName
            if (pkgName == null) {
                nf(A, "ERROR: No browser found")
            } else {
                // When u.pwe is set, hl=en asks Play for the English version of the page.
                val query = if (u.pwe) "&hl=en" else ""
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse(pu+a+query))
                intent.setPackage(pkgName)
                // A fixed application id lets the browser reuse the tab it opened before
                if (!u.pwn) {
                    intent.putExtra("com.android.browser.application_id", "garmetix.aq")
                }
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                A.startActivity(intent)
            }
        } catch (e:Exception) {
            nf(A, "ERROR: Browser could not be opened")
        }
    }
    else if (ps) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pu+a))
            intent.setPackage("com.android.vending")
            A.startActivity(intent)
        } catch (e: Exception) {
            try {
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$a"))
                A.startActivity(intent)
            } catch (e: Exception) {
                A.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse(pu+a)))
            }
        }
    } else {
        try {
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$a"))
            A.startActivity(intent)
        } catch (e: Exception) {
            A.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse(pu+a)))
        }
    }
}
