/*
 * After 500 ms, calls inii() on the main thread.
 */
package garmetix.aq

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun AC.initAfterDelay() {
    delay(500L)
    withContext(Dispatchers.Main) {
        // Both conditions must hold; otherwise the receiver is stored in inir.
        if (rsu && ac == this@initAfterDelay) {
            inii()
        } else {
            inir = this@initAfterDelay
        }
    }
}
