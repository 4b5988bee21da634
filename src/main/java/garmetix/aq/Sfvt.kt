/*
 * Builds a panel for creating a text filter (ii < 0) or editing entry ii of four parallel lists:
 * u.sft (definitions from ec), u.sftd (descriptions from ed), u.sfta (active flags) and u.sfti
 * (invert flags). These lists must stay index-aligned with the rows in A.sfv!!.llt. The panel is
 * added to A.f0 and registered as A.sfvt. The bottom row holds Apply, then either Reset (for
 * indices covered by u0.sft) or Delete, then the invert box. appl writes the edits back, refreshes
 * A.vc.sf through sfvb() and calls rq(A); the panel closes through rm, the Delete dialog or the
 * corner tap.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import kotlin.math.max

/**
 * Once appl has added a new filter, ii holds its index, so later applies, deletes and closes treat
 * it as an existing entry.
 */
class
Sfvt
(
    val A : AC
,   var ii : Int
) : LinearLayout ( A ) { // ii: -1 = new filter, else edit the filter with that index

    // ta turns colors.h when both fields hold non-blank text, and colors.u after applying or while
    // a field is blank.
    var ta : Th
    // The init block creates exactly one of tr and td; the other stays null.
    var tr : Th? = null
    var td : Th? = null
    // Assigned after the Reset and Delete callbacks that use it; those run only on later taps, by
    // which time cbi is set.
    var cbi: Cb
    val ed: Esf
    val ec: Esf

    // Coordinates of the latest touch, stored by onTouchEvent for the click listener.
    var dx = 0f; var dy = 0f

    init {
        // View initialization
        A.sfvt = this
        A.f0.addView(this)
        orientation = VERTICAL
        setWillNotDraw(false)
        // The left margin centres the panel but is never below scaled(0.2f); for example, wp0 =
        // 1000 and a panel width of 800 give (1000 - 800) / 2 = 100.
        layoutParams = Fp(scaled(wwsf),-2,Gravity.TOP or Gravity.LEFT,max(scaled(0.2f),(wp0-scaled(wwsf))/2),scaled(if (vn<2) 6.7f else 5.0f))
        setPadding  (scaled(1.1f),scaled(0.9f),scaled(1.1f),scaled(1.2f))
        // Only a tap inside the top-right 3.3*scale square, where crss draws the cross, closes the
        // panel. dx and dy come from onTouchEvent.
        setOnClickListener { if (!(dx>width  -3.3f*scale && dy<3.3f*scale)) return@setOnClickListener  // Exit if no click to close button
                  rm() }

        // Content
        Tv ( A, this, if (ii<0) "Create Text Filter" else "Edit Text Filter", 1.15f, F.f, colors.h )
        Th ( A, this, "Description:", pt=0.87f, pb=0.2f )
        ed = Esf ( A, this, if (ii<0) "" else u.sftd.get(ii), F.r, ::tc )
        Th ( A, this, "Definition:" , pt=0.87f, pb=0.2f )
        ec = Esf ( A, this, if (ii<0) "" else u.sft .get(ii), F.r, ::tc )
        val layout = Ll ( A, this, false, Lp(t=scaled(0.3f), wei=1f) )
        // Passes no ci, so appl treats this as a text change rather than an invert toggle.
        ta = Th ( A, layout, if (ii<0) "Save & apply" else "Apply changes", f=F.fi, c=colors.u, pt=0.6f, pb=0.6f, pr=2.5f, oc={ _, _ ->
            if (ec.txtt().length>0 && ed.txtt().length>0)
                appl()
        })
        // Reset starts greyed when both stored texts already equal u0's.
        if (ii>=0 && ii<u0.sft.size) {
            tr = Th ( A, layout, "Reset", f=F.fi, c=if (u.sft.get(ii)==u0.sft.get(ii) && u.sftd.get(ii)==u0.sftd.get(ii)) colors.u else colors.h, pt=0.6f, pb=0.6f, pr=2.5f, oc=reset@{ _, _ ->
                if (u.sft.get(ii)==u0.sft.get(ii) && ec.txt()==u0.sft.get(ii) && u.sftd.get(ii)==u0.sftd.get(ii) && ed.txt()==u0.sftd.get(ii) )
                    return@reset
                // Always restores the fields, the description and the row label; the invert flag
                // is cleared and the definition restored only when they differ, and only then does
                // rq run.
                Dlg( A, "Confirm reset filter","Cancel","Reset","Your changes will be lost.",ex={
                        ec.setText(u0.sft .get(ii)); ed.setText(u0.sftd.get(ii)); u.sftd.set(ii,u0.sftd.get(ii)) ; val tv=A.sfv!!.llt.getChildAt(ii) as Cb ; tv.setText(u.sftd.get(ii))
                        if (u.sft.get(ii)!=u0.sft.get(ii) || u.sfti.get(ii)) { u.sfti.set(ii,false) ; cbi.s(false) ; u.sft.set(ii,u0.sft.get(ii)) ; ena() ; rq(A) }
                        tr!!.setTextColor(colors.u); ta.setTextColor(colors.u); cbi.sact(true)
                    }) }) }
        else {
            // A new filter has nothing to delete yet; the callback checks ii when tapped, so
            // Delete works once appl has set ii.
            td = Th ( A, layout, "Delete", f=F.fi, c=if (ii<0) colors.u else colors.h, pt=0.6f, pb=0.6f, pr=2.5f, oc=delete@{ _, _ ->
                if (ii<0) return@delete
                // Removes index ii from all four lists and the row at the same index, which keeps
                // them aligned; rq runs only if the filter was active.
                Dlg( A, "Confirm delete filter","Cancel","Delete",ww=scaled(13.5f),ex={
                        val upd = u.sfta.get(ii)
                        u.sft.removeAt(ii);u.sftd.removeAt(ii);u.sfta.removeAt(ii);u.sfti.removeAt(ii); if (upd) rq(A)
                        A.sfv!!.llt.removeViewAt(ii)
                        A.vc.sf.stxt(sfvb())
                        A.sfvt=null; A.f0.removeView(this)
                    })
            })
        }
        // Toggles reach appl only while cbi.act is true; the new state is passed as ci.
        cbi = Cb ( A, layout, "Invert filter" , s=if (ii<0) false else u.sfti.get(ii) ,oc={
            if (cbi.act!!) appl(it)
        })
        // Stays inactive until tc sees both texts filled.
        if (ii<0) cbi.sact(false)
        val t = "This \"text filter\" works by removing apps where certain \n            text appears (or does not appear) in a certain way<>\n            It is defined just like the \"main\" search query that you enter in the search \n            box, using words and search operators, see the help. \n            Line breaks are treated like spaces and can be used to improve readability.<>\n            To check which apps the filter excludes, you can activate [[Invert filter]].<>\n            The default definition for this filter is relatively complex since it has \n            been carefully constructed and optimized for high sensitivity and specificity \n            (nevertheless, it does not work perfectly, and you must expect a few false \n            positives and false negatives). See the user guide for more explanation.".trimIndent()
        // Filter 0 gets the longer text in t; every other index gets this shorter one.
        Th ( A, this, if (ii!=0) "Here you can create a \"text filter\" that works by removing apps where certain \n            text appears (or does not appear) in a certain way.<>\n             It is defined just like the \"main\" search query that you enter in the search \n            box, using words and search operators, see the help. \n            Line breaks are treated like spaces and can be used to improve readability.<>\n            To check which apps the filter excludes, you can activate [[Invert filter]].<>\n             For an example, see the filter to exclude wallpapers, icon packs etc. \n             Note that you may achieve useful results already with much simpler queries"
                else t, s2, pt=0.5f )
    }

    // A non-null ci means the invert box was toggled.
    fun appl(ci:Boolean? = null) {
        ta.setTextColor(colors.u)
        if (ii<0) { // Add new filter as last item in filter list
              L("*",u.sft,u.sfta)
            u.sft.add(ec.txt())
            u.sftd.add(ed.txt())
            u.sfta.add(true)
            u.sfti.add(false)
            // With three filters, the list grows to four and ii becomes 3.
            ii = u.sft.size-1
            val sfv = A.sfv!!
            val cb = Cb(A,sfv.llt,u.sftd.get(ii),pd=sfv.pd,pl=sfv.pl,s=true)
            // The row's index is looked up at tap time, so the callback stays correct after
            // earlier rows are deleted; switching a filter off also clears its invert flag and
            // label suffix.
            cb.oc = { vc1->
                    val pt=A.sfv!!.llt.indexOfChild(cb)
                    u.sfta.set(pt,vc1==true); if (vc1==false) { u.sfti.set(pt,false); cb.stxt(u.sftd.get(pt)) }
                    A.vc.sf.stxt(sfvb())
                    rq(A)  }
            cb.settings = { Sfvt(A,A.sfv!!.llt.indexOfChild(cb)) }
            td?.setTextColor(colors.h); A.vc.sf.stxt(sfvb())
        } else { // Edit existing:
            u.sftd.set(ii,ed.txt())
            (A.sfv!!.llt.getChildAt(ii) as Cb).stxt(u.sftd.get(ii) + if (!u.sfti.get(ii)) "" else (" \u202f " + colors.clr + "inv" + cle))
            // Skips rq when only the description changed.
            if (ci==null && ec.txt() == u.sft.get(ii)) return // Exit if no signal from invert filter check box and new def text is same as old
            u.sft .set(ii,ec.txt())
            // A changed definition switches the filter back on.
            ena()
        }
        if (ci!=null) {
            u.sfti.set(ii,ci)
            (A.sfv!!.llt.getChildAt(ii) as Cb).stxt(u.sftd.get(ii) +                              if (!ci) "" else (" \u202f " + colors.clr + "inv" + cle))
            A.vc.sf.stxt(sfvb())
        }
        L("**",u.sft,u.sfta)
        rq(A)
    }

    fun ena () { u.sfta.set(ii,true)
        (A.sfv!!.llt.getChildAt(ii) as Cb).s(true)
        A.vc.sf.stxt(sfvb())
    }

    // Any edit also recolours Reset as available, even if the texts still match u0.
    fun tc() {
        ta.setTextColor( if (ec.txtt().length>0 && ed.txtt().length>0) colors.h else colors.u )
        cbi.sact(ec.txtt().length>0 && ed.txtt().length>0)
        tr?.setTextColor(colors.h) }

    fun rm() {
        fun rmm() { A.sfvt=null; A.f0.removeView(this) }
        // A new filter, or one whose texts match what is stored, closes without asking.
        if (ii>=0 && (ec.txt()!=u.sft.get(ii) || ed.txt()!=u.sftd.get(ii)))
            Dlg( A, "Leave editor?","Cancel","Leave","Changes will not be saved.",ww=scaled(15.0f),tap=true,ex=::rmm ) else rmm()
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        A.dm.hi()
        // Set before super handles the event, so the click listener reads this touch's position.
        dx = e.x; dy =          e.y
        return super.onTouchEvent(e)
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        c.shd(rf(0f,0f,width.f,height.f),shrd,0.4f,0.7f,0.8f, e=colors.h )
        crss(c,width, 1.4f*scale,0.82f*scale)
}}
