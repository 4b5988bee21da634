/*
 * Builds the help-pointer sentence from five Wri pieces, alternating F.r and F.i at size s.
 */
package garmetix.aq

fun psm(s: Float): List<Wri> {
    return listOf<Wri>(
            "please see the ".run { Wri(this, colors.t, F.r, s) },
            "User Guide ".run { Wri(this, colors.t, F.i, s) },
            "from the ".run { Wri(this, colors.t, F.r, s) },
            "Help ".run { Wri(this, colors.t, F.i, s) },
            "menu".run { Wri(this, colors.t, F.r, s) }
    )
}

const val GP = false
