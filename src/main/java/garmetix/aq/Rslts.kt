/*
 * Runs a search: rq clears all result state and posts the query held in qq, and the reply handlers
 * then load result ids, rows and details in blocks while prefetching images around fi0. Every
 * request carries qid, and each handler returns early when its id differs from the current qid, so
 * replies to an older search are dropped. When ac is null, a handler stores its payload in rrf,
 * rrfc, rnf or rdf, or sets rqf, rqfc or rqnf, and does nothing else. Loading moves from rr to rqn
 * for rows, then rn, then rqn for details, then rd, which asks for the next block or for more ids.
 * Rows and details go into the slot whose index matches their id in al, so al must hold an id
 * before srl or sdl place it.
 */
package garmetix.aq

import android.view.View
import androidx.core.content.edit
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequest
import java.util.Collections
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Copied from rq's sw argument and cleared when the query is empty or converted; rr calls A.sw1()
 * only while it is still true.
 */
var sww = false
var vd = false
var vdd = false

lateinit var qq : Qq
lateinit var qn : Qn
var qre = false
/**
 * Total result count, -1 until the first reply; rr treats qq.n0 == 0 with nr < 0 as the first
 * block, and rd compares nr with al.size to decide whether more ids are needed.
 */
var nr = -1
var nv2 = false
var al = mutableListOf<String>()
var ml : MutableList<List<Float>>? = null
/**
 * rl and dl keep one slot for each id in al at the same index, null until that row or detail
 * arrives.
 */
var rl = mutableListOf<Rl?>()
var dl = mutableListOf<Dl?>()
/**
 * Start and count of the latest rqn call, read by rn and rd to know which range their reply
 * covers.
 */
var rs = 0
var rc = 0

/**
 * n1 rows come first, then rd asks for n2 more, so the first two blocks cover ids 0 to 49; each
 * later scroll block asks for nx rows.
 */
const val nx = 50
const val n1 = 12
const val n2 = 38
const val na = 400

/**
 * Handles of every image prefetch started since the last lit or rq, kept so they can be closed.
 */
private val fis = Collections.synchronizedList(mutableListOf<DataSource<Void?>>())
// Tracks URLs whose fetch has already been launched to prevent duplicate DataSource creation
private val fil: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

var tnr = ""

var all = 0
var rll = 0
var dll = 0

var idf = ""

/**
 * A query that is exactly one of these words is rejected by rq as too unspecific.
 */
val fqw = "jlj the and for to of you your in with is on this from all a an by it that".split(" ")

val fu1 = "https://afapi.org/"
val fu2 = "https://intcon.appquery.org/"
/**
 * Prefix of every request address; it starts equal to fu1.
 */
var fu = "https://afapi.org/"

fun qqi():Boolean {
    return ::qq.isInitialized
}

/**
 * Set when a failure handler ran while ac was null; rq clears them, and each handler clears its
 * own flag when it runs with ac present.
 */
var rqf = false
var rqfc = false
var rqnf = false

/**
 * Reply payloads held back while ac was null; rq and the matching handler reset them to "".
 */
var rrf = ""
var rrfc = ""
var rnf = ""
var rdf = ""

fun qqin():Boolean {
    return ::qq.isInitialized
}

