/*
 * Ts is a ScrollView around one vertical layout that turns each encoded string in ts into a Th
 * line. The list is compared by identity with hsyn and hlst to choose the background, padding,
 * header drawing and the tap-to-close area. The inner layout records touch positions, which its
 * click listener then reads.
 */
package garmetix.aq

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

class Ts(val A: AC, val ts: List<String>, p: ViewGroup? = null) : ScrollView(A) {
  val T = TT()

  init {
    p?.addView(this)
    addView(T)
    // === matches only that exact list object, so an equal copy of hsyn gets no background.
    if (ts === hsyn) setBackgroundColor(colors.b)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }

  inner class TT : LinearLayout(A) {
    val vs = ArrayList<Th>(); var dx = 0f; var dy = 0f
    init {
      orientation = LinearLayout.VERTICAL
      setWillNotDraw(false)
      // each line: size char, style char, bottom padding key, left padding key, then the text after the first space
      ts.forEach { item ->
        if (item.isEmpty()) return@forEach
        val baseSize = if (item[0] == 's') 0.84f else 0.95f
        val font = if (item[1] == 'b') F.m else if (item[1] == 'i') F.i else F.r
        val pBot = pdm[item[2]] ?: 0f
        val pLft = plm[item[3]] ?: 0f
        // Padding is left pLft and bottom pBot. If there is no space, indexOf gives -1 and drop(0)
        // keeps the whole entry as text.
        val tv = Th(A, this, item.drop(item.indexOf(' ') + 1), baseSize, font,
          colors.t, arrayOf<Float>(pLft, 0f, 0f, pBot))
        // Left keys L and M also draw a dot at their own offset.
        if (item[3] == 'L') tv.dr = { c -> c.drawCircle(scale * 0.225f, scale * 0.700f, scale * 0.225f, P()) }
        if (item[3] == 'M') tv.dr = { c -> c.drawCircle(scale * 1.300f, scale * 0.720f, scale * 0.200f, P()) }
        vs.add(tv)
      }
      // Only in hsyn, a tap within 5 scale units across and 3 down from the top-left corner hides
      // the whole Ts.
      setOnClickListener { if (ts === hsyn && dy < scale * 3f && dx < scale * 5f) this@Ts.visibility = View.GONE }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
      // hlst gets no top padding and a 1.2 bottom. The others get 2.4 extra on top, where onDraw
      // paints the header for hsyn.
      setPadding(dims.s, if (ts === hlst) 0 else dims.s + scaled(2.4f),
        dims.s, if (ts === hlst) scaled(1.2f) else dims.s)
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(c: Canvas) {
      super.onDraw(c)
      if (ts === hsyn) {
        sbck(c,dims.s + scale * 0.7f, scale * 1.8f)
        c.text("Search Query Reference", width / 2f, scale * 2.3f, colors.h, F.f, 1.12f, a = 1)
      }
    }
    override fun onTouchEvent(e: MotionEvent): Boolean {
      dx = e.x; dy = e.y
      return super.onTouchEvent(e)
    }
  }
}
