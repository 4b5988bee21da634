/*
 * After 500 ms, runs iniii(cc, cy) on the main thread.
 */
package garmetix.aq

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun AC.iniiiAfterDelay(cc: String?, cy: String?) {
    delay(500L)
    withContext(Dispatchers.Main) {
        // The call runs only if rsu is set and ac is still this receiver; otherwise the receiver
        // is kept in inir.
        if (rsu && ac == this@iniiiAfterDelay) {
            iniii(cc, cy)
        } else {
            inir = this@iniiiAfterDelay
        }
    }
}
