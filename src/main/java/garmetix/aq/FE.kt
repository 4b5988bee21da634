/*
 * Starts POST requests through a Cronet engine with a JSON body, and keeps shared state about them
 * in top-level variables. For tags "s" and "d", `fe` may first show a message through `msg0`. When
 * a thumbnail is given, it also records the request as an `FE` in `fes`. It then keeps the started
 * request in `ur`, `ud` or `urc` by tag. `gt` does a plain HTTP download on the IO dispatcher and
 * passes on only the first line of the response.
 */
package garmetix.aq

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.chromium.net.UrlRequest

/**
 * A data structure for the essential data fetched for each app.
 */
class FE(var u: String, var s: String, var thn: String, var fai: String,
				 	var d: String?, var m: Boolean?)

var err              = 0
// flags that suppress the loading message
var nf   = false
var nnf  = false
var nnnf = false
/**
 * Each holds the last request started for its tag; a later call with the same tag overwrites it.
 */
var ud  : UrlRequest? = null
var ur  : UrlRequest?= null
var urc : UrlRequest? = null

var fes = mutableListOf<FE>()

// POST a JSON body through Cronet
fun fe(
    activity: AC,
    url: String,
    text: String,
    onSuccess: (String, Int) -> Unit,
    onFailure: (i: Int) -> Unit,
    tag: String? = null,
    showToast: Boolean? = null,
    id: Int = 0,
    large: Boolean = false,
    thumbnail: String? = null,
    fallbackIcon: String? = null,
    onDone: () -> Unit = { }
) {
    // A message is shown only for tags "s" and "d", and only while none of the three suppress
    // flags is set.
    if (tag == "s" || tag == "d") {
        if (!(nf || nnf || nnnf))
            msg0(activity, tag, showToast)
    }

    var fetchEntry: FE? = null

    if (thumbnail != null) {
        // If a thumbnail is passed, fallbackIcon must not be null, or this throws.
        fetchEntry = FE(url, text, thumbnail, fallbackIcon!!, tag, showToast)
        fes.add(fetchEntry)
    }

    val cn = Cn(
        activity,
        onSuccess,
        onFailure,
        tag,
        showToast,
        id,
        fetchEntry,
        onDone
    )

    // Each call gets its own single-thread executor, which runs both the request callbacks and the
    // upload provider.
    val service  = java.util.concurrent.Executors.newSingleThreadExecutor()
    val executor = service as java.util.concurrent.Executor
    val ce       = ce!!
    val builder = ce.newUrlRequestBuilder(url, cn, executor)
        .addHeader("Content-Type", "application/json; charset=UTF-8")
        .setHttpMethod("POST")
        .setUploadDataProvider(if (large) Udp(text) else Up(text) , executor)

    val request = builder.build()
    request.start()

    if (tag != null)
        when(tag) {
            "s" -> ur = request
            "d" -> ud = request
            "c" -> urc = request
        }
}

fun msg0(
    activity: AC,
    tag: String?,
    showToast: Boolean?
) {
    // With null showToast, "loading ..." is shown; with true and a tag, "searching ..."; otherwise
    // the text is only stored in msn.
    if (showToast == null) activity.msg("loading ...")
    else if (showToast && tag != null) activity.msg("searching ...")
    else msn = "loading ..."
}

// read the first line of a response in the background
fun gt(
    activity: AC,
    url: String,
    onSuccess: (String) -> Unit,
    onFailure: () -> Unit
) {
    activity.launch(Dispatchers.IO) {
        // basic http download
        val url = URL(url)
        val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 4000
        try {
            val body    = BufferedReader(InputStreamReader(connection.inputStream))
            val i     = body.readLine()
            // An empty body makes readLine return null, so this throws and onFailure runs instead;
            // both callbacks run on the IO thread.
            onSuccess(i!!)
        }
        catch (e: Exception) { onFailure() }
        finally {
            connection.disconnect()
        }
    }
}
