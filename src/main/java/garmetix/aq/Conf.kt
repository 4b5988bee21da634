/*
 * Holds shared theme state: the mutable colors palette, two Dims instances, four scale factors and
 * a line spacing. thd overwrites colors with a dark palette built from hsl values and HTML font
 * tags. chgc sets rst and recreates the activity.
 */
package garmetix.aq

import android.graphics.Color

var colors = Colors()
val baseDims = Dims()
val dims = Dims()
const val s1 = 0.93f
const val s2 = 0.87f
const val s3 = 0.82f
const val s4 = 0.775f
val lnsp = 1.22f

/**
 * Views read colors when they are built, as Cb does in ini, so recreating the activity applies a
 * changed palette.
 */
fun chgc(A: AC) = A.run { rst = true; recreate() }

fun thd() {
    colors.b = hsl(0, 0, 0)
    colors.bh = hsl(193, 15, 0)
    colors.bb = hsl(200, 11, 0)
    colors.ba = hsl(210, 7, 42)
    colors.bd = hsl(193, 15, 4)
    colors.be = hsl(200, 11, 7)
    colors.bdd = hsl(210, 9, 17)
    colors.d = hsl(0, 0, 0)
    colors.bi = hsl(60, 42, 4)
    colors.bs = hsl(205, 100, 11)
    colors.t = hsl(0, 0, 82)
    colors.tb = hsl(0, 0, 70)
    colors.td = hsl(0, 0, 80)
    colors.tl = hsl(0, 0, 70)
    colors.cl = hsl(0, 0, 56)
    colors.tc = hsl(0, 0, 65)
    colors.u = hsl(0, 0, 57)
    colors.uu = hsl(0, 0, 48)
    colors.uuu = hsl(0, 0, 42)
    colors.e = hsl(0, 0, 60)
    colors.e1 = hsl(0, 0, 45)
    colors.e2 = hsl(0, 0, 45)
    colors.e3 = hsl(0, 0, 35)
    colors.es = hsl(0, 0, 51)
    colors.ee = hsl(0, 0, 67)
    colors.h = hsl(207, 100, 67)
    colors.hc = hsl(207, 100, 67)
    colors.hd = hsl(207, 70, 33)
    colors.hcd = hsl(207, 50, 39)
    // hs and w copy the Int values already set for h and r, and b0, t0 and h0 below read b, t and
    // h. These lines must stay after the colors they copy.
    colors.hs = colors.h
    colors.li = hsl(207, 100, 63)
    colors.sh = hsl(207, 100, 63)
    colors.g = hsl(165, 100, 41)
    colors.gd = hsl(157, 70, 33)
    colors.gg = hsl(168, 100, 65)
    colors.gs = hsl(162, 100, 70)
    colors.r = hsl(358, 100, 50)
    colors.w = colors.r
    colors.zd = hsl(200, 0, 20, 67)
    colors.ze = hsl(200, 0, 20, 33)
    colors.b0 = c0(colors.b)
    colors.t0 = c0(colors.t)
    colors.h0 = c0(colors.h)
    // These strings open HTML font spans that are placed inside text, as Cb's locked label does
    // with clr and cle.
    colors.clh = "<font color=#57b3ff>"
    colors.cll = "<font color=#57b3ff>"
    colors.clg = "<font color=#00d19d>"
    colors.clu = "<font color=#999999>"
    colors.cluu = "<font color=#949494>"
    colors.clr = "<font color=#ff1a1a>"
    colors.clb = "<font color=#7ec0dd>"
    colors.clv = "<font color=#00e6e6>"
    colors.rcl = listOf(
        hsl(160, 100, 42),
        hsl(160, 40, 69),
        hsl(0, 0, 69),
        hsl(0, 45, 69),
        hsl(355, 100, 70)
    )
}

// Same color with zero alpha
fun c0(c: Int): Int = Color.argb(0, Color.red(c), Color.green(c), Color.blue(c))
