/*
 * Exports the loaded app results as a CSV file to a document the user picked. exr takes the picker
 * result and, if needed, tops up the ID list al with an "ap" request. exrl then loads result rows
 * into rl from al in mxf-sized "an" requests, exdl optionally loads description details into dl
 * the same way, and exe writes the file block by block through exp, esc, tx and fs. The steps
 * share global state: al, rl, dl, the query objects qq and qn, the request handles ur and ud, and
 * the target URI exu. The error handlers and the end of a write trim rl back to dl's size.
 */
package garmetix.aq

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import java.io.FileWriter
import kotlin.math.round
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val exnm = 20000
val exnu = 2000
/**
 * Set by exr and read later by exe, md and the share/view intents, which dereference it with !!,
 * so exr must store it before exe runs.
 */
var exu: Uri? = null
val mxf = 1000 // rows requested per fetch

/**
 * Handles the result of the file picker: fetches the missing result rows (and descriptions,
 * if requested) and then writes them to the chosen file as CSV.
 */
fun exr(A: AC, r: Int, d: Intent?) {
    // Cancelling the picker ends the export silently, with no message.
    if (r == Activity.RESULT_CANCELED) return
    if (r != Activity.RESULT_OK || d == null || d.data == null) {
        nf(A, "Error accessing file")
        return
    }

    // Kept globally because the write only happens after the asynchronous fetches finish.
    exu = d.data

    // fetch more IDs if needed
    val maxRows = u.exn.coerceAtMost(nr)
    if (al.size < maxRows) {
        Prg(A, "Fetching data ...")
        qq.n0 = al.size
        // Asks for 50 IDs beyond the shortfall, capped at what remains; e.g. maxRows 3000, al.size
        // 1000, nr 5000 gives min(2050, 4000) = 2050.
        qq.n = (maxRows - al.size + 50).coerceAtMost(nr - al.size)
        L("**", maxRows, al.size, nr, qq.n)
        qq.uu = " EXP $maxRows ${u.exr} ${u.exi} ${u.exf}"
        ur?.cancel()
        val fetchUrl = fu + "ap"
        fe(A, fetchUrl, gs.toJson(qq),
            { result, fetchId ->
                ur = null
                val page = gs.fromJson(result, R0::class.java)
                // The else below belongs to this if, so rows are only added when the response
                // carries no error.
                if (page.e != null) A.runOnUiThread {
                    nf(A, "ERROR FETCHING DATA")
                    A.prg?.rm()
                    // Drops result rows that lack details, the same trim every error path here
                    // applies.
                    while (rl.size > dl.size)
                        rl.removeAt(rl.lastIndex)
                } else {
                    al.addAll(page.al!!)
                    L("**", page.al.size, al.size)
                    A.launch(Dispatchers.IO) {
                        // wait until every result row has its details
                        while (rl.size > dl.size) delay(500)
                        exrl(A, maxRows)
                    }
                }
            },
            { _ ->
                ur = null
                A.runOnUiThread {
                    nf(A, "ERROR FETCHING DATA")
                    A.prg?.rm()
                    while (rl.size > dl.size)
                        rl.removeAt(rl.lastIndex)
                }
            }, "s", false, 0, true)
        // The request body was already serialized by gs.toJson before fe was called, so restoring
        // the shared page size here does not change the request.
        qq.n = na
    } else if (rl.size < maxRows) {
        Prg(A, "Fetching data ...")
        A.launch(Dispatchers.IO) {
            while (rl.size > dl.size) delay(500)
            exrl(A, maxRows)
        }
    } else exe(A, maxRows)
}

