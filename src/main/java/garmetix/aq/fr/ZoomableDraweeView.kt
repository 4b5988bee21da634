/*
 * A DraweeView that applies its own zoom z and translation (tx, ty) in onDraw, leaving the image
 * itself unchanged. Touches go to a scale detector and a gesture detector. Both end in zm, which
 * keeps the point under the finger fixed, and in mv, which clamps the translation.
 */
package garmetix.aq.fr

import android.content.Context
import android.graphics.Canvas
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.DraweeView

/**
 * The screenshot viewer's page: a drawee whose picture is zoomed by pinching or a double tap (1 to
 * 4 times) and moved by dragging while zoomed. The zoomed picture always covers the whole view.
 */
class ZoomableDraweeView(c: Context) : DraweeView<GenericDraweeHierarchy>(c) {
  private var z = 1f
  private var tx = 0f
  private var ty = 0f
  private var ai = true

  private val sg = ScaleGestureDetector(c, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(d: ScaleGestureDetector): Boolean { zm(z * d.scaleFactor, d.focusX, d.focusY); return true }
  })
  private val gd = GestureDetector(c, object : GestureDetector.SimpleOnGestureListener() {
    // distanceX is the previous position minus the current one, so subtracting it makes the
    // picture follow the finger.
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean { mv(tx - dx, ty - dy); return true }
    override fun onDoubleTap(e: MotionEvent): Boolean { zm(if (z > 1f) 1f else 2f, e.x, e.y); return true }
  })

  init {
    hierarchy = GenericDraweeHierarchyBuilder(resources).build()
  }

  /** With false, a zoomed picture keeps its drags from the parent (the pager), so they pan it. */
  fun setAllowTouchInterceptionWhileZoomed(b: Boolean) { ai = b }

  // A recycled page starts its new picture unzoomed
  override fun setController(dc: DraweeController?) { super.setController(dc); zm(1f, 0f, 0f) }

  // Zooms to n around (fx, fy), so the point under the fingers stays put
  private fun zm(n: Float, fx: Float, fy: Float) {
    val k = n.coerceIn(1f, 4f)
    // With z = 1 and tx = 0, a double tap at fx = 100 gives k = 2 and tx = -100, so that point
    // draws at -100 + 2 × 100 = 100 again.
    tx = fx - (fx - tx) * k / z; ty = fy - (fy - ty) * k / z; z = k
    mv(tx, ty)
  }

  private fun mv(x: Float, y: Float) {
    // tx stays within [width × (1 - z), 0]. For width 1000 at z = 2 that is [-1000, 0]; at z = 1
    // it is pinned to 0.
    tx = x.coerceIn(width - width * z, 0f); ty = y.coerceIn(height - height * z, 0f)
    invalidate()
  }

  override fun onTouchEvent(e: MotionEvent): Boolean {
    sg.onTouchEvent(e); gd.onTouchEvent(e)
    if (!ai && (z > 1f || e.pointerCount > 1)) parent?.requestDisallowInterceptTouchEvent(true)
    super.onTouchEvent(e)
    return true
  }

  override fun onDraw(cv: Canvas) {
    val n = cv.save()
    cv.translate(tx, ty); cv.scale(z, z)
    super.onDraw(cv)
    cv.restoreToCount(n)
  }
}
