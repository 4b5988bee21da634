package garmetix.aq

import kotlin.math.round

class Dims {
    var s = 0
    var ss = S(1.6f)
    var i = S(0.9f)
    var e = garmetix.aq.s * 0.09f
    var e0 = garmetix.aq.s * 0.085f
    var e1 = garmetix.aq.s * 0.075f
    var es = garmetix.aq.s * 0.065f
    var b = garmetix.aq.s * 0.04f
    var ic = S(3.3f)
    var icl = S(4.4f)
    var mh = S(1.75f)

    var sts = S(0.2f)
    var lp = garmetix.aq.s * 0f
    var lt = S(0.75f)
    var a = round(garmetix.aq.s * 0.05f)
    var al = round(garmetix.aq.s * 0.09f)
    var rr = garmetix.aq.s * 0.2f
    var bl = garmetix.aq.s * 0.33f

    // Rescales every field from the baseDims values to the current scale
    fun clc() {
        // Every declared field must be an Int or a Float, because anything not reported as
        // primitive int is cast to Float. Each baseDims value is scaled by s/1000, so 40 at scale 500
        // becomes 20.
        Dims::class.java.declaredFields.forEach {
            if (it.type.toString() == "int") {
                // Integer division truncates, so 7 at scale 500 gives 3.
                it.set(this, (it[baseDims] as Int) * garmetix.aq.s.i / 1000)
            } else {
                it.set(this, (it[baseDims] as Float) * garmetix.aq.s / 1000)
            }
        }
        // Must follow the loop, because the loop also overwrites s.
        s = (wp0 * 0.055f).i
        a = (baseDims.a) * garmetix.aq.s / 1000
        al = (baseDims.al) * garmetix.aq.s / 1000
    }

}
