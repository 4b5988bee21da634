/*
 * Shows a toast, long when d is 1 and short otherwise, and shows a Vpt tip only when five
 * conditions all hold.
 */
package garmetix.aq

import android.widget.Toast

fun nf(A: AC, m: String, d: Int = 1) =
    Toast.makeText(A, m, if (d != 1) Toast.LENGTH_SHORT else Toast.LENGTH_LONG).show()

fun vpt(A: AC) {
    if (U.hgo && cv == 0 && A.vpt == null &&
        A.dlg.isEmpty() && rl.isNotEmpty()) {
        Vpt(A, "Tap here to view the results", 6.73f)
    }
}
