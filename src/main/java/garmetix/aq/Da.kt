/*
 * Shows the rl collection in a RecyclerView, with one Dtls built for A per row and its ScrollView
 * ls as the row view. A.ds gains a Dtls on each bind and loses it when that row is recycled.
 */
package garmetix.aq

import android.view.ViewGroup
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView

class Da(val A: AC) : RecyclerView.Adapter<Da.H>() {
    class H(val v: ScrollView, val d: Dtls) : RecyclerView.ViewHolder(v) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        val dtls = Dtls(A)
        return H(dtls.ls, dtls)
    }

    override fun onBindViewHolder(holder: H, position: Int) {
        try {
            // If loading throws, nf reports it and the row stays as it is, so the app does not
            // crash.
            holder.d.load(position)
            A.ds += holder.d
            A.vp.getChildAt(0).isFocusable = false
        } catch (e: Exception) {
            nf(A, "An error occurred (RecyclerView)", 0)
        }
    }

    override fun getItemCount() = rl.size

    override fun onViewRecycled(holder: H) {
        A.ds -= holder.d
    }

    override fun onViewAttachedToWindow(holder: H) {
        holder.d.des.rs()
    }

}