fun rq(A : AC,
       sw : Boolean = false, // show waiting
       re : Boolean = false, // requery
       no2 : Boolean = false, // passed on as qq.no2
       sch : Boolean = false, // delayed re-run, skips the throttle
       editqq : (Qq) -> Unit = {}, // applied to qq right before it's sent
       thnn : () -> Unit = {} // passed on to fe
) {

    // A requery is ignored until a search has run.
    if (re && !u.didSearch)
        return
    u.didSearch = true

    // throttle: wait a second and run again
    if(!sch && (T() - trq < 1000 || rrq?.isActive == true)) {
        if (msg != "Please enter keywords or apply filters" && msg != "Please enter keywords or select individual categories")
            A.msg("Waiting ...")
        rrq?.cancel()
        rrq = A.launch (Dispatchers.IO) {
            delay(1000)
            withContext(Dispatchers.Main) {
                rq(A, sw, re, no2, true, editqq, thnn)
            }
        }
        return
    }
    trq = T()
    L("RQ")
    // Incrementing qid makes every reply still in flight fail its id check.
    qid ++

    riv = true

    prf.edit { putString("ls", "") }

    fes.clear()
    rqs = false; rqy = false
    rsrl = false

    qre = re
    nr = -1
    al.clear()
    rl.clear()
    dl.clear()

    all = 0
    rll = 0
    dll = 0

    A.da.notifyDataSetChanged()
    A.ds.clear()
    A.sb.invalidate()
    A.vc.srt.invalidate()
    A.vml.visibility = View.GONE
    A.rv.fling(0, 0) // stop current scrolling in resultlist
    A.rv.scrollToPosition(0)
    A.vml.lp.setMargins(0,0,0,0)

    sww = sw

    rqf = false
    rqfc = false
    rqnf = false
    rrf = ""
    rrfc = ""
    rnf = ""
    rdf = ""

    // Cancels ur, urc and ud and closes every prefetch, so nothing from the previous search lands
    // in the lists cleared above.
    ur?.cancel()
    urc?.cancel()
    ud?.cancel()

    for (f in fis) f.close()
    fis.clear()
    prq = -1

    if (vn > 1)
        A.l2.visibility = View.INVISIBLE
    vd = false
    vdd = false
    A.pc.ps = -1

    nf = false
    nnf = false
    nnnf = false

    val vpt = A.vpt
    vpt?.rm()

    // The text is trimmed and lowercased, with newlines and tabs turned into spaces, before the
    // word checks below.
    var t = A.sb.text.trim().toString().lowercase()
        .replace('\n', ' ').replace("\t", " ")
    if (t.length==0) sww = false

    // * Empty/unspecific query
    if (t in fqw) {
        A.msg("Query too unspecific, please add keywords", -1)
        if(vn == 1 && cv == 1) {
            A.sw0()
        }
        A.vc.fe.invalidate()
        return
    }

    // * "Apps & Categories" query
    M("rq")
    val appQueries = "app apps application applications game games".split(" ")
    // "game" or "games" selects A.cat.gl and the other words select A.cat.al; the text is cleared,
    // so the request runs on the category selection.
    if (t in appQueries) {
        cs.clear()
        cs.addAll(if (t=="game" || t=="games") A.cat.gl else A.cat.al)
        A.cat.rd(true)
        A.sb.setText("")
        t = ""
        sww = false
        Dlg(A,"Info",
            "","OK","Your query has been converted to a category selection"
        )
    }

    // * "Free & Paid" query
    else {
        val priceQueries =  "free paid".split(" ")
        // "free" sets the price range to 0..1 and "paid" to 1..vc.pri.mx, then the text is cleared
        // as above.
        if (t in priceQueries) {
            val vc = A.vc
            when (t) {
                "free" -> {
                    vc.fre.s(true)
                    vc.pai.s(false)
                    vc.pri.set(0,1)
                }
                "paid" -> {
                    vc.pai.s(true)
                    vc.fre.s(false)
                    vc.pri.set(1,vc.pri.mx)
                }
            }
            A.sb.setText("")
            t = ""
            sww = false
            Dlg(A,"Info",
                "","OK","Your query has been converted to a filter selection"
            )
        }
    }

    A.sb.ts = t
    u.intr = false
    if (u.rqrv > 0) {
        u.rqrv = 2
        u.rqt2 = T()
    }
    if (valiChg2)
        A.vc.valiChg2()

    // *  assemble query
    qq = Qq(uu = u.log(A.su))
    A.vc.put()
    qq.p = u.il
    qq.no2 = no2

    // Each sf field is copied only when its switch is on (u.sfca, u.sfqa, u.sfta[i]), and text
    // fields have newlines and tabs flattened.
    if (u.sfca)
        qq.sfc = u.sfc.toList()
    if (u.sfqa)
        qq.sfq = u.sfq.replace("\n", " ").replace("\t", " ")
    qq.sfqi = u.sfqi
    for (i in u.sft.indices) {
        if (u.sfta[i]) {
            L("qq.sft",i,qq.sft)
            qq.sft += u.sft[i].replace("\n", " ").replace("\t", " ")
            qq.sfti += u.sfti[i]
        }
    }

    qq.devc = u.devc
    qq.devcb = u.devcb
    // The text is sent JSON-encoded only when non-empty; editqq runs last, so it can override any
    // field before qq is serialized.
    if (t.isNotEmpty())
        qq.f = gs.toJson(t)
    editqq(qq)
    fe(A, "${fu}ap", gs.toJson(qq), ::rr, ::fa, "s", true, qid, false, "rr", "fa", thnn)

}

