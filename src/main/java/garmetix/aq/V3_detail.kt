package garmetix.aq

import com.facebook.drawee.generic.RoundingParams

/**
 * Corner radius is a fifth of dims.icl, so the rounding scales with that size.
 */
val ril = RoundingParams.fromCornersRadius(dims.icl * 0.2f)
