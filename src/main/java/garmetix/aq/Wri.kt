/*
 * Holds the text, colour, typeface and layout settings for one piece of drawn text.
 */
package garmetix.aq

import android.graphics.Typeface

class Wri (var t: String, var c: Int = colors.t, var f: Typeface = F.r,
           var s: Float = 1f, var ys: Float = 0f, var xs: Float = 0f, var sx: Float = 1f,
           var sh: Float = 0f, var ls: Float = 0f, var th: Boolean = false, var dis: Boolean = false)
