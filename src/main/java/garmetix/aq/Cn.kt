/*
 * Receives a Cronet request's events and turns the response body into a string for thn.
 * onResponseStarted accepts only status 200 and starts reading into b. onReadCompleted appends
 * each chunk to bs through rc and asks for the next one. onSucceeded hands the text to thn and
 * then thnn on the UI thread. The other outcomes of onResponseStarted, onSucceeded and onFailed
 * end in fai(id), and fe leaves the shared fes set on success, failure or cancel.
 */
package garmetix.aq

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.WritableByteChannel
import org.chromium.net.CronetException
import org.chromium.net.UrlRequest
import org.chromium.net.UrlResponseInfo

class Cn(
    val A: AC,
    val thn: (String, Int) -> Unit,
    val fai: (Int) -> Unit,
    val d: String?,
    val m: Boolean?,
    val id: Int,
    val fe: FE?,
    val thnn: () -> Unit
) : UrlRequest.Callback() {
    // The response body is collected into bs through rc
    val b: ByteBuffer = ByteBuffer.allocateDirect(100000)
    val bs = ByteArrayOutputStream()
    val rc: WritableByteChannel = Channels.newChannel(bs)

    override fun onRedirectReceived(request: UrlRequest?, info: UrlResponseInfo?, newLocationUrl: String?) {
        request?.followRedirect()
    }

    override fun onResponseStarted(request: UrlRequest?, info: UrlResponseInfo?) {
        if (info?.httpStatusCode == 200) {
            request?.read(b)
            if (al.isEmpty() && d == null) A.msg("loading ...", 0, m)
            nf = false; nnf = false
        } else {
            L("i?.httpStatusCode", info?.httpStatusCode)
            // Cancelling makes Cronet call onCanceled, which is where fe is removed on this path.
            request?.cancel()
            if (info?.httpStatusCode == 502 || info?.httpStatusCode == 503) // bad or unavail
                A.msg("Waiting for server to respond ...", -1, m)
            else A.msg("Server error, please contact us if this lasts", -1, m)
            nnf = true
            Thread.sleep(800)
            fai(id)
            E("fe fai ", info?.httpStatusCode)
        }
    }

    override fun onReadCompleted(request: UrlRequest, info: UrlResponseInfo, readBuffer: ByteBuffer) {
        // flip exposes the bytes just received for writing out, and clear then readies the same
        // buffer for the next read.
        readBuffer.flip()
        rc.write(readBuffer)
        readBuffer.clear()
        request.read(readBuffer)
    }

    override fun onSucceeded(request: UrlRequest?, info: UrlResponseInfo?) {
        var s = bs.toString()
        msn = ""; nnnf = false
        A.runOnUiThread {
            try {
                thn(s, id)
                thnn()
                err = 0
            } catch (e: Exception) {
                // err counts consecutive handler failures and resets on success. The message first
                // shows on the third failure in a row: err 0 and 1 stay silent, and err 2 shows
                // it.
                if (err > 1) {
                    A.msg("Server response error, please contact us is this lasts", -1, m)
                    nnnf = true
                }
                e.printStackTrace()
                Thread.sleep(1000)
                fai(id)
                E("fe fai s", e)
                err++
            }
        }
        if (fe != null) fes.remove(fe)
    }

    override fun onFailed(request: UrlRequest?, info: UrlResponseInfo?, e: CronetException) {
        A.msg("Waiting for network ...", -1, m)
        E("fe fai", e.message, e.cause, info, info?.allHeaders)
        nf = true
        Thread.sleep(1000)
        A.runOnUiThread { fai(id) }
        if (fe != null) fes.remove(fe)
    }

    override fun onCanceled(request: UrlRequest?, info: UrlResponseInfo?) {
        super.onCanceled(request, info)
        if (fe != null) fes.remove(fe)
    }
}
