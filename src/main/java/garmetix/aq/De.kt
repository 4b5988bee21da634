package garmetix.aq

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class De : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) {
            rect.top = scaled(mshi)
        }
        // A list with one item matches both checks and gets padding above and below.
        if (position == rl.size - 1) {
            rect.bottom = scaled(2.5f)
        }
    }
    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.childCount == 0) return

        val centerX = parent.width / 2f
        val lastView = parent.getChildAt(parent.childCount - 1)
        // The footer text goes 1.5·scale below the last child on screen.
        val bottom = lastView.bottom + 1.5f * scale

        // While rl holds fewer than nr entries, msn is drawn. Otherwise the end marker is drawn
        // only when the last item has a recyclable view holder, so it stays hidden while that item
        // is not laid out.
        if (rl.size < nr) {
            canvas.drawText(msn, centerX, bottom, P(1, 0.94f, F.f))
        } else {
            val vh = parent.findViewHolderForAdapterPosition(rl.size - 1)
            if (vh != null && vh.isRecyclable) {
                canvas.drawText("—   END OF RESULTS   —", centerX, bottom, P(1, 0.9f, F.f))
            }
        }
    }
}