fun rrc(s:String, id:Int) {
    // The reply is parsed before the id check; a current, error-free reply that has n sets nr and
    // shows the formatted count.
    val r = gs.fromJson(s, R0::class.java)
    if (id != qid) return
    if (ac==null) {
        rrfc = s; return
    }
    val A = ac!!; L("r.n",r.n)
    rrfc=""
    if (r.e==null && r.n != null) {
        nr = r.n!!
        tnr = fv2.format(r.n)
        A.msg("$tnr  results", 1)
    }
}

fun fac(id:Int) {
    E("fac()")

    if (id != qid)
        return

    if (ac == null) {
        rqfc = true; return
    }
    rqfc = false
    // getc is true only while qq is serialized for this call, so later sends of qq from fa or rd
    // go without it.
    qq.getc = true
    val A = ac!!
    fe(
        A,
        "${fu}ap",
        gs.toJson(qq),
        ::rrc,
        ::fac,
        "c", true,
        id, false, "rrc", "fac"
    )
    qq.getc = false
}

fun fa(id:Int) {
    E("fa()")

    if (id != qid)
        return

    if (ac == null) {
        rqf = true; return
    }
    rqf = false
    val A = ac!!
    // Resends the current qq unchanged, with rr and fa again as handlers.
    fe(A, "${fu}ap", gs.toJson(qq), ::rr, ::fa, "s", true, id, false, "rr", "fa")
}

fun rr(s:String, id:Int) {
    if (id != qid)
        return

    if (ac==null) {
        rrf = s; return
    }
    rrf = ""
    val A = ac!!
    val r = gs.fromJson(s, R0::class.java)
    if (r.e != null) {
        A.runOnUiThread {
            A.msg(r.e!!,-1)
            A.vpt?.rm()
            A.vc.fe.invalidate()
        }
        return
    }

    u.qn ++
    if (qq.n0==0 && nr<0) {
        nr = r.n!!
        nv2 = r.v2 == true

        if (r.nc == true) {
            tnr = fv2.format(r.n)
            A.msg("$tnr  results",1, nc = true)
        }
        else {
            // When r.v2 is true, the count is shown with a thin space and a plus sign appended.
            tnr = fv2.format(r.n)+(if (nv2) "\u2006+" else "")
            A.msg("$tnr  results",1)
        }

        // A count of zero shows "No Results"; any other count loads the first block.
        if(r.n == null || r.n!! != 0) {
            al = r.al as MutableList<String>

            ml = r.m as MutableList<List<Float>>?

            rl.clear()
            rll = 0
            // The first reply already carries rows in r.rl, so srl places them and rqn asks
            // straight away for details (d = true) of rows 0 to n1 - 1, skipping rn.
            val srl = srl(A, r.rl!!)
            fi0 = 0
            A.hh.post { lit() }
            rqn(A, 0, n1, id, true, srl, false)
            A.runOnUiThread {
                if (sww && vn == 1 && cv == 0)
                    A.sw1()
                A.vml.visibility = View.VISIBLE
                u.q0 = false
                A.sb.invalidate()
                A.ad.notifyDataSetChanged()
                A.da.notifyDataSetChanged()
                if (vn > 1)
                    hms(A)
                else
                    vpt(A)
                A.vc.fe.invalidate()
            }
            // riv is cleared only on this path.
            riv = false; return
        }
        else {
            A.msg("No Results")
            A.vc.fe.postInvalidate()
        }
    }
    else {
        // Later replies only append ids and m entries.
        if (r.al != null) al.addAll(r.al!!)
        if (r.m != null)
            ml?.addAll(r.m!!)

        ur = null

        // not first block and lookahead is low
        if (A.rv.lm.findLastVisibleItemPosition() > rl.size - 20 &&
            rl.size < al.size
        )
            rqn(A, rl.size, nx, id, scr = true)
    }
}

