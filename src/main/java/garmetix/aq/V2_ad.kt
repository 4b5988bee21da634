/*
 * Builds the styled info text for an Rl record: mainText gathers optional snippets, each between a
 * colors marker and cle, joins them with bullets, appends summary or description text and renders
 * the HTML into a SpannableString. A null Dl gives the compact form; a Dl adds description and
 * update notes and drops the list-only snippets.
 */
package garmetix.aq

import android.text.SpannableString
import android.text.Spanned

import com.facebook.drawee.generic.RoundingParams
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.round

var ilw = false

const val mxp = 25
var ptl = 0
var ptr = 0

fun mainText(r: Rl, d: Dl? = null): SpannableString {
    val items = mutableListOf<String>()

    val symbolIndex: Int
    var symbolEndIndex: Int

    // selective display
    if (u.dl && u.ex != 2 && d == null) {
        // For a count like "12k", symbolIndex is 4, which in the rendered text is past the hair
        // space and on the '^' that the span below switches to the symbol font.
        val s = fmrd(r.dwnm, true)
        symbolIndex = s.length+1
        var s2= colors.clv+s + "\u200a^\u200a/\u200amonth"+cle
        symbolEndIndex = s2.length
        // Changes within 0.01 either way are hidden; positive ones are green, others red.
        if (r.dwmp != null && abs(r.dwmp) > 0.01f) {
            val pctText = fdwmp(r.dwmp)
            s2 = s2 + " " + (if (r.dwmp > 0f) colors.clg else colors.clr) + pctText + cle
            symbolEndIndex += pctText.length + 1
        }
        items.add(s2)
    } else {
        symbolIndex = 0
        symbolEndIndex = 0
    }

    // Compared via reqq but labelled with req.
    if (r.reqq != null && r.reqq > sdk) items.add("${colors.clr}Requires Android ${r.req}+$cle")

    if (r.tar != null && r.tar < min(34, sdk) && r.trex != true) {
        items.add("${colors.clr}Not Play Store installable on Android > ${r.req}$cle")
    }

    // Early access passes 2 to dt, which subtracts it from the year; pre-registration passes 1.
    if (r.ea || r.pre) items.add("${colors.clg}Since ${dt(r.rel, if (r.ea) 2 else 1)}$cle")

    if (r.re > 0) items.add(fmre(r))

    if (r.pss) items.add("${colors.clg}Play Pass$cle")

    if (r.re > 0 && r.iap) items.add("${colors.clb}${fiap(r, false)}${cle}")

    if (d == null && u.sl && u.ex < 2 && r.szl != null) {
        items.add("${colors.clb}${fsz(r)}${cle}")
    }

    if (u.el && u.ex < 2 && d == null) {
        val s = esr(r)
        items.add("${colors.clb}${s}${cle}")
    }

    if (u.al && u.ex > 0 && r.req != null)
        items.add("${colors.clb}Android ${r.req}+${cle}")

    if (u.tl && u.ex > 0 && r.tar != null)
        items.add("${colors.clb}Target ${r.tar}${cle}")

    if (u.cl && d == null) {
        items.add("${colors.clb}${cab.get(r.cat) ?: r.cat}${cle}")
    }

    if (u.gtl && d == null && r.cats != null) {
        val s = mutableListOf<String>()
        for (c in r.cats) {
            if (c != r.cat) s.add(cab.get(c) ?: c)
        }
        if (!s.isEmpty()) items.add("${colors.clb}${s.joinToString(", ")}${cle}")
    }

    if (u.dcl && (r.devc != null || r.devcc != null)) {
        val country = r.devc ?: r.devcc
        val more = if (r.devcc != null && r.devcc != country) "\u200a\u200a/ " + (csm[r.devcc] ?: r.devcc) else ""
        items.add("${colors.clb}<i>${(csm[country] ?: country)}$more\u200a</i>$cle")
    }

    val mainInfo = items.joinToString("\u200a ${colors.clu}•$cle \u200a")

    // Spacing appears only when there is something to separate: the list summary under u.jl, or
    // the description after non-empty info.
    val gap1 = if ((u.jl && d == null) || (mainInfo.length > 0 && d != null)) " &nbsp; " else ""
    val summary = if (d != null) shl(rbb.replace(rb.replace(d.des, rpx), rp1)) else if (u.jl) shb(r.sm) else ""
    val update = if (d != null) shl(rbb.replace(rb.replace(d.desu, rp), rp1)) else ""
    val s = mainInfo + gap1 +summary +
            (if (update.length > 0) whn + rp1 + update else "")
    val str = SpannableString(fhtml(s))

    // the character after the download count is drawn in the symbol font
    if (symbolIndex > 0 && symbolEndIndex > symbolIndex+1) {
        val ts = CTS("sans-serif", F.sy)
        str.setSpan(ts, symbolIndex, symbolIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    return str
}

/**
 * Rounds to whole percent and truncates values above 100 to tens: 0.234 gives +23 %, and 1.567
 * gives 157, then +150 %; magnitudes above 10 print > 999 %.
 */
fun fdwmp(v: Float): String {
    val i = round(abs(v) * 100f).i
    val j = if (i > 100) i / 10 * 10 else i
    return (if (v > 0f) "+" else "-") + (if (abs(v) > 10f) "\u2006>\u200a999\u200a%" else "\u2006$j\u200a%")
}

/**
 * A range only when szh exceeds szl, a single size with just szl, otherwise null.
 */
fun fsz(r: Rl): String? {
    return if (r.szl != null && r.szh != null && r.szh > r.szl)
        fmsz(r.szl.l, r.szh.l)
    else if (r.szl != null)
        fmsz(r.szl.l)
    else
        null
}

const val ipd = 0.055f

/**
 * The icon corner radius is a fifth of dims.ic; ris uses an eighth.
 */
val ric: RoundingParams = RoundingParams.fromCornersRadius(dims.ic * 0.2f)
val ris: RoundingParams = RoundingParams.fromCornersRadius(dims.ic * 0.125f)

/**
 * Heading placed between the description and the update notes in mainText.
 */
val whn = "<br><br>" + "<b><font color=#007dfa>What's new:</font></b>" + rp1

var rtry = true
