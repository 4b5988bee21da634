/*
 * Bundles display text, colors, typeface and flags for one entry, plus optional Boolean properties
 * bound by reference and a callback taking an Int.
 */
package garmetix.aq

import android.graphics.Typeface
import kotlin.reflect.KMutableProperty0

class Mi(
    val t: String,
    val tr: String? = null,
    val v: KMutableProperty0<Boolean>? = null,
    val c: Int = colors.t,
    val cr: Int = colors.t,
    val f: Typeface = F.r,
    val dis: Boolean = false,
    val tm: Int? = null,
    val cs: List<Int>? = null,
    val cnt: Boolean = false,
    val pin: KMutableProperty0<Boolean>? = null,
    val ex: (Int) -> Unit
)
