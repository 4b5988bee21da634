/*
 * Feeds a scrolling pager, A.ip, with zoomable Fresco image pages. ini chooses a picture list ps
 * and a matching scale list ss for entry r, taking rl[r] first and dl[r] as fallback. It then
 * refreshes the adapter, sets the pager's orientation and jumps to item i before making the pager
 * visible. onCreateViewHolder builds each page with shared placeholder, retry and failure
 * drawables, and onBindViewHolder gives each page a controller for the URI that icf makes from
 * ps[p]. When U.ari is set, a scale of 1 or more switches the pager to vertical and forces a
 * 90-degree rotation of that picture.
 */
package garmetix.aq

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ProgressBarDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.imagepipeline.common.RotationOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import garmetix.aq.fr.ZoomableDraweeView

class Di(val A: AC) : RecyclerView.Adapter<Di.H>() {

//@formatter:off
  var ps       : ArrayList<String>? = null
  var ss       : ArrayList<Float>? = null

  /**
   * Each of these is built once and reused by the hierarchy of every page.
   */
  private val placeholderMessage = Db("loading ...")
  private val retryMessage       = Db("Failed to load Image", "tap to try again")
  private val failureMessage     = Db("Failed to load Image")
//@formatter:on

//-----------------------------------------------------------------------------------------------------------------------
// ini :
//-----------------------------------------------------------------------------------------------------------------------
fun ini( r: Int, i: Int) {


  // rl[r] must be non-null because !! throws otherwise; only when its pic is null does this fall
  // back to dl[r], which then must exist with a non-null pic.
  ps  = rl[r]!!.pic ?: dl[r]!!.pic!!
  ss  = rl[r]!!.pics ?: dl[r]!!.pics!!

  this.notifyDataSetChanged()

  // Example: with U.ari set, ss[i] of 1.0 gives VERTICAL and 0.75 gives HORIZONTAL; the negated
  // comparison also treats NaN as not below 1.
  A.ip.orientation = if (U.ari && !(ss!![i] < 1f)) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
  // Passing false jumps to item i without a scroll animation.
  A.ip.setCurrentItem(i, false)
  A.ip.visibility = View.VISIBLE

}

//-----------------------------------------------------------------------------------------------------------------------
// onCreateViewHolder :
//-----------------------------------------------------------------------------------------------------------------------
override fun onCreateViewHolder( parent: ViewGroup, viewType: Int ) = H( ZoomableDraweeView(A)
                                                                                 .apply {
                                                                                   // A zoomed image keeps its touches, so panning it
                                                                                   // does not hand the gesture to the parent.
                                                                                   setAllowTouchInterceptionWhileZoomed(false)
                                                                                   hierarchy.apply {
                                                                                      setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                                                                                      setProgressBarImage(ProgressBarDrawable())
                                                                                      setPlaceholderImage(placeholderMessage, ScalingUtils.ScaleType.CENTER)
                                                                                      setRetryImage(retryMessage, ScalingUtils.ScaleType.CENTER)
                                                                                      setFailureImage(failureMessage, ScalingUtils.ScaleType.CENTER)
                                                                                   }
                                                                                   layoutParams = Lp(-1, -1)
                                                                                 }
                                                                           )

//-----------------------------------------------------------------------------------------------------------------------
// onBindViewHolder :
//-----------------------------------------------------------------------------------------------------------------
override fun onBindViewHolder( h: H, p: Int ) {

  // This is the same test as ini's orientation choice, with the scale read through A.di.ss.
  if (U.ari &&
        !(A.di.ss!![p] < 1f)                                              // pictures with scale >= 1 are shown rotated by 90 degrees
     ) {
    val imageRequest: ImageRequest = ImageRequestBuilder
                                     .newBuilderWithSource(Uri.parse(icf(ps!![p])))
                                     .apply {  setRotationOptions(RotationOptions.forceRotation(90)) }
                                     .build()

    // Unlike the else branch, tap-to-retry is not enabled for rotated pictures.
    h.v.controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).build()

  } else
    h.v.controller = Fresco.newDraweeControllerBuilder()
                        .setTapToRetryEnabled(true)
                        .setUri(icf(ps!![p]))
                        .build()

}

class   H(val v: ZoomableDraweeView) : RecyclerView.ViewHolder(v)
        
//-----------------------------------------------------------------------------------------------------------------------
// getItemCount :
//-----------------------------------------------------------------------------------------------------------------------
override fun getItemCount(): Int = minOf(ps?.size ?: 0, ss?.size ?:0)

}
