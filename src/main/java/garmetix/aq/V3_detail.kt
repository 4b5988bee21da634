package garmetix.aq

import com.facebook.drawee.generic.RoundingParams

/**
 * Corner radius is a fifth of d.icl, so the rounding scales with that size.
 */
val ril = RoundingParams.fromCornersRadius(d.icl * 0.2f)
