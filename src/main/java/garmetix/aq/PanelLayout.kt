/*
 * A vertical, non-focusable LinearLayout whose children and padding area are not clipped.
 */
package garmetix.aq

import android.widget.LinearLayout

class PanelLayout(val host:AC):LinearLayout(host){
  init{orientation=VERTICAL;clipChildren=false;clipToPadding=false;isFocusable=false}}
