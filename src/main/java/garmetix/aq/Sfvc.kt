/*
 * Builds an overlay panel for editing a compatibility filter: a title, an intro line, a two-headed
 * slider over Android versions and a longer explanation. The panel registers itself as A.sfvc and
 * adds itself to A.f0 on construction; rm undoes both. Slider positions are converted to and from
 * the two integers in u.sfc, and each release of the slider stores them and refreshes dependent
 * views. Touch coordinates saved in onTouchEvent let the click listener close the panel when the
 * drawn cross in the top-right corner is tapped.
 */
package garmetix.aq

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout

class Sfvc(val A: AC) : LinearLayout(A) {
    val sl: Sli
    var dx = 0f
    var dy = 0f

    init {
        A.sfvc = this
        A.f0.addView(this)
        orientation = VERTICAL
        setWillNotDraw(false)
        // The left margin centres the panel within the first page width wp0, but never goes below
        // scaled(0.2f); the top margin is larger when only one page is shown.
        layoutParams = Fp(scaled(wwsf), -2, Gravity.TOP or Gravity.LEFT, maxOf(scaled(0.2f), (wp0 - scaled(wwsf))/2), scaled(if (vn < 2) 6.7f else 5.0f))
        setPadding(scaled(1.2f), scaled(0.9f), scaled(1.2f), scaled(1.2f))
        setOnClickListener {
            // dx and dy were set by onTouchEvent before the click fires, so this closes only for
            // taps within 3.3 scale units of the top-right corner.
            if (dx > width - scale * 3.3f && dy < scale * 3.3f) rm()
        }
        Tv(A, this, "Edit compatibility filter", 1.15f, F.f, colors.h, pb = 0.55f)
        Th(A, this, "Exclude apps that are not installable from the Play Store on any of the following Android version(s):", pb = 0.87f)
        // The leading empty entry plus one empty entry after each version puts version k at index
        // 2k+1, e.g. "5.0" at 1 and "16" at 31.
        val itemAndPlaceholder = mutableListOf<String>("")
        for (i in listOf("5.0", "5.1", "6.0", "7.0", "7.1", "8.0", "8.1", "9", "10", "11", "12", "12.1", "13", "14", "15", "16")) {
            itemAndPlaceholder.add(i)
            itemAndPlaceholder.add("")
        }
        val ticks = listOf("5.0", "7.0", "8.1", "11", "13", "16")
        sl = Sli(A, itemAndPlaceholder, ticks, true, true, "", this, Lp(-1, -2, -scaled(1.5f), 0, -scaled(1.5f)), key = "sf")
        sl.sp = 2
        // Inverse of the mapping in oc: u.sfc[0] of 21 gives index 0, and 0 is clamped to index 0;
        // u.sfc[1] of 35 gives index 30.
        sl.set(maxOf(0, (u.sfc[0] - 21) * 2), (u.sfc[1] - 20) * 2)
        // A left head at index 0 stores 0 in u.sfc[0]; otherwise a of 2 stores 22, and b of 30
        // stores 35.
        sl.oc = {
            u.sfc[0] = if (sl.a > 0) 21 + sl.a / 2 else 0
            u.sfc[1] = 21 + (sl.b / 2 - 1)
            u.sfca = true
            A.sfv!!.cbc.s(true)
            A.vc.sf.stxt(sfvb())
            rq(A)
        }
        // Both extra sentences are added only when the device's SDK level is 36 or higher.
        val q1 = if (Build.VERSION.SDK_INT >= 36) " (but is irrelevant for this device as it has the latest Android)" else ""
        val q2 = if (Build.VERSION.SDK_INT < 36) "" else " Since a) is irrelevant for this device, you can alternatively completely disable this filter."
        val text =
            """
            By default, only the Android version of this device is selected. 
            You may want to extend the range e.g. if you //have further devices with other 
            Android versions.<>
            The Play Store allows the installation of an app if<.>
            a) the minimum required Android version of the app is not larger than 
            the device's Android version, and<.>
            b) the "target Android version" of the app is not smaller than the device's Android 
            version, or is at least Android 14, or if you had installed the app before, 
            <a href="https:/ /support.google.com/googleplay/android-developer/answer/11926878">
            see here</a> for details.<>
            
            a) is usually required for an app to work on a device$q1.<.>
            b) ensures that an app was developed or updated to "benefit from security, privacy, 
            and performance improvements" of newer Android versions, and is enforced by Google to 
            "provide users with a safe experience".<.>
            However, b) is not necessarily required for an app to work on a device, and apps that 
            fail to meet b) can often be installed from alternative sources.<.>
            To include such apps in the results, move the left head of the slider all the way 
            to the left, which effectively disables checking the b) condition.$q2""".trimIndent()
        Th(A, this, text, s2, pt = .5f)
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        c.shd(rf(0f, 0f, width.f, height.f), shrd, 0.4f, 0.7f, 0.8f,  40, colors.b, colors.h, scale * 0.11f)
        crss(c, width, scale * 1.4f, scale * 0.82f)
    }

    /**
     * Clears the reference set in init so that A no longer points at the removed panel.
     */
    fun rm() {
        A.sfvc = null
        A.f0.removeView(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        A.dm.hi()
        dx = e.x
        dy = e.y
        return super.onTouchEvent(e)
    }
}
