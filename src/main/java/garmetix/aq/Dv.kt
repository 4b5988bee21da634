/*
 * Shows the image for key s centred in its parent. When u.rsd outranks u.rsl enough, it loads
 * icl(s) first as a low-resolution preview with icd(s) as the full request; otherwise it loads
 * only icl(s). A shadow is painted under the image while u.shd is set.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.ViewGroup
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest

class Dv(A: AC, p : ViewGroup, s: String, val w : Float, val h : Float) : SimpleDraweeView(A) {

    init {
        p.addView(this)
        layoutParams = Lp().apply { gravity = Gravity.CENTER_HORIZONTAL }
        isFocusable = false
        // && binds tighter than ||. With rsl 2 and rsd 3, a tall image (h > w) gets the two-stage
        // load, but a wide one needs rsd above 4.
        if (u.rsd > u.rsl && h > w || u.rsd > u.rsl * (2f)) {
            controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(icl(s)))
                .setImageRequest(ImageRequest.fromUri(icd(s)))
                .setOldController(controller)
                .build()
        } else
            setImageURI(icl(s))
    }

    override fun onDraw(c: Canvas) {
        if (u.shd)
            c.shd(rf(0f, 0f, width.f, height.f), shrd, 0f, 0f, 0.2f, 60, colors.b, null, fll = false)
        super.onDraw(c)
    }
}
