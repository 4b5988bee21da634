package garmetix.aq

import android.graphics.Canvas
import android.view.View
import android.widget.LinearLayout

class PageIndexView(host:AC,lp:LinearLayout.LayoutParams):View(host){
  init{layoutParams=lp}
  var pageIndex=0;lateinit var result:Rl
  override fun onDraw(c:Canvas){
    val s=scale;val w=width.toFloat()*1
    // pageIndex is zero-based, so index 0 is shown as "1".
    val cx=w/2.0f;val pg=(pageIndex+1).toString()
    c.drawText(pg,cx,s*1.5f,P(1,1.0f,F.f,if(U.thm==0){colors.uu} else {colors.u}))
    val m=ml
    // Score lines appear only when score is set and ml is non-null. The third line is storage
    // minus frequency.
    if(score&&m!=null){val storage=m[pageIndex].get(0);val frequency=m[pageIndex].get(1)
      c.drawText(fv2.format(storage),cx,s*2.5f,P(1,0.8f,F.f,colors.u))
      c.drawText(fv2.format(frequency),cx,s*3.5f,P(1,0.8f,F.f,colors.u))
      c.drawText(fv2.format(storage-frequency),cx,s*4.35f,P(1,0.8f,F.f,colors.u))}
  }}
