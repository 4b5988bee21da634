/*
 * Forwards cursor-drawable and focus-highlight settings to the given views, with one overload for
 * each view type.
 */
package garmetix.aq

internal object ExternalSyntheticApiModelOutline0 {
    fun setCursorDrawable(sb: Sb, i: Int) {
        sb.setTextCursorDrawable(i)
    }

    fun setCursorDrawable(et: Et, i: Int) {
        et.setTextCursorDrawable(i)
    }

    fun setCursorDrawable(esf: Esf, i: Int) {
        esf.setTextCursorDrawable(i)
    }
    fun setFocusHighlightEnabled(f: F0, z: Boolean) {
        f.setDefaultFocusHighlightEnabled(z)
    }
}