/**
 * Sends ids al[s, s + c), cut at al.size, quoted and comma-joined; for example, s = 12, c = 38 and
 * al.size = 40 sends ids 12 to 39. qn stays global so fan can resend it.
 */
fun rqn(A:AC, s:Int, c:Int, id:Int, d:Boolean=false, ill:Boolean = u.il, scr:Boolean = false) {
    // d=false asks for the result rows (rn), d=true for their details (rd)
    L("rqn",s,c,d)
    val f = qq.f
    val s1 = " |${u.log(A.su, true)}"
    qn = Qn(p = ill, f = f, d = d, uu = s1, scr = scr)
    qn.a = al.subList(s, min(al.size, s+c)).joinToString(",") { "'$it'" }
    rs = s; rc = c

    fe(A, "${fu}an", gs.toJson(qn), if (!d)::rn else ::rd, ::fan, if (d) "d" else "s", false, id, false, if (!d)"rn" else "rd", "fan")
}

fun fan(id:Int) {
    E(" fan()")

    if (id != qid)
        return

    if (ac == null) {
        rqnf = true; return
    }
    rqnf = false
    val A = ac!!
    // Resends whatever qn the latest rqn built, choosing rn or rd from qn.d.
    fe(A, "${fu}an", gs.toJson(qn), if (!qn.d)::rn else ::rd, ::fan, if (qn.d) "d" else "s", false, id, false, if (!qn.d)"rn" else "rd", "fan")
}


fun rn(ss:String, id:Int) {
    L("rn")

    if (id != qid)
        return

    if (ac==null) {
        rnf = ss; return
    }
    rnf = ""
    val A = ac!!
    val r = gs.fromJson(ss, RlListWrapper::class.java)
    val srl = srl(A, r.l)
    ur = null

    // Once rows are placed, details are requested for the same range rs and rc.
    rqn(A, rs, rc, id, true, srl, false)
    A.runOnUiThread {
        A.ad.notifyItemRangeInserted(rs, r.l.size)
        A.ad.notifyItemChanged(rs - 1)
    }

    A.hh.post { lit() }
}

fun rd(ss:String, id:Int) {
    L("rd")

    if (id != qid)
        return

    if (ac==null) {
        rdf = ss
        return
    }
    rdf=""
    val A = ac!!
    val r =  gs.fromJson(ss, DlListWrapper::class.java)
    sdl(A, r.l)
    ud = null

    // After the first block's details (rs == 0), rows n1 to n1 + n2 - 1 are requested.
    if(rs == 0 && al.size > n1)
        rqn(A, n1, n2, id)

    // When every id held has a row but nr is larger, the next ids are asked for with offset qq.n0
    // = al.size; since n0 is then non-zero, rr takes its append branch.
    if (nr > al.size && rl.size == al.size) {
        qq.n0 = al.size
        fe(A, "${fu}ap", gs.toJson(qq), ::rr, ::fa, "s", false, id, false, "rr", "fa")
    }
    // When ilw is set, all rows are redrawn and prefetching restarts, then the flag is cleared.
    if (ilw) {
        A.runOnUiThread {
            A.ad.notifyItemRangeChanged(0, rl.size)
        }
        A.hh.post {
            lit()
        }
    }
    ilw=false


    A.runOnUiThread {
        A.da.notifyItemRangeChanged(0, rl.size)
        A.wr?.l0?.ini()
    }
}

