/*
 * Collects shared helpers: logging wrappers, a lap timer, number and string conversion extensions,
 * a shorthand-to-HTML expander, number, size and date formatters, and a sale-period label. The lap
 * timer keeps its state in one top-level variable that ti moves forward and tj reads. fmrd and
 * fmsz build their text in three steps: fs3 or zs3 scales the value, f2s renders the scaled
 * number, and ff3 or zf3 supplies the unit, with character 8198 or 8239 placed between. The
 * DecimalFormat and SimpleDateFormat instances are shared top-level values that use US symbols.
 */
package garmetix.aq

import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

const val MI = Int.MAX_VALUE

const val MM = 1024 * 1024

val pi = Math.PI.f

/**
 * Logs at error level under tag "~", joining all arguments with spaces.
 */
fun L(vararg s: Any?) {
    Log.e("~", s.joinToString(" "))
}

fun E(vararg s: Any?) {
    Log.e("~", s.joinToString(" "))
}

/**
 * The Exception is only created, not thrown, so this returns the caller's stack trace as text.
 */
fun tr(): String = Log.getStackTraceString(Exception())

// Returns the current time in milliseconds
fun T(): Long = System.currentTimeMillis()

/**
 * Starts at 0, so tj or ti before the first ti measures from the epoch.
 */
private var lapStartMillis = 0L

// Milliseconds since the last lap
fun tj() = System.currentTimeMillis() - lapStartMillis

// Starts a new lap and returns the length of the previous one
fun ti(): Long {
    // The old start is saved before it is overwritten so the previous lap length can be returned.
    val lt = lapStartMillis
    lapStartMillis = System.currentTimeMillis()
    return lapStartMillis - lt
}

/**
 * Drops the decimal part only for whole values: 3f gives "3", 3.5f gives "3.5".
 */
fun Float.tos() = if (this - this.toInt() == 0f) toInt().toString() else toString()

val Number.s: String get() = toString()
val Number.f: Float get() = toFloat()
/**
 * Strips commas first, so "1,234" gives 1234; non-numeric text throws.
 */
val String.i: Int get() = this.replace(",", "").toInt()
/**
 * Scales a k or M suffix, so "2.5k" gives 2500f; commas are removed only when there is no suffix.
 */
val String.f: Float get() {
    return if (this.endsWith("k")) {
        dropLast(1).toFloat() * 1000
    } else if (this.endsWith("M")) {
        dropLast(1).toFloat() * 1000000
    } else {
        replace(",", "").toFloat()
    }
}

val Number.i: Int get() = this.toInt()
val Number.l: Long get() = this.toLong()
/**
 * rint rounds halves to even: 2.5f gives 2f, 3.5f gives 4f.
 */
inline val Float.r: Float get() = Math.rint(this.toDouble()).toFloat()
val Float.ri: Int get() = r.i
val Float.rr: Float get() = r + 0.5f
infix fun String.ss(s: Int): String = substring(s)
fun String.ss(s: Int, e: Int): String = substring(s, e)

fun fhtml(s: String) = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY)
} else {
    @Suppress("DEPRECATION")
    Html.fromHtml(s)
}

val cle = "</font>"

val rb = "<br/>\\s*<br/>".toRegex()
val rbb = "<br>\\s*<br>".toRegex()
val rpp = "<br/><br/>"
val rp = "<small><small><small><small><br/><br/></small></small></small></small>"
val rpx = "<small><small><small><small><small><small><br/><br/></small></small></small></small></small></small>"
val rp1 = "<small><small><br/><br/></small></small>"
val rp2 = "<small><br/><br/></small>"

// Turns the app's shorthand markup into HTML and parses it
fun hht(s: String): Spanned {
    // Order matters: "[[" and "]]" must be replaced before "[" and "]". "//" becomes a break
    // before "/ /" turns into a literal "//". "]]" also appends the character with code 8202.
    return fhtml(s.replace("<>", rp)
            .replace("< >", rp1)
            .replace("<  >", rp2)
            .replace("<.>", rpx)
            .replace("//", "<br>")
            .replace("/ /", "//")
            .replace("[[", "<i>")
            .replace("]]", "</i>${8202.toChar()}")
            .replace("[", "<b>")
            .replace("]", "</b>")
            .replace("{", colors.clh)
            .replace("}", cle))
}

fun shl(s: String) = s.replace("<sss>", colors.clh)
        .replace("</sss>", cle)

fun shb(s: String) = s.replace("<sss>", "<b>")
        .replace("</sss>", "</b>")

val fv2 = DecimalFormat("#,###.##", DecimalFormatSymbols(Locale.US))
val fv1 = DecimalFormat("#,###.#", DecimalFormatSymbols(Locale.US))
val fm1 = DecimalFormat("0.0", DecimalFormatSymbols(Locale.US))
val fm2 = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

// Formats float value as price, i.e., with 2 digits after decimal point
fun fpri(p: Float?) = if (p == null) "" else {

    if (p == p.i.f) {
        fv2.format(p.i)
    } else {
        fm2.format(p)
    }
}

