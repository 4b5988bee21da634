/*
 * Builds the screen's view tree and arranges it for either one column or several. createViews
 * constructs the views once, and attachViews then places them: v1 stacks the three panels in f0,
 * and v3 puts them side by side in ll3. The stored column count vn picks which of the two runs,
 * and cv picks the visible panel in single-column mode. On a resize, sz either resizes in place
 * or, through vc, tears the panels off with vr and attaches them again. The sw* functions switch
 * panels, and swl and swr move the horizontal scroller.
 */
package garmetix.aq

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

var f0v0: Int = 0

/**
 * Must run before attachViews and iniViews, which use every field set here. Only dm, su and ip are
 * added to f0 at this point.
 */
fun AC.createViews() {
    ad = Ad(this)
    rv = Rv(this)
    da = Da(this)
    vp = ViewPager2(this)
    vp.isFocusable = false
    vp.adapter = da

    // ViewPager2 holds its pages in an internal RecyclerView as child 0. sz and szz use it to
    // reach the holder of the current page.
    vr = vp.getChildAt(0) as RecyclerView

    vp.registerOnPageChangeCallback(pc)
    vp.offscreenPageLimit = 1

    di = Di(this)
    ip = ViewPager2(this)
    ip.adapter = di
    ip.registerOnPageChangeCallback(Pi(this))

    ip.offscreenPageLimit = 1
    ip.setBackgroundColor(colors.b)

    f0 = F0(this)
    f0.clipChildren = false
    // Pads f0 by the system bar insets whether or not the bars are shown. wim!! throws if wim is
    // null on these API levels.
    if (Build.VERSION.SDK_INT >= e2e_min) {
        val insets = wim!!.windowInsets
        val bars = insets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        f0.setPadding(bars.left, bars.top, bars.right, bars.bottom)
    }

    l0 = SearchFieldLayout(this)
    sb = Sb(this)
    vm = Vm(this, l0)
    vc = Vc(this)
    cat.rd(true)
    l0.addView(vc.f0)

    l1 = FrameLayout(this)
    l1.addView(rv)
    vml = Vml(this, l1)
    vml.visibility = if (al.isEmpty()) View.GONE else View.VISIBLE

    l2 = PanelLayout(this)
    vmd = Vmd(this, l2)
    l2.addView(vp)

    lls = Hv(this)
    ll3 = ResultsPanel(this, lls)
    hls = Hls(this)

    dm = Dm(this)
    f0.addView(dm)
    f0.addView(su)
    su.visibility = View.GONE

    f0.addView(ip)
    ip.visibility = View.GONE

    m6l.set(1, 0f)
}

fun AC.attachViews() {
    // Panel 2 is never restored on attach, and panel 1 needs rows. For example, cv=2 with rl empty
    // becomes 1 and then 0.
    if (cv == 2) cv = 1
    if (cv == 1 && rl.isEmpty()) cv = 0
    stc()
    sb.invalidate()

    if (vn == 1) v1() else v3()

    // The count includes dm, su and ip, which were added before the panels.
    f0v0 = f0.childCount
    hls.ini()

    szp()
}

// Single-column layout: the three panels are stacked in f0 and switched by visibility
fun AC.v1() {
    f0.addView(l0, 0)
    l0.visibility = if (cv == 0) View.VISIBLE else View.GONE
    l0.addView(sb, 0)
    sb.layoutParams = Lp()

    f0.addView(l1, 1)
    l1.visibility = if (cv == 1) View.VISIBLE else View.GONE
    l1.addView(hls)
    hls.visibility = View.GONE

    f0.addView(l2, 2)
    // With cv 1, l2 is INVISIBLE rather than GONE, so it is still measured and laid out behind l1.
    l2.visibility = if (cv == 2) View.VISIBLE
        else if (cv == 1) View.INVISIBLE else View.GONE

    l0.layoutParams = Fp(-1, -2)
    l2.layoutParams = Fp(-1, -2)

    vm.visibility = View.VISIBLE
    vmd.visibility = View.VISIBLE
    vc.ls.isVerticalFadingEdgeEnabled = false
}

// Multi-column layout: the panels sit side by side inside the horizontal scroller
fun AC.v3() {
    f0.addView(lls, 0)
    lls.smoothScrollTo(0, 0)

    f0.addView(hls, 1)
    hls.visibility = View.GONE

    l0.addView(sb, 0)
    sb.layoutParams = Lp()

    // csr false matches the scroll to 0 above. swr sets it true when the scroller moves right.
    csr = false

    ll3.addView(l0)
    l0.visibility = View.VISIBLE
    ll3.addView(l1)
    l1.visibility = View.VISIBLE
    ll3.addView(l2)
    l2.visibility = if (vd) View.VISIBLE else View.INVISIBLE

    vm.visibility = View.GONE
    vmd.visibility = View.GONE
    vc.ls.isVerticalFadingEdgeEnabled = true
}

fun AC.szp() {
    s3()
    // In multi-column mode, l0 and l2 share width wp0 and l1 gets wp1. A single column lets l1
    // fill its parent.
    if (vn > 1) lp(l0, wp0)
    if (vn > 1) lp(l2, wp0)
    if (vn > 1) lp(l1, wp1, -1) else fp(l1, -1, -1)
}

