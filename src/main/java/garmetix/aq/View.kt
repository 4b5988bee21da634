/*
 * Shared builders for LinearLayouts, Space views, layout params and dialogs, plus a recursive
 * redraw helper. The capitalised builders create a new object. The lowercase lp and fp change the
 * params a view already has, and they cast those params to a fixed type. Throughout, -2 means
 * WRAP_CONTENT and margins default to zero.
 */
package garmetix.aq

import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space

/**
 * Params are set before addView so the parent keeps them; with lp null, the parent supplies its
 * default params.
 */
fun Ll(A: AC, p: ViewGroup? = null, vertical: Boolean = true, lp: ViewGroup.LayoutParams? = null, nc: Boolean = false) =
    LinearLayout(A).apply {
        // With vertical false, the LinearLayout default of horizontal is kept.
        if (vertical) orientation = LinearLayout.VERTICAL

        if (lp != null) layoutParams = lp
        p?.addView(this)
        isFocusable = false
        if (nc) clipChildren = false
        if (nc) clipToPadding = false
}

/**
 * weight and gravity are set only when given; otherwise the LayoutParams defaults remain.
 */
fun Lp(w: Int = -2, h: Int = -2, l: Int = 0, t: Int = 0, r: Int = 0, b: Int = 0, wei: Float? = null, g: Int? = null) =
    LinearLayout.LayoutParams(w, h).apply {
        setMargins(l, t, r, b)
        if (wei != null) this.weight = wei
        if (g != null) this.gravity = g
    }

/**
 * The view must already have LinearLayout.LayoutParams or the cast throws; the fields change in
 * place and no new layout is requested here.
 */
fun lp(v: View, w: Int = -2, h: Int = -2, l: Int = 0, t: Int = 0, r: Int = 0, b: Int = 0, wei: Float? = null) {
    v.layoutParams.apply {
        this.width = w
        this.height = h
        (this as LinearLayout.LayoutParams).setMargins(l, t, r, b)
        if (wei != null) this.weight = wei
    }
}

/**
 * The default g of -1 is FrameLayout's unspecified-gravity value.
 */
fun Fp(w: Int = -2, h: Int = -2, g: Int = -1, l: Int = 0, t: Int = 0, r: Int = 0, b: Int = 0) =
    FrameLayout.LayoutParams(w, h, g).apply {
        setMargins(l, t, r, b)
    }

/**
 * The params must be FrameLayout.LayoutParams or the cast throws ClassCastException.
 */
fun fp(v: View, w: Int = -2, h: Int = -2, g: Int = -1, l: Int = 0, t: Int = 0, r: Int = 0, b: Int = 0) {
        v.layoutParams.apply {
            (this as FrameLayout.LayoutParams).width = w
            this.height = h
            this.gravity = g
            setMargins(l, t, r, b)
        }
}

fun Sp(A: AC, p: ViewGroup, w: Int, l: ViewGroup.LayoutParams? = null) =
    Space(A).apply {
        minimumWidth = w
        if (l != null) layoutParams = l
        p.addView(this)
    }

fun dlg(
    A: AC, title: String, msg: String, p: String, n: String? = null,
    ex: () -> Unit = {}, ec: () -> Unit = {}
) {
    // Posted to the UI thread so callers on any thread can use it; setCancelable(false) leaves the
    // buttons as the only way to close the dialog.
    A.runOnUiThread {
        AlertDialog.Builder(A)
            .setTitle(title).setMessage(msg).setCancelable(false)
            .setPositiveButton(p) { dialog, _ ->
                ex.invoke()
                dialog.cancel()
            }.also {
                // The negative button is added only when n is not null.
                n?.also { neg ->
                    it.setNegativeButton(neg) { dialog, _ ->
                        ec.invoke()
                        dialog.cancel()
                    }
                }
            }.create().show()
    }
}

/**
 * Redraws and relayouts every descendant depth-first, but not v itself; a child group holding two
 * views yields three calls.
 */
fun inv(v: ViewGroup) {
    for (i in 0..<v.childCount) {
        v.getChildAt(i).apply {
            invalidate(); requestLayout()
            if (this is ViewGroup) inv(this)
        }
    }
}