fun fmrd(x: Long?, sp: Boolean = false): String {
    // Example: 1234567 is scaled by fs3 to 1.234567, f2s gives "1.2", and ff3 gives "M", so the
    // result is "1.2", then char 8198, then "M". Null gives "?".
    return if (x != null) "${f2s(fs3(x.f))}${8198.toChar()}${ff3(x, sp)}" else "?"
}

fun fmsz(x: Long) = "${f2s(zs3(x.f))}${8239.toChar()}${zf3(x)}"

fun fmsz(x: Long, y: Long): String {
    val u1 = zf3(x)
    val u2 = zf3(y)
    // When both ends share a unit, it is printed only once, after the second number.
    return if (u1 == u2) {
        "${f2s(zs3(x.f))}${8198.toChar()}-${8198.toChar()}${f2s(zs3(y.f))}${8198.toChar()}${u2}"
    } else {
        "${f2s(zs3(x.f))}${8198.toChar()}$u1${8198.toChar()}-${8198.toChar()}${f2s(zs3(y.f))}${8198.toChar()}${u2}"
    }
}

val E1 = 1024
val E2 = 1024 * 1024
val E3 = 1024 * 1024 * 1024

/**
 * Divides only once, by the largest threshold the value reaches: 2500000 gives 2.5, which zf3
 * labels "MB".
 */
fun zs3(v: Float) = when {
    v >= 1e9f -> v / 1e9f
    v >= 1e6f -> v / 1e6f
    else -> v / 1000
}

fun zf3(v: Long) = when {
    v >= 1e9 -> "GB"
    v >= 1e6 -> "MB"
    else -> "kB"
}

fun fs3(v: Float): Float {
    return if (v >= 1000f) fs3(v / 1000) else v
}

fun ff3(v: Long, sp: Boolean = false): String {
    val sps = if (sp) 8198.toChar() else ""
    return when {
        v >= 1_000_000_000.0 -> "B${sps}"
        v >= 1_000_000.0 -> "M${sps}"
        v >= 1000.0 -> "k${sps}"
        else -> ""
    }
}

/**
 * Truncates and does not round: 345.6 gives "340", 45.6 gives "45", 4.56 gives "4.5".
 */
fun f2s(v: Float): String {
    return when {
        v >= 100f -> (v.i / 10 * 10).s
        v >= 10f -> v.i.s
        else -> fv1.format(((v * 10).i) / 10.0f)
    }
}

var calnow = Calendar.getInstance()

val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

val sdm = SimpleDateFormat("MMM", Locale.US)

val sdu = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

val sdre = SimpleDateFormat("h a", Locale.US)

val sdwd = SimpleDateFormat("EEE", Locale.US)

val sdmd = SimpleDateFormat("MMM d", Locale.US)

/**
 * True only when d's calendar date is strictly after c's; the time of day is ignored.
 */
fun later(c: Calendar, d: Calendar): Boolean {
    val day = c[Calendar.DAY_OF_MONTH]
    val month = c[Calendar.MONTH]
    val year = c[Calendar.YEAR]
    val d2 = d[Calendar.DAY_OF_MONTH]
    val month2 = d[Calendar.MONTH]
    val year2 = d[Calendar.YEAR]
    return year2 > year || year2 == year && month2 > month || year2 == year && month2 == month && d2 > day
}

fun M(vararg s: Any?) {

}

fun memi(l: String) {

}

/**
 * Keys 0 to 11 follow Calendar.MONTH numbering.
 */
val mnth = mapOf(
        0 to "Jan",
        1 to "Feb",
        2 to "Mar",
        3 to "Apr",
        4 to "Mai",
        5 to "Jun",
        6 to "Jul",
        7 to "Aug",
        8 to "Sep",
        9 to "Okt",
        10 to "Nov",
        11 to "Dec"
)

/**
 * Keys 1 to 7 follow Calendar.DAY_OF_WEEK, with Sunday as 1.
 */
val wkds = mapOf(
        1 to "Sun",
        2 to "Mon",
        3 to "Tue",
        4 to "Wed",
        5 to "Thu",
        6 to "Fri",
        7 to "Sat"
)

fun sqr(x: Float) = x * x
fun sqr(x: Int) = x * x

fun fmre(r: Rl): String {
    val now = T() / 1000
    // reb and ree are handled as epoch seconds. A null reb counts as 0 hours, and 50 hours shows
    // as "2d".
    val h = if (r.reb != null) (now - r.reb!!) / 60 / 60 else 0L

    val hoursString = if (h >= 24) {
        "${h / 24}d"
    } else "${h}h"

    val sseDate = Date((r.ree!! + 60) * 1000L)
    val dt = r.ree * 1000L - T()
    // More than four days away shows a month and day. On the same calendar day, or less than 12
    // hours away, it shows the hour. Otherwise it shows the weekday.
    val dateString = if (dt > 4 * 24 * 3600 * 1000L) {
        sdmd.format(sseDate)
    } else {
        if (sdmd.format(Date(r.ree * 1000L)) == sdmd.format(T()) || dt < 12 * 3600 * 1000L) {
            sdre.format(sseDate)
        } else {
            sdwd.format(sseDate)
        }
    }
    return "${colors.clg}Sale since ~$hoursString until $dateString$cle"
}