/**
 * On the UI thread, grows dl by one null per item and places each item at its id's index in al;
 * where the matching row has fea, it inserts that picture at feap's position, paired with 2.048f
 * as srl does.
 */
fun sdl(A:AC, r:List<Dl>) {

    A.runOnUiThread {
        for (item in r) {
            dl.add(null)
        }
        for (item in r) {
            val index = al.lastIndexOf(item.an)
            dl[index] = item
        }
        for (item in r) {
            if(item.pic!=null && item.pics!=null && rl[al.lastIndexOf(item.an)]!!.fea != null) {
                val insert =  feap(item.pics!!, u.fi)
                item.pic!!.add(insert, rl[al.lastIndexOf(item.an)]!!.fea!!)
                item.pics!!.add(insert, 2.048f)
            }
        }
    }

}

/**
 * Same placement as sdl for rows, plus unpacking rd and rdw and giving each row an empty picf
 * array of mxp slots; ret becomes true when a fea picture is inserted.
 */
fun srl(A: AC, r:List<Rl>) : Boolean {
    var ret = false
    A.runOnUiThread {
        for (item in r) {
            rl.add(null)
        }
        for (item in r) {
            val index = al.lastIndexOf(item.an)
            rl[index] = item
        }

        for (item in r) {
            item.di = unpack(item.rd)
        }

        for (item in r) {
            item.diw = unpack(item.rdw)
        }

        for (item in r) {
            item.picf = Array(mxp) { null }
        }

        for (item in r) {
            if(item.pic!=null && item.pics!=null && item.fea != null) {
                val insert =  feap(item.pics!!, u.fi)
                item.pic!!.add(insert, item.fea!!)
                item.pics!!.add(insert, 2.048f)
                ret = true
            }
        }
    }
    return ret

}


/**
 * Moves the inserted fea picture of every row and detail from its position under the current u.fi
 * to its position under fi, so u.fi must still hold the old value when this runs.
 */
fun fea(fi:Int) {

    for (i in 0 until rl.size) {
        val item = rl[i]
        if (item!= null) {
            if (item.pic!=null && item.pics!=null && item.fea != null) {
                fea(fi, item.pic!!, item.pics!!, item.fea!!)
            }
            if (i < dl.size)
                if (dl[i]!!.pic!=null && dl[i]!!.pics!=null && item.fea != null) {
                    fea(fi, dl[i]!!.pic!!, dl[i]!!.pics!!, item.fea!!)
                }
        }
    }
}

fun fea(fi: Int, pic: ArrayList<String>, pics: ArrayList<Float>, fea:String) {
    // r = 1 leaves the inserted entry out of the size, so feap returns the index it was inserted
    // at.
    val r = feap(pics, u.fi, 1)
    pic.removeAt(r)
    pics.removeAt(r)
    val insert = feap(pics, fi)
    pic.add(insert, fea); pics.add(insert, 2.048f)
}

/**
 * For pics [0.5, 1.7, 1.7]: f = 0 gives 0, f = 2 gives 3, and any other f gives 2 because l > 1
 * and p[0] < 1; with p[0] >= 1 it gives 1, or 0 for an empty list.
 */
fun feap(p:ArrayList<Float>, f:Int, r:Int=0) :Int {
    val l = p.size-r
    return if (f == 0) 0
    else if (f == 2) l
    else if (l > 1 && p[0] < 1) 2
    else min(l, 1)
}



var trq = 0L
var rrq : Job? = null

var prq = -1
var fi0 = 0

