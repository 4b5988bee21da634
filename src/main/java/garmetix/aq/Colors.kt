/*
 * Holds a mutable color palette: most entries are Int values built by hsl from three or four
 * numbers, a few are copied from or derived from other entries, ten are HTML font-opening strings
 * with fixed hex colors, and rcl is a five-entry list. The strings never follow changes to the Int
 * entries.
 */
package garmetix.aq

/**
 * Defaults are evaluated once, in parameter order, so hs, w, b0, t0 and h0 use whatever b, t, h
 * and r were passed in. Assigning b afterwards leaves b0 unchanged, and copy(b = x) also keeps the
 * old b0, because copy passes current values for unnamed parameters.
 */
data class Colors(
    var b: Int = hsl(0, 0, 100),
    var bh: Int = hsl(193, 15, 97),
    var bb: Int = hsl(200, 11, 89),
    var ba: Int = hsl(210, 7, 58),
    var bd: Int = hsl(193, 15, 96),
    var be: Int = hsl(200, 11, 93),
    var bdd: Int = hsl(210, 9, 83),
    var d: Int = hsl(0, 0, 17),
    var bi: Int = hsl(60, 42, 96),
    var bs: Int = hsl(205, 100, 89),

    var t: Int = hsl(0, 0, 37),
    var tb: Int = hsl(0, 0, 3),
    var td: Int = hsl(0, 0, 20),
    var tl: Int = hsl(0, 0, 45),
    var cl: Int = hsl(0, 0, 45),
    var tc: Int = hsl(0, 0, 45),

    var u: Int = hsl(0, 0, 55),
    var uu: Int = hsl(0, 0, 66),
    var uuu: Int = hsl(0, 0, 70),
    var e: Int = hsl(0, 0, 60),
    var e1: Int = hsl(0, 0, 70),
    var e2: Int = hsl(0, 0, 75),
    var e3: Int = hsl(0, 0, 78),
    var es: Int = hsl(0, 0, 49),
    var ee: Int = hsl(0, 0, 49),

    var h: Int = hsl(207, 100, 46),
    var hc: Int = hsl(207, 100, 51),
    var hd: Int = hsl(207, 70, 65),
    var hcd: Int = hsl(207, 50, 61),
    var hs: Int = h,
    var li: Int = hsl(200, 100, 37),
    var sh: Int = hsl(200, 100, 37),

    var g: Int = hsl(157, 100, 37),
    var gd: Int = hsl(157, 70, 67),
    var gg: Int = hsl(168, 100, 35),
    var gs: Int = hsl(162, 100, 70),

    var r: Int = hsl(358, 100, 61),
    var w: Int = r,
    var z: Int = 0,
    var zd: Int = hsl(200, 0, 20, 67),
    var ze: Int = hsl(200, 0, 20, 41),

    // derived from b, t and h
    var b0: Int = c0(b),
    var t0: Int = c0(t),
    var h0: Int = c0(h),

    var clt: String = "<font color=#545454>",
    var clh: String = "<font color=#007dfa>",
    var cll: String = "<font color=#007ebd>",
    var clg: String = "<font color=#00bd74>",
    var clu: String = "<font color=#999999>",
    var cluu: String = "<font color=#a6a6a6>",
    var clr: String = "<font color=#eb0000>",
    var clb: String = "<font color=#3c86c3>",
    var clv: String = "<font color=#00a1b3>",
    var cgl: String = "<font color=#7f8807>",

    var rcl: List<Int> = listOf(hsl(155, 100, 44), hsl(150, 30, 69), hsl(0, 0, 69), hsl(0, 45, 69), hsl(355, 100, 70))
)
