/*
 * Builds a non-focusable LinearLayout, vertical by default, that applies any given params and adds
 * itself to a parent.
 */
package garmetix.aq

import android.view.ViewGroup
import android.widget.LinearLayout

class ContainerLayout(host:AC,p:ViewGroup?=null,v:Boolean=true,lp:ViewGroup.LayoutParams?=null):LinearLayout(host){
  init{if(v)orientation=VERTICAL;if(lp!=null){layoutParams=lp};isFocusable=false;if(p!=null){p.addView(this)}}}
