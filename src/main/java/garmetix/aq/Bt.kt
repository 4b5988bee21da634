/*
 * A TextView button that adds itself to parent p on construction and draws a rounded rectangle
 * behind its text. When dw is set, it also draws a chevron near the right edge. Text size and
 * padding are recomputed from scale at every measure, and clicks run whatever oc holds at click
 * time.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView

class Bt(val A: AC, p: ViewGroup, t: String, lp: ViewGroup.LayoutParams?=null, c:Int=colors.t, ff:Typeface=F.r, var dw:Boolean=false, var oc:()->Unit={}):TextView(A){

    init {
        setTextColor(c)
        setTypeface(ff)
        p.addView(this)
        setText(hht(t))
        // Text is left-aligned when the chevron is drawn and centered otherwise.
        gravity=if (dw) Gravity.START else Gravity.CENTER
        lp?.let{setLayoutParams(it)}
        setFocusable(false)
        // reads the property so a later setOc takes effect
        setOnClickListener { this.oc() }
    }

    // Multiplier on scale that gives the pixel text size; it is read only in onMeasure.
    var s=1f
    val r=RectF(); val p=Path()

    fun stxt(t:String) { setText(hht(t)); invalidate() }

    override fun onMeasure(widthMeasureSpec:Int,heightMeasureSpec:Int) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX,scale*s)
        setPadding(scaled(.85f),scaled(.7f),scaled(.85f),scaled(.85f))
        super.onMeasure(widthMeasureSpec,heightMeasureSpec)
    }

    override fun onDraw(c:Canvas) {
        c.rrect(dims.e, scale*.55f, width.f-dims.e, height.f-scale*.5f)
        if (dw) dw(c,width-scale*1.7f,scale*1.35f)
        super.onDraw(c)
    }

    // small downward chevron
    fun dw(c:Canvas,x:Float,y:Float) {
        with(c) {
            val w=scaled(.45f); val h=scaled(.4f)
            // The path is a V shape: from (x,y) down to (x+w,y+h) and back up to (x+2w,y). p is
            // rewound first so each draw starts a fresh path.
            p.rewind(); p.moveTo(x,y); p.lineTo(w+x,h+y); p.lineTo(x+w*2,y)
            drawPath(p, Ps(scale*.12f))
        }
    }

    override fun onTouchEvent(event:MotionEvent?):Boolean{A.dm.ht=true;return super.onTouchEvent(event)}
}
