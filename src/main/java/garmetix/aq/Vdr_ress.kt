/*
 * Loads fonts, colour filters and bitmaps once, then hands out shared Paint objects that are
 * reconfigured on every call. iniDrw fills F with typefaces from assets and fixes the styles of
 * P.a, P.s and P.f. It also builds the six lateinit filters and decodes pinn and the llb bitmaps.
 * P, Pf, Ps and Pa each overwrite one shared Paint and return it, so a returned paint only holds
 * its settings until the next call to the same function. iniDrw must run before any filter or pinn
 * is read, otherwise the lateinit access throws.
 */
package garmetix.aq

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorFilter
import android.graphics.MaskFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Shader
import android.graphics.Typeface
import kotlin.math.max

/**
 * Tint filters built by iniDrw from the colour values at that time; reading any of them before
 * iniDrw runs throws.
 */
lateinit var fgl: ColorFilter
lateinit var ftl: ColorFilter
lateinit var ftd: ColorFilter
lateinit var fgr: ColorFilter
lateinit var fgr1: ColorFilter
lateinit var fgr2: ColorFilter

/**
 * Assigned only by iniDrw and always from the same drawable, whatever the theme.
 */
lateinit var pinn: Bitmap
/**
 * Holds exactly four bitmaps after iniDrw, in the order lld, llx, llr, llt, so callers index by
 * that order.
 */
val llb = mutableListOf<Bitmap>()

// Configures and returns the shared text paint; a: 0 = left, 1 = centre, otherwise right
fun P(
    a: Int = 0, s: Float = 1f,
    f: Typeface = F.r, c: Int = colors.t,
    x: Float = 1f,
    h: Shader? = null,
    t: Boolean = false,
    u: Boolean = false,
    l: Float = 0f,
    bold: Boolean = false,
): Paint {
    P.t.textAlign = when (a) {
        1 -> {
            Paint.Align.CENTER
        }

        0 -> {
            Paint.Align.LEFT
        }

        else -> {
            Paint.Align.RIGHT
        }
    }
    // Size is a multiple of scale, e.g. scale 40 and s = 0.5 give a text size of 20.
    P.t.textSize = s * scale
    P.t.color = c
    P.t.typeface = f
    P.t.textScaleX = x
    // Every field is written on each call, including a null shader and false flags, so no setting
    // from an earlier caller carries over.
    P.t.shader = h
    P.t.isStrikeThruText = t
    P.t.isUnderlineText = u
    P.t.letterSpacing = l
    P.t.isFakeBoldText = bold
    return P.t
}

/**
 * Fill paint; passing null for h, m or cf clears whatever an earlier caller set on the shared P.f.
 */
fun Pf(
    c: Int = colors.t,
    h: Shader? = null,
    m: MaskFilter? = null,
    cf: ColorFilter? = null
): Paint {
    P.f.color = c
    P.f.shader = h
    P.f.maskFilter = m
    P.f.colorFilter = cf
    return P.f
}

/**
 * r picks round caps, which reach half the stroke width past each endpoint; otherwise butt caps
 * end exactly at the endpoints.
 */
fun Ps(w: Float, c: Int = colors.t, r: Boolean = false): Paint {
    P.s.strokeWidth = w
    P.s.color = c
    P.s.strokeCap = if (r) Paint.Cap.ROUND else Paint.Cap.BUTT
    return P.s
}

// Stroke width is never thinner than one pixel
fun Pa(w: Float = 1f, c: Int = colors.t): Paint {
    // The floor is applied after w.r, so any smaller result is raised to 1.
    P.a.strokeWidth = max(1f, w.r)
    P.a.color = c
    return P.a
}

/**
 * Reassigns every typeface, filter and bitmap, so it must run before drawing and again after U.thm
 * or the colours change.
 */
fun iniDrw(A: AC) {
    F.r = Typeface.createFromAsset(
        A.assets,
        "font/Roboto-Regular.ttf"
    )
    F.i = Typeface.createFromAsset(
        A.assets,
        "font/Roboto-Italic.ttf"
    )
    F.f = Typeface.createFromAsset(
        A.assets,
        "font/rbv-46.ttf"
    )
    F.m = Typeface.createFromAsset(
        A.assets,
        "font/Roboto-Medium.ttf"
    )
    F.mi = Typeface.createFromAsset(
        A.assets,
        "font/Roboto-MediumItalic.ttf"
    )
    F.b = Typeface.createFromAsset(
        A.assets,
        "font/Roboto-Bold.ttf"
    )
    F.fi = Typeface.createFromAsset(
        A.assets,
        "font/rbv-46i.ttf"
    )
    F.s = Typeface.createFromAsset(
        A.assets,
        "font/sky.ttf"
    )
    F.sy = Typeface.createFromAsset(
        A.assets,
        "font/sym.ttf"
    )
    F.ar = Typeface.createFromAsset(
        A.assets,
        "font/encode.ttf"
    )
    F.rr = Typeface.createFromAsset(
        A.assets,
        "font/Roboto-Regular_.ttf"
    )
    F.ms = Typeface.createFromAsset(
        A.assets,
        "font/RobotoMono-Regular.ttf"
    )
    // Styles are set only here; the P-style functions never touch style, so without this call P.a
    // and P.s would keep the default fill style.
    P.a.style = Paint.Style.STROKE
    P.s.style = Paint.Style.STROKE
    P.f.style = Paint.Style.FILL
    // Each filter stores its colour from colors as it is at this moment, so a later colour change needs
    // iniDrw to run again. SRC_IN tints while keeping the source alpha, and SCREEN lightens.
    ftl = PorterDuffColorFilter(colors.tl, PorterDuff.Mode.SRC_IN)
    ftd = PorterDuffColorFilter(colors.t, PorterDuff.Mode.SRC_IN)
    fgl = PorterDuffColorFilter(colors.uuu, PorterDuff.Mode.SRC_IN)
    fgr = PorterDuffColorFilter(colors.uu, PorterDuff.Mode.SCREEN)
    fgr1 = PorterDuffColorFilter(colors.td, PorterDuff.Mode.SCREEN)
    fgr2 = PorterDuffColorFilter(colors.tb, PorterDuff.Mode.SCREEN)
    pinn = BitmapFactory.decodeResource(A.resources, R.drawable.pinl)
    // theme 0 uses the plain drawables, any other theme the underscored variants
    llb.clear()
    // The clear above keeps the list at four entries when iniDrw runs again.
    llb.add(
        BitmapFactory.decodeResource(
            A.resources,
            if (U.thm == 0) R.drawable.lld else R.drawable.lld_
        )
    )
    llb.add(
        BitmapFactory.decodeResource(
            A.resources,
            if (U.thm == 0) R.drawable.llx else R.drawable.llx_
        )
    )
    llb.add(
        BitmapFactory.decodeResource(
            A.resources,
            if (U.thm == 0) R.drawable.llr else R.drawable.llr_
        )
    )
    llb.add(
        BitmapFactory.decodeResource(
            A.resources,
            if (U.thm == 0) R.drawable.llt else R.drawable.llt_
        )
    )
}
