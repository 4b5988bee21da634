/*
 * Hosts the app's views and drives its lifecycle. onCreate measures the usable window, reloads
 * saved state from the activity preferences as JSON, applies upgrades keyed on U.ver, and builds
 * the views inside the iniCro callback. onResume and onPause keep shared fields such as ac, rsu,
 * rid and ret in step: onPause saves state through svSt and saveListState, and onResume runs the
 * fetch callbacks that were pending through re. The billing listener pu sends successful purchases
 * to processPurchases on the IO dispatcher. onBackPressed closes the topmost child of f0 before it
 * falls back to view switches or the system.
 */
package garmetix.aq

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener

import java.lang.reflect.Type
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlin.math.min
import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class AC : Activity(),CoroutineScope by MainScope() {

    lateinit var B: BillingClient
    lateinit var imm: InputMethodManager
    /**
     * Background thread started in iniActivity; hh posts lit() to its looper. Both stay
     * uninitialized when onCreate stops early with rst set, which is why onDestroy only quits ht
     * when rst is false.
     */
    lateinit var ht: HandlerThread
    lateinit var hh: Handler
    /**
     * Root container. onBackPressed treats its last child as the topmost overlay, and checks
     * isInitialized first because the orientation early exit never fills it.
     */
    lateinit var f0: FrameLayout
    /**
     * Optional overlays. onBackPressed compares each one with f0's top child and closes the match
     * through its rm.
     */
    var pv: Pv? = null
    var rsl: Rsl? = null
    var fss: Fss? = null
    var dss: Dss? = null
    var iss: Iss? = null
    var rts: Rts? = null
    var devc: Devc? = null
    var sfv: SpecialFiltersView? = null
    var sfvc: Sfvc? = null
    var sfvq: Sfvq? = null
    var sfvt: Sfvt? = null
    var gss: Gss? = null
    var prg: Prg? = null
    var wl: Wl? = null
    var wr: Wr? = null
    var w_availability: W_availability? = null
    /**
     * onResume restarts inii when this equals the activity and U.c is still empty. iniii clears it
     * as soon as the info request is sent.
     */
    var inir: AC? = null
    var vpt: Vpt? = null
    var qpr: Boolean = false
    /**
     * Set by onActivityResult so the next onResume skips the inf/qryP refresh once. onResume then
     * clears it.
     */
    var ninf = false
    /**
     * wlt and wlu hold the last text passed to wlm. wlt stays empty until the first call, which is
     * why only that call sets f0 as the content view.
     */
    var wlt: String = ""
    var wlu: String = ""
    /**
     * The T() value at the last handled back press. Dialogs that cannot be closed with back, and
     * prg, pass back to the system only when T() - bkt < 1000, so a second press is needed.
     */
    var bkt: Long = 0
    val loc: Locale = Locale.getDefault()
    lateinit var su: Slu
    lateinit var dm: Dm
    lateinit var l0: SearchFieldLayout
    lateinit var l1: FrameLayout
    lateinit var l2: PanelLayout
    lateinit var lls: HorizontalScrollView
    lateinit var ll3: LinearLayout
    lateinit var sb: Sb
    val ets: MutableList<EditText> = ArrayList()
    lateinit var vm: Vm
    lateinit var vml: Vml
    lateinit var vmd: Vmd
    lateinit var vc: Vc
    lateinit var cat: Cat
    lateinit var rv: Rv
    lateinit var ad: Ad
    lateinit var vp: ViewPager2
    lateinit var vr: RecyclerView
    lateinit var da: Da
    var pc = Pc(this)
    val ds: MutableSet<Dtls> = LinkedHashSet()
    lateinit var ip: ViewPager2
    lateinit var di: Di
    lateinit var hls: Hls
    val dlg: MutableList<View> = ArrayList()

    /**
     * Only OK with a non-null purchase list starts processPurchases on IO. Cancellation and
     * unavailable service or billing stay silent. Every other code is reported with its number.
     */
    val pu = PurchasesUpdatedListener { iab, purchases ->
        if (iab.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            // Removes pv and clears bllReady before processing starts. The job is kept in chkp.
            pv?.rm()
            bllReady=false

            chkp= launch(Dispatchers.IO) { processPurchases(
                purchases = purchases)
            }

        } else if (iab.responseCode !in listOf(
                BillingClient.BillingResponseCode.USER_CANCELED,
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
        ) {
            nf(this, "Google Play Billing error (response code ${iab.responseCode})")
        }
    }

    /**
     * Snapshot of msg, nct and mrs taken by msgsv and written back by msgrs.
     */
    var msg_: String = ""
    var nct_: Boolean? = null
    var mrs_: Int = 0
    val mc = MC()
    /**
     * System UI flags built by fsf. onWindowFocusChanged applies them again.
     */
    var wds: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        M("oncr",tj())

        memi("oncr")
        gpsa()

        super.onCreate(savedInstanceState)

        // Starts from full display pixels. From e2e_min on, the window bounds minus system bar
        // insets are used instead, e.g. 1080×2400 with 63 top and 126 bottom gives 1080×2211.
        dim = resources.displayMetrics
        winw = dim.widthPixels
        winh = dim.heightPixels

        if (Build.VERSION.SDK_INT >= e2e_min) {
            wim = windowManager.currentWindowMetrics
            val insets = wim!!.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            winw = wim!!.bounds.width() - insets.left - insets.right
            winh = wim!!.bounds.height() - insets.top - insets.bottom
        }

        // Runs only when prfi() is false. Each key holds JSON and is parsed only when its stored
        // string is non-empty.
        if (!prfi()) {

            val sh = getPreferences(MODE_PRIVATE)
            prf = sh
            val u = sh.getString("U", "")!!
            if (u.length > 0) U =
                gs.fromJson<UU>(u, UU::class.java)
            val qcs = sh.getString("qc", "")!!
            if (qcs.length > 0) qc =
                gs.fromJson<Qc>(qcs, Qc::class.java)
            // Saved search state is restored only while rqs is set. On success rqs becomes false
            // and rqy true, so re replays fes on the next resume. A throw leaves the fields
            // assigned before it in place and leaves rqs and rqy unchanged.
            if (rqs) {
                val ls = sh.getString("ls", "")!!
                if (ls.length > 0) {
                    try {

                        val ls1 = gs.fromJson<SearchState>(
                            ls, SearchState::class.java
                        )

                        val als = sh.getString("al", "")!!
                        al =
                            gs.fromJson(als, List::class.java as Type)

                        val mls = sh.getString("ml", "")!!
                        ml =
                            gs.fromJson(mls, List::class.java as Type)

                        val rls = sh.getString("rl", "")!!
                        rl =
                            gs.fromJson<RlListHolder>(rls, RlListHolder::class.java).l.toMutableList()

                        val dls = sh.getString("dl", "")!!
                        dl =
                            gs.fromJson<DlListHolder>(dls, DlListHolder::class.java).l.toMutableList()

                        nr = ls1.gf
                        qq = ls1.qr
                        qn = ls1.lq
                        msg = ls1.msg

                        nct = ls1.da

                        msn = ls1.msgs
                        msx = ls1.msgl
                        tnr = ls1.tip
                        mrs = ls1.cond
                        cv = ls1.nations
                        csr = ls1.lsh

                        fi0 = ls1.mrp
                        prq = ls1.nrq

                        vd = ls1.pro
                        vdd = ls1.progr

                        nv2 = ls1.pdt
                        rqf = ls1.rqf
                        // Saved nulls in pgt and fncache become false and "".
                        rqfc = ls1.pgt ?: false
                        rqnf = ls1.nf

                        rrf = ls1.fnres
                        rrfc = ls1.fncache ?: ""
                        rnf = ls1.fnrow
                        rdf = ls1.rdf

                        rs= ls1.frow
                        rc = ls1.lrow

                        idf = ls1.filterid
                        fes = ls1.fidfilter.toMutableList()

                        val sts = sh.getString("st", "")!!
                        if (sts.length > 0) st =
                            gs.fromJson<St>(sts, St::class.java)

                        rqs = false
                        rqy = true

                    } catch(e: Exception){
                        e.printStackTrace()
                    }
                }
            }

            // Kept in its own try so a bad cs entry cannot undo the state restored above.
            try {
                val css = sh.getString("cs", "")!!
                if (css.length > 0) cs =
                    gs.fromJson<Cs>(css, Cs::class.java).cs.toMutableSet()
            } catch(e: Exception){
                e.printStackTrace()
            }

            U.hl = true

            // Upgrade for U.ver below 112 with U.v set: U.f becomes 4 when pl starts with "f" or
            // "y", otherwise 3.
            if (U.ver < 112 && U.v) {
                if (U.pl.startsWith("f") || U.pl.startsWith("y")) {
                    U.f = 4
                } else if (U.v) {
                    U.f = 3
                }
            }
        }

        clcS( )

        // Unless U.orl is set, requests sensor portrait when isph is true and sensor landscape
        // otherwise. If py disagrees with that, the orientation message is shown, rst is set and
        // setup stops. onResume, onPause, onDestroy and onBackPressed then skip their main work.
        if (!U.orl) {
            requestedOrientation =
                if (isph == true) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            if (isph == true && !py || isph != true && py) {
                v0()
                rst = true
                return
            }
        }

        // rst false marks the full setup path, which the lifecycle methods rely on.
        rst = false
        iniActivity()
        iniS(this)

        iniCro(this){

            M("iniCro",
                U.c.length == 0,

            )
            iniv()

            // With an empty U.c the startup network lookup runs. Otherwise f0 is shown and the
            // upgrades below apply in ascending U.ver order.
            if (U.c.length == 0) {
                if (py) Wl(this)
                inii()

            } else {

                setContentView(f0)
                val this_activity=this

                // Below 41 a dialog that back cannot close exits the process. return@iniCro skips
                // every later upgrade and the U.ver update.
                if (U.ver<41){
                    // Forced exit: the old install has to be removed first
                    Dlg(this, "AppQuery is now App Finder", "", "OK",
                        "Due to significant changes, you need to uninstall and then re-install the \n" +
                                "app",
                        back = false,
                        ex={
                            exitProcess(0)
                        })
                    return@iniCro
                }

                if(U.ver<47) U.hgo=false

                // Below 93 with U.fex: sets pri and iap to 0 and their mx, and clears four
                // toggles.
                if(U.ver<93 && U.fex) {
                    vc.pri.set(0,vc.pri.mx)
                    vc.iap.set(0,vc.iap.mx)
                    vc.fre.s(false)
                    vc.pai.s(false)
                    vc.ian.s(false)
                    vc.iah.s(false)
                }
                // Below 102: resets qqs to 0 and shows smp[0] in sr.
                if(U.ver<102){
                    qqs = 0
                    vc.sr.text = smp[qqs]
                    vc.sr.setTextColor(colors.t)
                }
                if(U.ver<105){
                    U.r2=4500
                }

                if(U.ver<109 && U.src) U.ex=2

                if(U.ver<111) U.ths=true

                if(U.ver<124){
                    vc.rel.set(0,vc.rel.mx)
                }

                if(U.ver<150) rqs=true

                if(U.ver<164){

                    // Keep only the latest plan per slot
                    val s = mutableListOf<Pla?>(null, null, null, null, null )

                    // s has five slots indexed by p.f, so p.f must be 0..4. If two plans have f =
                    // 2 and ends 100 and 300, slot 2 keeps the one ending at 300.
                    for (p in U.pla) {
                        if (p != null) {
                            if (s[p.f] == null || p.end > (s[p.f]!!.end)) {
                                s[p.f] = p
                            }
                        }
                    }

                    U.pla=s

                    // U.f becomes the highest d in 1..4 whose plan end exceeds T(), or 0 if none
                    // does; with slots 1 and 3 active it is 3. validateChange gets the old value
                    // only when U.f changed.
                    val l=U.f
                    U.f=0

                    for (d in 1..4){
                        if ((U.pla[d]?.end ?: 0L)>T()) U.f=d
                    }

                    if(U.f!=l)  launch(Dispatchers.Main){ this_activity.validateChange(l)}
                }

                U.b

                // Below 168, and only when rln has an entry for 168, a dialog is shown and U.ver
                // becomes 169 only when its ex runs. Otherwise U.ver becomes 169 at once.
                if (U.ver<168 && rln[168]!=null)
                    Dlm(this, upn(this), "", "OK", scaled(upnw),
                        id = "u", ex = {U.ver=169})
                else U.ver=169
            }
        }

        L("U.ver = BuildConfig.VERSION_CODE",U.ver,169,U.f)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {

        M("on Res",U.c.length == 0,
            rqs
        )

        super.onResume()

        // onPause reverses both fields and also bumps rid, so rid changes on every resume and
        // pause.
        ac = this
        rsu = true

        rid++
        ret=T()
        // Retries the startup lookup when this activity is still waiting on it and U.c is empty.
        if(inir==this && U.c.length==0) inii()

        if(!rst){

            if(ce==null || U.c.length==0) return

            // The info and purchase refresh is skipped once after lau or an activity result. Pv is
            // rebuilt only if one was showing.
            if (!lau && !ninf) {
                inf(this)
                bllReady = false
                qryP(this)
                pv?.let {
                    it.rm()
                    Pv(this)
                }
            }

            lau=false
            ninf=false

            // Switches back with sw0 first when vn == 1 and cv == 1, then reissues the query.
            if(rqs) {
                if (vn == 1 && cv == 1) sw0()
                rq(this, false, true)
            }

            re()

            // U.rqrv == -2 is set by onPause when the pause came within 500 of rqit. Here the
            // elapsed value is stored divided by 1000f, e.g. 2500 gives 2.5, and rqrv moves to -3.
            if(U.rqrv==-2 && U.rqi) {
                U.rqrd = (T()-rqit)/1000f
                U.rqrv=-3
            }
        }
    }

    override fun onPause() {

        M("on Pause",fes.size)

        super.onPause()
        ac=null
        rsu=false

        rid++

        U.ut+=(T()-ret).i /1000

        if(!rst) {

           if(ce==null || U.c.length==0) return

            if(T()-rqit<500) U.rqrv=-2

            // Each row drops icnf and gets a fresh picf array of mxp nulls before state is saved.
            rl.forEach {
                it?.icnf=null
                it?.picf= arrayOfNulls(mxp)

            }
            svSt()

            // The list is saved on IO only when riv is false, qqin() holds and the pause is not
            // caused by a configuration change.
            if (!riv && qqin() && !isChangingConfigurations) launch(Dispatchers.IO){saveListState()}
        }
    }

    override fun onStop() {

        M("on Stop")

        super.onStop( )
    }

    override fun onDestroy() {

        M("on Destr")

        super.onDestroy( )
        if(!rst) {
            // Cancels the MainScope, which stops coroutines launched from this activity. ht exists
            // only on the full setup path.
            cancel()
            ht.quit()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

        // Passes straight to the system before setup has completed or when f0 was never created.
        if(rst || ce==null || U.c.length==0 || !::f0.isInitialized) super.onBackPressed( )
        else {

            val cr = f0.getChildAt(f0.childCount - 1)

            when {

                cr is Dlg -> {
                    if(cr.back) {
                        // When erm is set, runs ex if tl is empty and ec otherwise, then removes
                        // the dialog.
                        if (cr.erm) if (cr.tl == "") cr.ex() else cr.ec()
                        cr.rm( )

                    } else if (T()-bkt<1000) super.onBackPressed( )
                }
                cr is Dlm -> {
                    if(cr.back) {
                        if (cr.erm) if (cr.tl == "") cr.ex() else cr.ec()
                        cr.rm( )

                    } else if (T()-bkt<1000) super.onBackPressed( )
                }


                cr==prg -> { if(T()-bkt<1000) super.onBackPressed( )}

                pv == cr -> pv?.rm(true)
                rsl == cr -> rsl?.rm()
                fss == cr -> fss?.rm()
                dss == cr -> dss?.rm()
                rts == cr -> rts?.rm()
                devc == cr -> devc?.rm()
                sfv == cr && cr.visibility == View.VISIBLE -> sfv?.rm()
                sfvc == cr && cr.visibility == View.VISIBLE -> sfvc?.rm()
                sfvq == cr && cr.visibility == View.VISIBLE -> sfvq?.rm()
                sfvt == cr && cr.visibility == View.VISIBLE -> sfvt?.rm()
                iss == cr -> iss?.rm()
                gss == cr -> gss?.rm()
                wr == cr -> wr?.rm()
                w_availability == cr -> w_availability?.rm()
                // Any other visible child above the first f0v0 children is removed, except wl and
                // vpt.
                f0.childCount > f0v0 && cr.visibility == View.VISIBLE && cr != wl && cr != vpt -> f0.removeView(cr)
                // The remaining cases hide panels and switch views in this order before the system
                // handles back.
                dm.visibility == View.VISIBLE -> dm.hi()
                ip.visibility == View.VISIBLE -> ip.visibility = View.GONE
                vc.hs.visibility == View.VISIBLE -> vc.hs.visibility = View.GONE
                cat.visibility == View.VISIBLE -> {
                    cat.visibility = View.GONE
                    vc.ls.visibility = View.VISIBLE
                }
                vn == 2 && csr -> swl()
                vn == 1 && cv == 2 -> {
                    sw1( )
                    da.notifyItemChanged(vp.currentItem)
                    rv.scrc( )}
                vn == 1 && cv == 1 -> sw0()
                su.visibility == View.VISIBLE -> su.visibility = View.GONE
                else -> super.onBackPressed( )
            }
            // Stamped after every handled press, including those passed to the system.
            bkt = T()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Makes the next onResume skip its refresh. Only request code 0 is forwarded to exr.
        ninf=true

        if (requestCode == 0) exr(this,resultCode,data)
    }

    fun inii(){

            // The first lookup passes country code and "country region" to iniii, or calls iniii()
            // if parsing fails. On network failure a second request tests connectivity: success
            // calls iniii() with no location, failure shows a message and schedules
            // initAfterDelay.
            gt(this,
                "https://ipwho.is/",
                { s ->

                    try {
                        val ipw = gs.fromJson<Ipw>(s, Ipw::class.java)
                        iniii(ipw.country_code, "${ipw.country} ${ipw.region_code ?: ""}")
                    } catch(e:Exception){ iniii() }
                },
                {
                    gt(this,
                        "https://www.google.com/",
                        { s ->
                            iniii()
                        },
                        {

                            wlm("Please connect to the internet","")

                            launch(Dispatchers.IO){ initAfterDelay()}
                        }
                    )
                }
            )

    }

    fun iniii(cc:String?=null,cy:String? = null) {
        val act = this@AC

        // Cleared so onResume does not start the lookup again while this request runs.
        inir = null

        val data = Qu(loc = loc.displayName, cc = cc, cy = cy)
        val ur = fu + "inf"

        fe(this@AC, ur,
            gs.toJson(data),
            { ss, _ ->
                val inf = gs.fromJson<Inf>(ss, Inf::class.java)
                // A caller-supplied cc takes precedence over the server's inf.c.
                val cc1 = cc ?: inf.c!!

                // When upr is true, both dialog actions end the process and the notice is not
                // applied.
                if (inf.upr == true) {
                    runOnUiThread {
                        dlg(
                            this, "Update required", "Please update App Finder to continue",
                            "Get from Play Store", "Download APK",

                        {
                            gp(this,a = "garmetix.aq",ps = true)
                            exitProcess(0) },

                            {

                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://downloads.example/get")))

                                exitProcess(0)
                            })
                    }
                    return@fe
                }

                qryP(this@AC) { act.applyNotice(inf, cc1) }
            },
            { _ ->
                L("INII fai")

                // The message depends on msx matching the literal no-internet text. The retry
                // reuses the same cc and cy.
                if (msx == "No internet, waiting for connection ...") wlm(
                    "Internet disconnected",
                    ""
                ) else wlm("Please wait", msx)
                launch(Dispatchers.IO){ iniiiAfterDelay(cc,cy)}

            }
        )
    }

    fun wlm(t:String,u: String){

        // Runs on the UI thread because it is called from network callbacks. With py set only wl
        // is redrawn, otherwise ll3.
        this.runOnUiThread {
            if(wlt.length==0){
                setContentView(f0)
            }
            wlt = t
            wlu = u
            if(py) inv(wl!!)
            else {
                ll3.invalidate()
            }
        }
    }

    fun v0(){

        setContentView(TextView(this).apply {
            // Text size is 4% of the smaller window side, e.g. 1080 gives 43.2 px.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, min(winw, winh) * 0.04f)
            text = "Please turn off orientation lock"
            setBackgroundColor(colors.b)
            setTextColor(colors.t)
            gravity = Gravity.CENTER
            layoutParams = Fp(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })

    }

    fun iniv(){

        // Views are created before they are attached and before vc.ld. iniViews runs only when
        // sti() is true.
        createViews()
        attachViews()

        vc.ld()

        if (sti()) iniViews()

        ayc(this)
    }

    fun re(){

        L("RE",
            rqf, rqfc, rqnf,
            rrf, rrfc, rnf,rdf,
            fes.size,
        )

        // Restarts the result callbacks marked in saved state, each tied to qid.
        if (rqf) fa(qid)
        if (rqfc) fac(qid)
        if (rqnf) fan(qid)

        if(rrf!="") rr(rrf,qid)
        if(rrfc!="") rrc(rrfc,qid)
        if(rnf!="") rn(rnf,qid)

        if(rdf!="") rd(rdf,qid)

        // Replay the requests queued before the restart
        if (rqy ) {
            // fes is copied and cleared before the loop, so fe can add new entries without
            // touching the list being iterated. thn picks the success handler: "rr", "rrc", "rn",
            // otherwise rd. fai picks fa, fac, otherwise fan.
            val l: MutableList<FE> = ArrayList()
            l.addAll(fes)
            fes.clear()
            rqy = false

            for (entry in l) {

                L("",entry.u,entry.thn)
                fe(this, entry.u, entry.s,
                    if (entry.thn == "rr") ::rr else if (entry.thn == "rrc") ::rrc else
                        if (entry.thn == "rn")::rn else ::rd,
                    if (entry.fai == "fa") ::fa else
                        if (entry.fai == "fac") ::fac else ::fan,
                    entry.d, entry.m,
                    thumbnail = entry.thn, fallbackIcon = entry.fai)
            }
        }
    }

    fun svSt(){

        vc.sv()

        // st is replaced with a new St when sti() is false.
        if(!sti()) st= St()

        st.ff = sb.hasFocus()

        st.su = su.visibility == View.VISIBLE

        // When rsrl is set, rp is the first visible row and ro its top minus scaled(mshi) and the
        // top margin, e.g. 250 − (200 + 30) = 20. In the pager view (cv == 2, vn == 1), rp takes
        // the pager page and ro 0.
        st.rp = if (rsrl) rv.lm.findFirstVisibleItemPosition() else 0

        val holder=rv.findViewHolderForAdapterPosition(st.rp)
        L("AAA")

        st.ro = if (holder != null && rsrl) (holder as Ad.H).v.top-(scaled(mshi)+vml.lp.topMargin) else 0

        L("BBB")

        st.dp = if (rsrl) vp.currentItem else 0

        if(cv==2 && vn==1){
            st.rp=st.dp; st.ro=0
        }

        L("svSt",rsrl,st.rp,st.dp,cv)

        // Only U, qc and cs are written here. apply() writes them in the background.
        val e: SharedPreferences.Editor = prf.edit()

        e.putString("U", gs.toJson(U))
        e.putString("qc", gs.toJson(qc))
        e.putString("cs", gs.toJson(Cs(cs)))

        e.apply();

    }

    fun iniActivity(){

        // With U.ths set, U.thm follows the system night mode: 1 dark, 0 light. Colors is built
        // after that, and thd applies only when U.thm is 1.
        if(U.ths){
            U.thm=if((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) 1 else 0
        }

        colors= Colors()

        if(U.thm==1) thd()

        L("SDK",sdk)

        // Purchase updates go to pu. Pending purchases are enabled for one-time products.
        B = BillingClient.newBuilder(this)
            .setListener(pu)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

        imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        iniDrw(this)

        sdu.timeZone= TimeZone.getTimeZone ("UTC")
        calnow = Calendar.getInstance()

        clip = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        ht = HandlerThread("ht")
        ht.start()
        hh = Handler(ht.looper)

        hh.post {

            lit()

        }

        // requestWindowFeature has to run before any setContentView, which is why iniActivity
        // comes before iniCro.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (sdk >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = if(sdk >= Build.VERSION_CODES.O) colors.bb else colors.ba
            stc()
        }
        fsf()
    }

    fun fsf(){

        // Light status and navigation bar icons are used only when U.thm is 0, and navigation only
        // from Android O on. U.hin hides navigation and U.his hides the status bar.
        wds= if(U.thm==0) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        if(sdk >= Build.VERSION_CODES.O) wds= if(U.thm==0) wds or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else wds

        if (U.hin) wds=wds or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (U.his) wds=wds or View.SYSTEM_UI_FLAG_FULLSCREEN

        window.decorView.systemUiVisibility = wds
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility = wds
        }
    }

    fun stc(){
        // Uses b only while vn ≤ 1 and cv ≤ 0, otherwise bb.
        window.statusBarColor= if(vn<=1 && cv<=0) colors.b else colors.bb
    }

    /**
     * m null sets msx. m false sets msn and redraws rv. True, the default, sets msg, nct and mrs
     * and redraws vm, vml and ll3. postInvalidate lets callers use this from any thread.
     */
    fun msg(x: String, rs:Int = 0, m: Boolean? = true, nc:Boolean?=null) {
        if (m == null) msx = x
        else if (!m) {
            msn = x
            rv.postInvalidate()
        }
        else {
            msg=x
            nct=nc
            mrs=rs

            vm.postInvalidate()
            vml.postInvalidate()

            ll3.postInvalidate()
        }
    }

    fun msgsv() {
        msg_ = msg
        nct_ = nct
        mrs_ = mrs
    }

    fun msgrs() {
        msg(msg_, mrs_, nc = nct_)
    }

    fun gpsa(){
    }

    /**
     * A link tap that throws shows a notice, and returning true marks the event as consumed.
     */
    inner class MC : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            return try {
                super.onTouchEvent(widget, buffer, event)
            } catch (e: Exception) {
                nf(this@AC, "Link could not be opened, there may be no browser / email client on your system.")
                true
            }
        }
    }


}