fun lit() {
    // Prefetches icons and pictures around fi0, meaning 8 rows forward and up to 4 back.
    if (rl.size < 1 || fi0 < 0) return

    // cancel prev fetches that have not started
    for (f in fis) {
        // Fetches that have started keep running but leave fis, and fil is emptied; qi's progress
        // check on picf keeps them from being requested again.
        if (f.progress == 0f) f.close()
    }
    fis.clear()
    fil.clear()

    try {
        for (i in fi0 until min(fi0 + 8, rl.size))
            qj(rl[i]!!)

        for (i in fi0 - 1 downTo max(fi0 - 4,0))
            qj(rl[i]!!)

        if (u.il) {
            // When prq is set, all of that row's pictures, up to mxp, are queued before the wider
            // passes.
            val r = prq > -1
            if (r) {
                val pic = rl[prq]!!.pic ?: (if (dl.size > prq) dl[prq]!!.pic else null)
                val pics = rl[prq]!!.pics ?: (if (dl.size>prq) dl[prq]!!.pics else null)
                if (pic != null) {
                    for (j in 0 until min(pics!!.size,min(pic.size, mxp)))
                        qi(prq, j)
                }
            }

            // Every nearby row gets a 1F pass before any 2.5F pass, so each row's first stretch
            // loads before deeper pictures; fil stops the second pass from requesting the same
            // URLs again.
            for (i in fi0 until min(fi0 + 8, rl.size))
                qh(i, 1F)
            for (i in fi0 - 1 downTo max(fi0 - 4, 0))
                qh(i, 1F)
            for (i in fi0 until min(fi0 + 8, rl.size))
                qh(i, 2.5F)
            for (i in fi0 - 1 downTo max(fi0 - 4, 0))
                qh(i, 2.5F)
        }

    }
    catch (e:Exception) {
        // A null row or detail reached through !! ends the pass, and only its stack trace is
        // printed.
        e.printStackTrace()
    }
}

fun qh(i:Int, f:Float) {

    val item = rl[i]!!
    val pics = item.pics ?: (if(dl.size>i) dl[i]!!.pics else null)
    val pic = item.pic ?: (if (dl.size>i) dl[i]!!.pic else null)
    if (pics != null) {
        var k = 0
        var l = 0
        // Adds pics[l] * scale * u.si for each picture until k reaches wp1 * f; for example, with
        // wp1 = 1000, f = 1 and 300 per picture, k goes 0, 300, 600, 900, so four pictures are
        // queued.
        while (k < wp1*f) {
            if(l>= min(pic!!.size, min(pics.size, mxp)))
                return
            qi(i,l)
            k += (pics[l]*scale*u.si).i
            l++
        }
    }
}

/**
 * Starts a prefetch for a single item's icon and keeps a reference to it.
 * If that item already has an active fetch (progress > 0), skip it.
 */
fun qj(r: Rl) {

    // A fetch that was closed or never made progress is started again; one with progress is kept.
    val existing = r.icnf
    if (existing != null && existing.progress > 0f) {
        return
    }
    val ds = fi.prefetchToEncodedCache(
        ImageRequest.fromUri(icn(r.icn)), null
    )
    r.icnf = ds
    fis.add(ds)
}

fun qi(i: Int, j: Int) {
    val item = rl[i]!!
    // Uses the row's picture list, falling back to the detail's when the row has none.
    val url = item.pic?.get(j)
        ?: dl[i]!!.pic!![j]
    // skip if we already kicked off this exact URL
    if (url in fil) return
    // also skip if there's an active fetch for that index
    val existing = item.picf[j]
    if (existing != null && existing.progress > 0f) return

    val ds = fi.prefetchToEncodedCache(
        ImageRequest.fromUri(icl(url)), null
    )
    item.picf[j] = ds
    fis.add(ds)
    fil.add(url)
}

/**
 * icn, icd and icf add "=s" with the size from u.rsi, u.rsd or u.rsf, while icl adds "=h" with
 * u.rsl.
 */
fun icn(x: String): String {
    return "https://play-lh.googleusercontent.com/" + x + "=s" + u.rsi + "-rw"
}

fun icl(x: String): String {
    return "https://play-lh.googleusercontent.com/" + x + "=h" + u.rsl + "-rw"
}

fun icd(x: String): String {
    return "https://play-lh.googleusercontent.com/" + x + "=s" + u.rsd + "-rw"
}

fun icf(x: String): String {
    return "https://play-lh.googleusercontent.com/" + x + "=s" + u.rsf + "-rw"
}
