/*
 * Builds a hidden, scrollable picker of category labels from cata and catg. The names go into al
 * and gl, and every label goes into ts. Label taps, the three group headers and the multi-select
 * toggle edit cs and then call rd. rd recolors the labels, updates A.vc.ct, and in single mode
 * closes the panel. The inner Li pads itself from the shared width and records touch-down points
 * in dx and dy for its close test.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import kotlin.math.min

class Cat(val A:AC): ScrollView(A) {
    var dx=0f
    var dy=0f
    lateinit var ms:Cb
    val ts=mutableSetOf<TextView>()
    val al=mutableSetOf<String>()
    val gl=mutableSetOf<String>()

    init{
        layoutParams=Fp(-1,-2,-1); visibility=GONE
    }

    /**
     * It is declared between the two init blocks so it exists before the second block adds rows to
     * it, because Kotlin runs initializers in declaration order.
     */
    val l0:LinearLayout=Li(this)

    val all:TextView
    val aps:TextView
    val gas:TextView

    init{
        val top=Ll(A,l0,false,Lp(-1,-2))
        val ll=Ll(A,top)
        Sp(A,top,1,Lp(wei=1f))

        // Turning multi-select off with several entries that are not exactly al or gl clears cs
        // and calls rq. rd(true) then recolors without closing the panel.
        ms=Cb(A,top,"multi-select",Lp(),sc=0.92f)
                { b ->
            if (b==false && cs.size>1) if (cs!=al && cs!=gl) { cs.clear(); rq(A) }
            rd(true) }

        all=Tv(A,ll,allc,f=F.f,pa=arrayOf(0f,.6f*.5f,0f,.50f))
        all.setOnClickListener {
            // Works as a toggle: an empty cs becomes every name from both groups, and any other
            // selection is emptied.
            if (cs.isEmpty()) { cs.addAll(al); cs.addAll(gl) } else cs.clear()
            rd()
        }

        aps=Tv(A,ll,"All Apps",f=F.f,pa=arrayOf(0f,.6f*.5f,0f,.6f*.50f))
        aps.setOnClickListener {
            // Re-tapping the group that is already active returns before rd, so the panel stays
            // open.
            if (cs==al) return@setOnClickListener
            cs.clear(); cs.addAll(al)
            rd()
        }

        rn(cata,al,l0)

        gas=Tv(A,l0,"All Games",f=F.f,pa=arrayOf(0f,.6f*.5f,0f,.6f*.50f))
        gas.setOnClickListener {
            if (cs== gl) return@setOnClickListener
            cs.clear(); cs.addAll(gl)
            rd()
        }

        rn(catg,gl,l0)

        sz()
        // one character from each app category name
        idf=""; for (s in al) idf+=s[min(9,s.length-1)]
    }

    fun rd(nc: Boolean = false) {
        all.setTextColor(if (cs.isEmpty()) colors.h else colors.tc)
        aps.setTextColor(if (cs==al&&!ms.s) colors.h else colors.tc)
        gas.setTextColor(if (cs== gl&&!ms.s) colors.h else colors.tc)

        // When cs is exactly one whole group in single mode, no individual label is highlighted.
        val hit=(cs==al||cs==gl)&&!ms.s
        for (textView in ts) { textView.setTextColor(if (!hit && cs.contains(textView.text)) colors.h else colors.tc); textView.invalidate() }

        // For example, 3 entries show "3 Selected", 1 entry shows that name, and 0 entries or 49
        // and more fall back to allc.
        A.vc.ct.text=if (cs==al) "All Apps" else if (cs==gl) "All Games" else
            if (cs.size in 2..<49) "${cs.size} Selected" else if (cs.size in 1..<49) cs.first() else allc
        A.vc.ct.setTextColor(if (A.vc.ct.text==allc) colors.t else colors.h)
        // Only single-select taps close the panel; nc suppresses both closing and rq.
        if (!ms.s && !nc) { visibility=GONE; A.vc.ls.visibility=VISIBLE; invalidate() }
        if (!nc) rq(A)
    }

    fun sz() {
    }

    fun rn(a:String,li:MutableSet<String>,p:ViewGroup) {
        // Each line becomes one horizontal row, and entries within a line are separated by three
        // spaces.
        for (s in a.split("\n")) {
            val ll=Ll(A,p,false,Lp())

            for (b in s.split("   ")) {
                // trailing dashes mark smaller entries and are not part of the name
                val ds=if (b.endsWith("--")) 2 else if (b.endsWith("-")) 1 else 0; val cat=b.dropLast(ds); li.add(cat)
                // "--" is tested first because such an entry also ends with "-". For example,
                // "Puzzle--" gives the name "Puzzle" at size s2.
                val v=if (b.endsWith("--")) s2 else if (b.endsWith("-")) s1 else 1f
                Tv(A,ll,cat,v).also {ts.add(it); it.setOnClickListener {view->
                    val catName = (view as TextView).text as String
                    // Multi mode toggles membership. Single mode replaces cs, and re-tapping the
                    // sole selection returns before rd.
                    if (ms.s) { if (cs.contains(catName)) cs.remove(catName) else cs.add(catName) }
                    else { if (cs.size == 1 && cs.contains(catName)) return@setOnClickListener; cs.clear(); cs.add(catName) }
                    rd()
                }}
            }
        }
    }

    inner class Li(p:ViewGroup): LinearLayout(A) {
        var b=0
        var br=0f

        init{
            p.addView(this)
            setWillNotDraw(false)
            orientation=VERTICAL
            // a tap on the back arrow area closes the panel
            setOnClickListener {
                // dx and dy come from the ACTION_DOWN recorded in onInterceptTouchEvent.
                if (dx<b+scale*2.9f && dy<scaled(3.5f)) {
                    this@Cat.visibility=GONE
                    A.vc.ls.visibility=VISIBLE
                    invalidate()
                }
            }
        }

        override fun onMeasure(widthMeasureSpec:Int,heightMeasureSpec:Int) {
            // br is half of wp0 minus scale*wm0, and the left padding b adds 65% of br to dims.s.
            br=(wp0-scale*wm0)/2
            b=(dims.s+br*.65f).i
            setPadding(b,scaled(4.1f),0,scaled(1.6f))
            lp(ms,-2,-2,0,scaled(.2f),b+scaled(.5f))
            lp(gas,t=scaled(.5f))
            // Label padding grows with f: 0.9f on the left, 0.6f on the right, and 0.1f plus 0.22
            // scale above and below.
            val f=wp0*.025f+br*.1f
            val i=(.1f*f+scale*.22f).i
            for (view in ts) view.setPadding((.9*f).i,i,(f*.6).i,i)
            super.onMeasure(widthMeasureSpec,heightMeasureSpec)
        }

        override fun onDraw(c:Canvas) {
            sbck(c,b+scale*.6f,scale*1.8f)
            c.text("Categories:",width/2f,scale*2.45f,s=1f,bold=true,a=1)
        }

        override fun onInterceptTouchEvent(e:MotionEvent):Boolean {
            // It only records the point; returning super's result leaves the touch to the
            // children.
            if (e.action==MotionEvent.ACTION_DOWN) { dx=e.x; dy=e.y }
            return super.onInterceptTouchEvent(e)
        }
    }
}
