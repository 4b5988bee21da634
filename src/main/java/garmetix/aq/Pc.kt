/*
 * Reacts to pager changes in A.vp: it keeps the holder content of the page just left and calls rs
 * on it once scrolling goes idle, calls rqn when nearing the end of rl, and refreshes A.rv and
 * A.vmd.
 */
package garmetix.aq

import androidx.viewpager2.widget.ViewPager2

class Pc(val A: AC
) : ViewPager2.OnPageChangeCallback() {
    var ps = -1
    var pc = -1
    var dv: Dtls? = null
    override fun onPageScrollStateChanged(state: Int) {
        when (state) {
            ViewPager2.SCROLL_STATE_SETTLING -> pc = A.vp.currentItem
            ViewPager2.SCROLL_STATE_IDLE -> {
                dv?.des?.rs()
            }
            else -> {}
        }
    }
    /**
     * The holder for the page being left is fetched before ps is overwritten, so dv refers to the
     * previous page; on the first selection ps is -1 and no lookup happens.
     */
    override fun onPageSelected(p: Int) {
        if (ps > -1) {
            A.vr.findViewHolderForAdapterPosition(ps)?.let {
                dv = (it as Da.H).d
            }
        }
        ps = p
        // With rl.size 50, selecting page 31 or later calls rqn, but only while rl is shorter than
        // al, larger than n1, and ur and ud are both null.
        if (p > rl.size - 20 && rl.size < al.size &&
            rl.size > n1 && ur == null && ud == null
        ) {
            rqn(A, rl.size, nx, qid, false, false, true)
        }
        if (vn > 1) {
            inv(A.rv)
            A.rv.scr = false
            if (vdd) A.rv.scrc()
        }
        A.vmd.invalidate()
    }
}
