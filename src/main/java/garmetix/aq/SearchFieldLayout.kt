package garmetix.aq

import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import android.widget.LinearLayout

class SearchFieldLayout(val host:AC):LinearLayout(host){
  init{orientation=VERTICAL;isFocusable=false
    setWillNotDraw(false);clipChildren=false;clipToPadding=false
    // tapping the clear mark empties the search box and reopens the keyboard
    setOnClickListener{if(isClearTapped()&&host.sb.text.isNotEmpty()){host.sb.setText("");host.sb.requestFocus();host.sb.act=false;host.imm.showSoftInput(host.sb,0)}}}

  var tds=0.toFloat()
  var tdsy=0.toFloat()
  var hT=0f
  var hB=0f
  var hC=0f

  override fun onTouchEvent(e:MotionEvent):Boolean{
    // Records the touch-down point before super runs, so the click listener can test it.
    if(e.action==MotionEvent.ACTION_DOWN){tds=e.x;tdsy=e.y;if(isClearTapped()){snh=true}}
    return super.onTouchEvent(e)
  }

  // whether the last touch-down lies on the clear mark at the right end of the field
  fun isClearTapped():Boolean{
    val y=tdsy;val x=tds
    // Horizontal hit zone is within scale*1.30 of hC on either side.
    return y>hT&&y<hB&&Math.abs(x-hC)<scale*1.30f
  }

  override fun dispatchDraw(c:Canvas){
    // Hit bounds are refreshed on every draw, so clear-mark taps use the last drawn layout. Before
    // the first draw all three are zero and no tap can match.
    hT=scaled(tps)+scale*0.10f;hB=scaled(tps)+host.sb.height-scale*0.20f;hC=width-dims.s-scale*1.35f
    c.shd(rf(dims.s.toFloat()-scale*0.20f,hT,width-dims.s.toFloat()+scale*0.20f,hB),RectF(0.70f,0.63f,0.70f,0.95f),0.41f,0.5f,0.5f,60)
    if(host.sb.text.isNotEmpty()){sclr(c,hC,(hT+hB)/2-scale*0.03f)}
    super.dispatchDraw(c)
    if(vn==1){c.hline(dims.s.toFloat(),width-dims.s.toFloat(),(scaled(tps)+host.sb.height+host.vm.height).f)}}}
