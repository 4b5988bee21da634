package garmetix.aq

import android.view.Gravity
import kotlin.math.log
import kotlin.math.pow

// variables that can be accessed by all views:
var winw = 0 // current window width and height
var winh = 0
var dop = false
var py = true // whether window is portrait
private const val widthPortrait = 78f // text width for portrait
private const val widthLandscape = 96f // text width for landscape
const val wm0 = 24f
const val wm1 = 26.5f
val wmd = 30f
val wms = 29f
val wme = 30f
val wmt = 32.3f
var scale = 1000f // current scale
var SD = 0f  // scale derived from the display density
var sd =  0f  // default scale derived from the font-scaled density
var SL = 0f // current low end for settable scale
var SH = 0f  // current high end for settable scale
var SN = 0 // number of steps between SL and SH
var SI = 0 // current scale setting index
var inio = false // set once clcS has classified the device
var wp0 = 0 // scaled width of first page
var wp1 = 0 // scaled width of second page
var isph: Boolean? = null // whether it's a phone
// ratio 2^(1/21) between neighbouring scale steps
private val baseScaleStep = 2.0f.pow(1.0f/21.0f)
private var scaleFactor = baseScaleStep // factor between adjacent scale settings


/**
 * Truncates toward zero: with scale = 20, scaled(1.2f) gives 24 pixels.
 */
fun scaled(x: Float): Int {
    return (scale * x).toInt()
}

fun clcS() {
    py = winw < winh
    val dpi = dim.densityDpi.f
    // Physical dpi is clamped to 0.8 to 1.25 times densityDpi: with densityDpi 420 and an
    // xdpi/ydpi average of 600 it becomes 525.
    val dpiXY = maxOf(dpi * 0.8f, minOf(dpi * 1.25f, (dim.xdpi + dim.ydpi) / 2f))
    val dpiScaled = dim.scaledDensity * 160
    val minReadable = maxOf(12f, minOf(dpiXY, dpi) * 0.097f * 0.7f)
    val max = maxOf(dpiXY, dpi) * 0.097f * 1.5f
    val defaultScale = dpiScaled * 0.097f
    val highPortionScale = 0.72f * defaultScale
    SH = minOf(winw / wm1, minOf(max, 1.15f * defaultScale))
    SL = maxOf(winw / (if (py) widthPortrait else widthLandscape), minOf(SH / baseScaleStep, maxOf(minReadable, minOf(SH / baseScaleStep.pow(5), highPortionScale))))
    sd = defaultScale
    SD = (dpiXY + dpi) / 2f * 0.097f
    drd = 1.0f * SD
    // Bounds are refreshed on every call, but the phone/tablet class is set only on the first.
    if (inio) return
    // classify as phone or tablet by the window's short side in default-scale units
    if (minOf(winw, winh) / sd < 34f) isph = true else if (minOf(
            winw,
            winh
        ) / sd > 47f
    ) isph = false
    if (u.c.isNotEmpty() && isph == null) u.orl = true
    inio = true
}

fun iniS(A: AC) {
    // Uses at least 2 steps. scaleFactor then splits SH/SL into SN equal ratios, so cS(0) is SL
    // and cS(SN) is SH.
    SN = maxOf(2, log(SH / SL, baseScaleStep).r.i)
    scaleFactor = (SH / SL).pow(1.0f / SN)
    // Index of the default scale sd, clamped to 0..SN.
    val minInc = maxOf(0, minOf(SN, log(sd / SL, baseScaleStep).r.i))
    val scl = if (py) "SP" else "SL"
    // Per-orientation values are stored relative to minInc so they keep their meaning when SL
    // changes; "SA" holds the absolute index.
    SI = if (prf.contains(scl)) prf.getInt(scl, 0) + minInc else
    prf.getInt("SA", minInc)
    SI = maxOf(0, minOf(SN, SI))
    scale = cS(SI)
    vn = vn()
    A.stc()
    s3()
    dims.clc()
    A.su = Slu(A, rng(-minInc, SN - minInc), rng(-minInc, SN - minInc, 25), Fp(-1, -2, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0, 0, (minOf(winw, winh) * 0.022f).i))
    A.su.a = SI
    A.su.om = {
        val scaleOld = scale
        scale = cS(A.su.a)
        A.sz()
        if (hist(scaleOld)) { m6l[1] = 0f; A.ad.notifyItemRangeChanged(0, rl.size) }
    }
    A.su.oc = {
        A.szz()
        prf.edit().apply {
            putInt(if (py) "SP" else "SL", A.su.a - minInc)
            putInt("SA", A.su.a)
            apply()
        }
    }
}

fun cS(f: Int): Float {
    return (SL * scaleFactor.pow(f) * 100f).r / 100f
}

fun vn(): Int {
    // 3 pages when the window is at least 74.5 scale units wide, 2 from 50.5, else 1.
    return if (scale <= winw / 74.5f) 3 else if (scale <= winw / 50.5f) 2 else 1
}

fun s3() {
    // Each of the first vn-1 pages gets wm0 plus 20% of the width left after the minimal layout.
    // The last page takes the rest, so the widths sum to winw.
    wp0 = if (vn > 1) (scaled(wm0) + (winw - scaled((vn - 1) * wm0 + wm1)) * 0.2f).i else winw
    wp1 = if (vn > 1) winw - wp0 * (vn - 1) else winw
    tps = if (vn == 1) 0.6f else 1.0f
}

fun rng(a: Int, b: Int, s: Int = 1): MutableList<String> {
    val list = mutableListOf<String>()
    // Bounds snap toward zero to multiples of s and are inclusive: rng(-30, 60, 25) gives -25, 0,
    // 25, 50.
    for (i in (-((-a / s) * s) until (b / s) * s + 1).step(s)) list.add(i.toString())
    return list
}
