package garmetix.aq

import android.graphics.Color

var C = CC()
@get:JvmName("c_") @set:JvmName("c_") var c: CC get() = C; set(v) { C = v }
val colors get() = C
val D0 = DD()
val D = DD()
@get:JvmName("d_") val d get() = D
val dims get() = D
const val s1 = 0.93f
const val s2 = 0.87f
const val s3 = 0.82f
const val s4 = 0.775f
val lnsp = 1.22f

/**
 * Views read C when they are built, as Cb does in ini, so recreating the activity applies a
 * changed palette.
 */
fun chgc(A: AC) = A.run { rst = true; recreate() }

fun thd() {
    C.b = hsl(0, 0, 0)
    C.bh = hsl(193, 15, 0)
    C.bb = hsl(200, 11, 0)
    C.ba = hsl(210, 7, 42)
    C.bd = hsl(193, 15, 4)
    C.be = hsl(200, 11, 7)
    C.bdd = hsl(210, 9, 17)
    C.d = hsl(0, 0, 0)
    C.bi = hsl(60, 42, 4)
    C.bs = hsl(205, 100, 11)
    C.t = hsl(0, 0, 82)
    C.tb = hsl(0, 0, 70)
    C.td = hsl(0, 0, 80)
    C.tl = hsl(0, 0, 70)
    C.cl = hsl(0, 0, 56)
    C.tc = hsl(0, 0, 65)
    C.u = hsl(0, 0, 57)
    C.uu = hsl(0, 0, 48)
    C.uuu = hsl(0, 0, 42)
    C.e = hsl(0, 0, 60)
    C.e1 = hsl(0, 0, 45)
    C.e2 = hsl(0, 0, 45)
    C.e3 = hsl(0, 0, 35)
    C.es = hsl(0, 0, 51)
    C.ee = hsl(0, 0, 67)
    C.h = hsl(207, 100, 67)
    C.hc = hsl(207, 100, 67)
    C.hd = hsl(207, 70, 33)
    C.hcd = hsl(207, 50, 39)
    // hs and w copy the Int values of h and r at this moment. Later changes to h or r do not carry
    // over.
    C.hs = C.h
    C.li = hsl(207, 100, 63)
    C.sh = hsl(207, 100, 63)
    C.g = hsl(165, 100, 41)
    C.gd = hsl(157, 70, 33)
    C.gg = hsl(168, 100, 65)
    C.gs = hsl(162, 100, 70)
    C.r = hsl(358, 100, 50)
    C.w = C.r
    C.zd = hsl(200, 0, 20, 67)
    C.ze = hsl(200, 0, 20, 33)
    C.b0 = c0(C.b)
    C.t0 = c0(C.t)
    C.h0 = c0(C.h)
    // These markup colors are written separately from the Int colors above, so changing one does
    // not change the other.
    C.clh = "<font color=#57b3ff>"
    C.cll = "<font color=#57b3ff>"
    C.clg = "<font color=#00d19d>"
    C.clu = "<font color=#999999>"
    C.cluu = "<font color=#949494>"
    C.clr = "<font color=#ff1a1a>"
    C.clb = "<font color=#7ec0dd>"
    C.clv = "<font color=#00e6e6>"
    C.rcl = listOf(
        hsl(160, 100, 42),
        hsl(160, 40, 69),
        hsl(0, 0, 69),
        hsl(0, 45, 69),
        hsl(355, 100, 70)
    )
}

// Same color with zero alpha
fun c0(c: Int): Int = Color.argb(0, Color.red(c), Color.green(c), Color.blue(c))