// Fetches result rows in chunks of mxf until n rows are loaded.
suspend fun exrl(A: AC, n: Int) {
    // With descriptions requested, loading rows fills only the first half of the progress bar and
    // exdl fills the second half.
    val progressFraction = if (u.exf) 0.5f else 1.0f
    // E.g. n 2000, rl.size 1000 and descriptions on gives 1000 / 2000 * 0.5 = 0.25.
    val progress = rl.size / n.f * progressFraction
    A.runOnUiThread {
        A.prg?.u(progress)
    }
    // exdl reuses this object, changing only d and a, so exdl must run after exrl has built it.
    qn = Qn(p = u.exi, f = qq.f, d = false)
    // Takes the next IDs after the rows already loaded; e.g. rl.size 1000, n 2500 and mxf 1000
    // quote al[1000 until 2000].
    qn.a = al.subList(rl.size, n.coerceAtMost(rl.size + mxf))
        .joinToString(",") { "'$it'" }
    ur?.cancel()
    val fetchUrl = fu + "an"
    fe(A, fetchUrl, gs.toJson(qn),
        { result, fetchId ->
            ur = null
            val holder = gs.fromJson(result, RlListWrapper::class.java)
            srl(A, holder.l)
            // Each chunk starts the next in a new coroutine until rl reaches n, then moves to
            // descriptions or straight to writing.
            if (rl.size < n)
                A.launch(Dispatchers.IO) {
                    exrl(A, n)
                }
            else if (u.exf) {
                exdl(A, n)
            } else {
                exe(A, n)
            }
        },
        { _ ->
            ur = null
            A.runOnUiThread {
                nf(A, "ERROR FETCHING DATA X")
                A.prg?.rm()
                while (rl.size > dl.size)
                    rl.removeAt(rl.lastIndex)
            }
        }, "s", false, 0, true)
}

// Fetches the descriptions in chunks of mxf until n rows have details.
fun exdl(A: AC, n: Int) {
    A.runOnUiThread {
        // E.g. n 2000 and dl.size 1000 gives 0.5 + 0.25 = 0.75.
        A.prg?.u(0.5f + dl.size / n.f * 0.5f)
    }
    qn.d = true
    // Slices from dl.size, so detail requests follow the rows that already have details.
    qn.a = al.subList(dl.size, n.coerceAtMost(dl.size + mxf))
        .joinToString(",") { "'$it'" }
    ud?.cancel()
    val fetchUrl = fu + "an"
    fe(A, fetchUrl, gs.toJson(qn),
        { result, fetchId ->
            ud = null
            val holder = gs.fromJson(result, DlListWrapper::class.java)
            sdl(A, holder.l)
            if (dl.size < n)
                exdl(A, n)
            else {
                exe(A, n)
            }
        },
        { _ ->
            ud = null
            A.runOnUiThread {
                nf(A, "ERROR FETCHING DATA")
                A.prg?.rm()
                while (rl.size > dl.size)
                    rl.removeAt(rl.lastIndex)
            }
        }, "d", false, 0, true)
}

// Writes the first n rows to the chosen file in blocks of 100 rows.
fun exe(A: AC, n: Int) {
    A.runOnUiThread {
        A.prg?.u(0f, "Writing file ...")
    }
    A.launch(Dispatchers.IO) {
        try {
            // Opens the picked document for writing through the content resolver.
            val pfd = A.contentResolver.openFileDescriptor(exu!!, "w")
            pfd?.use {
                FileWriter(it.fileDescriptor).use { out ->
                    for (from in 0 until n step 100) {
                        // Updates progress once every ten blocks, i.e. every 1000 rows.
                        if (from % 1000 == 0) withContext(Dispatchers.Main) {
                            A.prg?.u(from / n.f)
                        }
                        // E.g. n 250 writes blocks [0,100), [100,200) and [200,250); the header
                        // comes only with the block at 0, and with n 0 nothing is written at all.
                        out.append(exp(from, (from + 100).coerceAtMost(n)))
                    }
                }
            }
            withContext(Dispatchers.Main) {
                // drop result rows that have no details yet
                while (rl.size > dl.size)
                    rl.removeAt(rl.lastIndex)
                A.prg?.rm()
                // The message names the saved file by the display name md reads.
                val message = (md(A, exu!!) + "<><small>\n               " +
                        "Note that Excel does not correctly import special characters<br> \n               " +
                        "from CSV by default, but Google Sheets and OpenOffice do.</small>").trimIndent()
                val marginPx = scaled(24.7f)
                Dlg(A, "File Saved",
                    "Open", "Share",
                    message, b = 0, ww = marginPx, tap = true, crs = true, equal = true,
                    erm = false, arm = false, ex = {
                        try {
                            // Passes the written document itself as the shared stream.
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/csv"
                            intent.putExtra(Intent.EXTRA_STREAM, exu!!)
                            A.startActivity(Intent.createChooser(intent, "Share"))
                        } catch (e: Exception) {
                            nf(A, "Share not available")
                        }
                    }, ec = {
                        try {
                            // Grants the receiving app read access to the document so it can open
                            // the CSV.
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                setDataAndType(exu!!, "text/csv")
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            }
                            A.startActivity(intent)
                        } catch (e: Exception) {
                            nf(A, "No app available to open CSV")
                        }
                    })
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                nf(A, "Error saving file")
                e.printStackTrace()
                A.prg?.rm()
                while (rl.size > dl.size)
                    rl.removeAt(rl.lastIndex)
            }
            e.printStackTrace()
        }
    }
}

