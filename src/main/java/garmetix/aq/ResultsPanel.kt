/*
 * Fills its parent and draws the results area. When rl has items it draws a divider after the
 * first column; otherwise it draws a placeholder in the middle column with intro text or a status
 * message. Each touch-down is sorted into a third of the width before normal dispatch.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.LinearLayout

class ResultsPanel(val host:AC,p:ViewGroup):LinearLayout(host){
  init{p.addView(this);setWillNotDraw(false);layoutParams=Fp(-1,-1);isFocusable=false}
  override fun dispatchTouchEvent(e:MotionEvent):Boolean{
    // Sorts x into thirds of the width: with width 300, x=120 gives cv 1 and x=250 gives cv 2.
    if(e.action==MotionEvent.ACTION_DOWN){cv=when{e.x<width/3->0;e.x<width*2/3->1;else->2}
      if(e.x>width*2/3){vdd=true}
      if(cv==0&&U.rqrv==3){rqrv(host)}}
    return super.dispatchTouchEvent(e)}
  override fun dispatchDraw(c:Canvas){val s=scale
    // Children draw first, so the placeholder and dividers below land on top of them.
    super.dispatchDraw(c)
    if(!rl.isEmpty()){
      c.vline(wp0+wp1.toFloat(),0f,height.toFloat(),dims.e0,colors.e2)
    }else{
      c.frect(wp0.toFloat(),0f,wp0.toFloat()+wp1+if(vn>2)wp0 else wp1,height.toFloat(),colors.bd)
      // x centres the text within wp1, widened by wp0 when vn>2; for example, wp0=100 and wp1=400
      // give x=300.
      val x=wp0+(wp1+if(vn>2){wp0}else{0})/2.toFloat();var y=height/2.0f;y=y-s*2;val f=F.fi;var sz=1.6f
      if(U.intr){
        c.text("Welcome to App Finder",x,y-s*3.5f,colors.h,f,sz,false,1)
        if(host.wlt.isNotEmpty()&&host.wlu.isNotEmpty()){val sz2=1.1f
          c.text(host.wlt,x,y,if(cnw)colors.w else colors.t,F.f,sz2,false,1)
          c.text(host.wlu,x,y+s*2.0f,colors.t,F.r,0.94f,false,1)
        }else if(host.wlt.isNotEmpty()){val sz2=1.1f
          c.text(host.wlt,x,y,if(cnw)colors.w else colors.t,F.f,sz2,false,1)
        }else{sz=1.1f
          c.text("To start, please enter keywords or select a category",x,y,colors.t,F.r,sz,false,1)
          c.text("For important information and instructions,",x,y+s*3.0f,colors.t,F.r,sz,false,1)
          c.wri(x,y+s*4.7f,psm(sz),true)}
      }else{
        var col=colors.u;var style=F.r
        // "No Results" and an empty msg keep colors.u. Other messages are coloured by the sign of
        // mrs.
        if(msg in arrayOf("No Results","")){col=colors.u
        }else{
          col=if(mrs<0){colors.w}else{colors.td}}
        if(msg in arrayOf("Please enter keywords or apply filters","Please enter keywords or select individual categories")){style=F.i}
        P(1,if(msg=="No Results"){1.90f}else{1.20f},style,col)
        c.drawText(msg,x,height.toFloat()/2.0f,P.t)}}
    // The divider at wp0 is drawn whether or not rl is empty.
    c.vline(wp0.toFloat(),0f,height.toFloat(),dims.e0,colors.e2)}}