/**
 * Detaches every panel, and sb and hls from whichever parent holds them. attachViews can then add
 * them again, because a View that already has a parent cannot be added elsewhere.
 */
fun AC.vr() {
    f0.removeView(lls)
    f0.removeView(l0)
    f0.removeView(l1)
    f0.removeView(l2)
    ll3.removeAllViews()
    (sb.parent as ViewGroup).removeView(sb)
    (hls.parent as ViewGroup).removeView(hls)
}

fun AC.sz() {
    T()
    // vc returns true after a rebuild, which already resized everything through szz. The rest runs
    // only when the column count is unchanged.
    if (!vc()) {
        szp()
        dims.clc()
        if (vn == 1) {
            // In a single column only the panel selected by cv is resized.
            if (cv == 0) {
                vc.sz()
                if (cat.visibility == View.VISIBLE) cat.sz()
            } else if (cv == 1) {
                ad.rs()
            } else if (cv == 2) {
                // The holder is null when the current page is not bound, and then nothing is
                // resized.
                val holder = vr.findViewHolderForAdapterPosition(vp.currentItem)
                if (holder != null) (holder as Da.H).d.sz()
            }
        } else {
            // With two columns the left panel is resized only while the scroller is not shifted
            // right (csr false). With three it is always resized.
            if (vn == 3 || !csr) {
                vc.sz()
                if (cat.visibility == View.VISIBLE) cat.sz()
            }
            ad.rs()
            if (vn == 3 || vd) {
                val holder = vr.findViewHolderForAdapterPosition(vp.currentItem)
                if (holder != null) (holder as Da.H).d.sz()
            }
        }
        inv(f0)
        // Restores the right-shifted position lost in relayout when vn is 2 and csr is true.
        if (vn == 2 && csr) lls.scrollTo(winw, 0)
    }
}

// Rebuilds the layout when the column count changed; returns true if it did
fun AC.vc(): Boolean {
    if (vn() != vn) {
        vn = vn()
        stc()
        s3()
        dims.clc()
        vr()
        attachViews()
        szz()
        return true
    }
    return false
}

fun AC.szz() {
    T()
    vc.sz()
    cat.sz()
    ad.rs()
    // Rebinds every page so each picks up the new sizes.
    da.notifyItemRangeChanged(0, rl.size)
    if (vn == 2 && csr) lls.scrollTo(winw, 0)
}

fun AC.sw0() {
    cv = 0
    stc()
    l0.visibility = View.VISIBLE
    l1.visibility = View.GONE
    l2.visibility = View.GONE
    hls.visibility = View.GONE
    // The last argument is nonzero only in multi-column mode.
    lp(sb, -1, -2, dims.s, scaled(tps),
        dims.s + scaled(2.4f), if (vn > 1) scaled(0.7f) else 0)
    sb.requestLayout()
    rmvs()
    if (u.rqrv == 3) rqrv(this)

    sfv?.visibility = View.VISIBLE
    sfvc?.visibility = View.VISIBLE
    sfvq?.visibility = View.VISIBLE
    sfvt?.visibility = View.VISIBLE
}

fun AC.sw1() {
    // lv keeps the previous panel, so hms runs only when coming from panel 0.
    val lv = cv
    cv = 1
    stc()
    l1.visibility = View.VISIBLE
    l0.visibility = View.GONE
    l2.visibility = View.INVISIBLE
    ad.sr()
    rm1()
    rmvs()
    vpt?.rm()
    if (lv == 0) hms(this)
}

fun AC.sw2() {
    // Unlike sw0 and sw1, this sets neither cv nor calls stc.
    l2.visibility = View.VISIBLE
    l0.visibility = View.GONE
    l1.visibility = View.GONE
    hls.visibility = View.GONE
    rmvs()
}

fun AC.swl() {
    lls.smoothScrollTo(0, 0)
    csr = false
    hls.visibility = View.GONE
    vml.invalidate()
    rmvs()
    sfv?.visibility = View.VISIBLE
    sfvc?.visibility = View.VISIBLE
    sfvq?.visibility = View.VISIBLE
    sfvt?.visibility = View.VISIBLE
}

fun AC.swr() {
    // Scrolls by wp0, the width szp gives l0 in multi-column mode.
    lls.smoothScrollTo(wp0, 0)
    csr = true
    vml.invalidate()
    rmvs()
    rm1()
}

fun AC.rm1() {
    sfv?.visibility = View.GONE
    sfvc?.visibility = View.GONE
    sfvq?.visibility = View.GONE
    sfvt?.visibility = View.GONE
}

/**
 * Calls rm on each of these nullable fields that is set.
 */
fun AC.rmvs() {
    rsl?.rm()
    rts?.rm()
    iss?.rm()
    fss?.rm()
    dss?.rm()
    devc?.rm()
}

fun AC.iniViews() {
    if (st.ff) sb.requestFocus()

    val hPos = st.rp
    // The offset adds the header height, mshi scaled by scale, and the list's top margin.
    val hOff = st.ro + (scaled(mshi) + vml.lp.topMargin)
    rv.lm.scrollToPositionWithOffset(hPos, hOff)

    // The false argument jumps to the saved page without animation.
    vp.setCurrentItem(st.dp, false)
    su.visibility = if (st.su) View.VISIBLE else View.GONE
    su.S0 = scale
}
