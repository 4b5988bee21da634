/*
 * A TypefaceSpan that puts a fixed Typeface object on the paint and ignores the family name.
 */
package garmetix.aq

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CTS(family: String?, private val newType: Typeface):TypefaceSpan(family){
    /**
     * Both drawing and measuring apply it, so layout widths match the face that is rendered.
     */
    override fun updateDrawState(ds:TextPaint){applyCustomTypeFace(ds,newType)}
    override fun updateMeasureState(paint:TextPaint){applyCustomTypeFace(paint,newType)}
    companion object{
        private fun applyCustomTypeFace(paint:Paint,tf:Typeface){
            with(paint){
                typeface=tf
            }
        }
    }
}
