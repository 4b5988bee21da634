/*
 * A Sli labelled "Screen Zoom:" that sizes itself from S0 and hides when its top-right corner is
 * tapped. While drawing, it swaps the shared scale for S0, so the frame, the cross and Sli's own
 * drawing all use S0; it then restores the old value.
 */
package garmetix.aq

import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.ViewGroup
import kotlin.math.max
import kotlin.math.min

class Slu( override val A : AC, vs: List<String>,ls: List<String>,lp: ViewGroup.LayoutParams? ) : Sli( A, vs, ls, true, false, "Screen Zoom:", null, lp) {
    /**
     * Width is max(17.5·S0, 1.5·S0·(SN+3)), capped at 0.956 of the smaller window side; height is
     * 5.9·S0. For S0 = 20 and SN = 10, this gives max(350, 390) = 390 by 118.
     */
    var S0:Float = 0f; override fun onMeasure(ww: Int, hh: Int ) { setMeasuredDimension(min(max( 17.5f*S0,S0*(SN+3)*1.5f),min(winw,winh)*0.956f).i,     (5.9f*S0).i) }
    
    /**
     * The view is hidden, not removed, so it can be shown again.
     */
    init { ig = false; setOnClickListener { if (!(dx > width  -3.3f*S0 && dy<3.3f*S0)) return@setOnClickListener; visibility=GONE } }
    
    /**
     * Nothing is drawn while A.sb has focus.
     */
    override fun onDraw(c: Canvas ) { if (A.sb.hasFocus()) return
        val r=0f; val t=0f; val ms = scale; scale=S0
        
        c.shd(rf(r,t,width.f-r,height.f-t),shrd,0.4f,0.7f,0.8f, b=Color.TRANSPARENT,e=colors.h,fll=false )
        crss(c,width, 1.1f*scale)
        super.onDraw(c)
        scale=ms }
    
    override fun onTouchEvent(e: MotionEvent): Boolean { A.dm.hi() ; return super.onTouchEvent(e) } }
