/*
 * Holds layout sizes as mutable fields, first computed from scale when a Dims is built. clc later
 * rewrites all of them by reflection from the baseDims instance, so each field follows a change of
 * scale in proportion to its base value.
 */
package garmetix.aq

import kotlin.math.round

class Dims {
    /**
     * Starts at 0; clc sets it from wp0, not from scale.
     */
    var s = 0
    var ss = scaled(1.6f)
    var i = scaled(0.9f)
    var e = scale * 0.09f
    var e0 = scale * 0.085f
    var e1 = scale * 0.075f
    var es = scale * 0.065f
    var b = scale * 0.04f
    var ic = scaled(3.3f)
    var icl = scaled(4.4f)
    var mh = scaled(1.75f)

    var sts = scaled(0.2f)
    var lp = scale * 0f
    var lt = scaled(0.75f)
    /**
     * round on a Float returns a Float, so a and al are Float fields and clc scales them without
     * rounding.
     */
    var a = round(scale * 0.05f)
    var al = round(scale * 0.09f)
    var rr = scale * 0.2f
    var bl = scale * 0.33f

    // Rescales every field from the baseDims values to the current scale
    fun clc() {
        // Every declared field must be an Int or a Float, because anything not reported as
        // primitive int is cast to Float. Each baseDims value is scaled by scale/1000, so 40 at scale 500
        // becomes 20.
        Dims::class.java.declaredFields.forEach {
            if (it.type.toString() == "int") {
                // Integer division truncates, so 7 at scale 500 gives 3.
                it.set(this, (it[baseDims] as Int) * scale.i / 1000)
            } else {
                it.set(this, (it[baseDims] as Float) * scale / 1000)
            }
        }
        // Must follow the loop, because the loop also overwrites s.
        s = (wp0 * 0.055f).i
        a = (baseDims.a) * scale / 1000
        al = (baseDims.al) * scale / 1000
    }

}