/**
 * Returns the first row's display name for the URI, or an empty string when the query yields no
 * cursor or no row.
 */
fun md(A: AC, u: Uri): String {
    A.contentResolver.query(u, null, null, null, null, null)?.use {
        return if (it.moveToFirst()) {
            val columnIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            it.getString(columnIndex)
        } else ""
    }
    return ""
}

/**
 * Builds the CSV text for rows n0 until n1 of rl, adding the header line only when n0 is 0; each
 * field ends with a comma via esc, so lines end with a trailing comma.
 */
fun exp(n0: Int, n1: Int): StringBuilder {
    val sb = StringBuilder()
    // 0) Header
    if (n0 == 0) {
        sb.append("Name,Developer,Google Play URL,")
        sb.append("User Rating (${u.c}),")
        // Star columns run from 5 down to 1 to match the row loop over j from 4 down to 0.
        if (u.exr) for (i in 5 downTo 1) sb.append("$i Star,")
        sb.append("User Rating (world),")
        if (u.exr) for (i in 5 downTo 1) sb.append("$i Star,")
        sb.append("# Ratings,# Downloads,Current Downl. / month,Downl. / month increase %,Updated,Released," +
                "Price,In-App Min,In-App Max,Play Pass,Ads,Category,Age Rating,Download size,Required Android," +
                "Target API Level,Dev. Website,Dev. Email,Dev. Addr. Country,Dev. Phone Country,Summary,")
        if (u.exf) sb.append("Description,")
        if (u.exi) {
            sb.append("Icon,Feature graphic,")
            for (i in 1..24) sb.append("Screenshot $i,")
        }
    }
    // 1) Rows
    for (i in n0 until n1) {
        val item = rl[i]!!
        sb.append("\n")
        // ROW ENTRIES
        sb.append(esc(tx(item.nm)))
        sb.append(esc(tx(item.dev)))
        // Quotes are doubled twice: a"b becomes a""b inside the formula via fs, then a""""b in the
        // CSV via esc, which the CSV reader turns back into a""b.
        sb.append(esc("=HYPERLINK(\"${fs(pu)}${fs(item.an)}\")"))
        // User ratings
        val averageRating = item.ra
        val notRated = (averageRating == null || averageRating == 0f)
        // The stored rating is ten times the value shown; e.g. 43 is written through fm2 as 4.3.
        sb.append(esc(if (notRated) "" else fm2.format(averageRating!! / 10)))
        if (u.exr) {
            val n = item.di.sum()
            // Share of each star level in percent; e.g. di [1,1,2,6,10] sums to 20 and j 4 gives
            // 10 * 100 / 20 = 50%. Unrated apps get bare commas so the columns still line up.
            for (j in 4 downTo 0) sb.append(if (notRated) "," else "${((item.di[j] * 100) / n).ri}%,")
        }
        val worldAverageRating = item.rw
        val worldNotRated = (worldAverageRating == null || worldAverageRating == 0f)
        sb.append(esc(if (worldNotRated) "" else fm2.format(worldAverageRating!! / 10)))
        if (u.exr) {
            val n = item.diw.sum()
            for (j in 4 downTo 0) sb.append(if (worldNotRated) "," else "${((item.diw[j] * 100) / n).ri}%,")
        }
        sb.append(esc(item.ratc))
        sb.append(esc(item.dwn))
        sb.append(esc(item.dwnm))
        // The monthly change is written as a rounded percentage; e.g. 0.1234 becomes 12.0, and
        // null becomes 0.
        sb.append(esc((item.dwmp?.let { round(it * 100) } ?: 0f)))
        sb.append(esc(item.upd))
        // Keeps only the first ten characters of the release value.
        sb.append(esc(item.rel?.take(10)))
        sb.append(esc(fpri(item.pr)))
        sb.append(esc(fpri(item.il)))
        sb.append(esc(fpri(item.ih)))
        sb.append(esc(if (item.pss) "yes" else "no"))
        sb.append(esc(if (item.ads) "yes" else "no"))
        sb.append(esc(tx(item.cat)))
        sb.append(esc(esr(item)))
        sb.append(esc(item.szl))
        sb.append(esc(item.req))
        sb.append(esc(item.tar))
        // An empty website gives an empty field instead of an empty hyperlink.
        sb.append(esc(if (item.devs.isEmpty()) "" else "=HYPERLINK(\"${fs(item.devs)}\")"))
        sb.append(esc(tx(item.deve)))
        sb.append(esc(csm[item.devc]))
        sb.append(esc(csm[item.devcc]))
        // The summary loses its sss tags and newlines; the description below keeps its newlines,
        // which esc quotes.
        sb.append(esc(tx(item.sm.replace("<sss>", "").replace("</sss>", "").replace("\n", ""))))
        if (u.exf) sb.append(esc(tx(dl[i]!!.des.replace("<sss>", "").replace("</sss>", ""))))
        if (u.exi) {
            sb.append(esc("=HYPERLINK(\"${fs(icn(item.icn))}\")"))
            // A missing feature graphic still takes its column as a bare comma.
            sb.append(if (item.fea != null) esc("=HYPERLINK(\"${fs(icd(item.fea))}\")") else ",")
            // Falls back to the detail row dl[i], which must exist when the row carries no
            // pictures.
            val picUrls = item.pic ?: dl[i]!!.pic
            val scores = item.pics ?: dl[i]!!.pics!!
            val fPicIndex = feap(scores, u.fi, 1)
            // The screenshot whose index feap returns is skipped; indexes past the list's end
            // become empty columns.
            for (j in 0 until mxp) {
                if (j != fPicIndex)
                    sb.append(if (j < picUrls!!.size) esc("=HYPERLINK(\"${fs(icd(picUrls[j]))}\")") else ",")
            }
        }
    }
    return sb
}

// Text values starting with a formula character are prefixed so spreadsheets show them as text.
private fun tx(s: Any?): Any? =
    if (s is String && s.isNotEmpty() && s[0] in "=+-@\t\r") "'$s" else s

// Doubles quotes so the value stays inside a formula string literal.
private fun fs(s: Any?): String = s.toString().replace("\"", "\"\"")

/**
 * Turns one value into a CSV field followed by its separating comma.
 */
fun esc(s: Any?): String {
    // Null becomes an empty field.
    if (s == null) return ","
    // Escape quotes and wrap the field in quotes if needed
    val value = s.toString().replace("\"", "\"\"")
    // E.g. a,b is written as "a,b", while plain text is left unquoted.
    return (if (value.contains("\"") || value.contains("\n") || value.contains(",")) "\"$value\"" else value) + ","
}
