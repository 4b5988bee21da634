/*
 * Records the selected page, and once scrolling stops it sets the pager orientation from that
 * page's value in A.di.ss and asks the adapter to rebind both neighbours.
 */
package garmetix.aq

import androidx.viewpager2.widget.ViewPager2

class Pi (val A: AC) : ViewPager2.OnPageChangeCallback() {
    var pp = 0
    override fun onPageSelected(p: Int) {
        pp = p
    }
    override fun onPageScrollStateChanged(s: Int) {
        when (s) {
            ViewPager2.SCROLL_STATE_IDLE -> {
                if (pp > 0) {
                    A.ip.setCurrentItem(pp - 1, false)
                    A.ip.setCurrentItem(pp + 1, false)
                }
                // Vertical only when u.ari is set and ss[pp] is not below 1f; for example, 0.8f
                // keeps the pager horizontal and 1.2f switches it to vertical.
                A.ip.orientation =
                    if(u.ari && !(A.di.ss!![pp] < 1f))
                        ViewPager2.ORIENTATION_VERTICAL else ViewPager2.ORIENTATION_HORIZONTAL
                A.di.notifyItemChanged(pp - 1)
                A.di.notifyItemChanged(pp + 1)
            }
        }
    }
}
