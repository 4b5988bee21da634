/*
 * Builds the sort menu, applies the chosen sort, and supplies helpers for range pickers and
 * compact number labels. smm creates Mi entries whose colour, typeface and disabled state come
 * from srcl, srfn and srdis, all keyed on the global selected code qqs and on u.f. Each entry's
 * action calls nws, which stores the code in qqs, shows its smp label in A.vc.sr and calls rq. exs
 * builds stepped labels through kmb or kmg, whose String overloads parse those labels back.
 */
package garmetix.aq

import android.graphics.Typeface
import android.view.View
import kotlin.math.pow

val forl = "ForumsList"

// sort option page

var qqs = 0

/**
 * Sort codes that stay usable when u.f < 1; srdis and nws both test against it.
 */
val sr0 = listOf(0, 1, 10, 6, 7, 2, 3, 12, 17, 15, 16)

val smp = mapOf(
	0 to "Relevance",
	1 to "Average user rating",
	10 to "Average user rating \u200a▲",
	6 to "Number of ratings",
	7 to "Number of ratings \u200a▲",
	2 to "Number of downloads",
	3 to "Number of downloads \u200a▲",
	12 to "Current downloads / month",
	17 to "Current downloads / month \u200a▲",
	13 to "Downloads / month increase",
	14 to "Downloads / month increase \u200a%",
	8 to "Date released",
	9 to "Date released \u200a▲",
	15 to "Date updated",
	16 to "Date updated \u200a▲",
	18 to "Price",
	19 to "Price \u200a▼",
	22 to "Min. in-app price",
	23 to "Min. in-app price \u200a▼"
)

/**
 * Subtracts A.f0's window position and its left and top padding from v's, giving v's offset inside
 * A.f0's padded area; e.g. v at (120, 300), f0 at (20, 100), padding 8 gives [92, 192].
 */
fun dml(A: AC, v: View): List<Int>
{
	val wps_frame = IntArray(2)
	A.f0.getLocationInWindow(wps_frame)
	val wps_view = IntArray(2)
	v.getLocationInWindow(wps_view)
	val x = wps_view[0] - wps_frame[0] - A.f0.paddingLeft
	val y = wps_view[1] - wps_frame[1] - A.f0.paddingTop

	return listOf(x, y)
}

fun smm(A: AC, spin: Boolean): MutableList<Mi>
{
	// Each paired entry runs its first code when s is 0 and the second otherwise.
	val list = mutableListOf(
		Mi("Relevance", c = srcl(0, 0), f = F.m, ex = { _ ->
			nws(A, 0)
		}),
		Mi("Average user rating",
			"▲", c = srcl(1, 10), cr = srcl(10),
			f = srfn(1), ex = { s ->
			nws(A, if (s == 0) 1 else 10)
			}),
		)

	// Optional entries appear only when spin is true or their flag is set; the same property is
	// passed as pin.
	if (spin || u.snr)
	{
		list.add(Mi(
			"Number of ratings", "▲",
			c = srcl(6, 7), cr = srcl(7), f = srfn(6),
			pin = u::snr,
			ex = { s -> nws(A, if (s == 0) 6 else 7)
			}))
	}

	if (spin || u.snd)
	{
		list.add(
			Mi(
				"Number of downloads", "▲",
				c = srcl(2, 3), cr = srcl(3), f = srfn(2),
				pin = u::snd,
				ex = { s -> nws(A, if (s == 0) 2 else 3)
				}))
	}

	list.add(Mi("Current downloads / month",
		"▲", c = srcl(12, 17), cr = srcl(17),
		f = srfn(12),
		ex = { s -> nws(A, if (s == 0) 12 else 17)
		}))

	if (spin || u.sdu)
	{
	  list.add(Mi(
		  "Date updated", "▲",
		  c = srcl(15, 16),
		  cr = srcl(16),
		  f = srfn(15),
		  dis = srdis(15),
		  pin = u::sdu,
		  ex = { s -> nws(A, if (s == 0) 15 else 16)
		  }))
	}

	if (spin || u.sdi)
	{
	  list.add(Mi(
		"Date released", "▲",
		c = srcl(8, 9), cr = srcl(9), f = srfn(8),
		dis = srdis(8),
		pin = u::sdi,
		ex = { s -> nws(A, if (s == 0) 8 else 9)
		}))
	}

	if (spin || u.spr)
	{
	  list.add(Mi(
		  "Price", "▼",
		  c = srcl(18, 19),
		  cr = srcl(19),
		  f = srfn(18),
		  dis = srdis(18),
		  pin = u::spr,
		  ex = { s ->
			nws(A, if (s == 0) 18 else 19)

			if (u.mspr && !srdis(18))
			{
				// Reached only when the price sort is enabled, so no dialog follows nws's
				// rejection; clearing u.mspr stops the dialog from showing again while it stays
				// false.
				u.mspr = false

				Dlg(
					A, "Info", "", "OK",
					"Only apps that are not free (and not temporarily free) are shown with the price " +
						"sort options.")
			}
		}))
	}

	if (spin || u.sil)
	{
		list.add(
			Mi("Min. in-app price", "▼",
				c = srcl(22, 23), cr = srcl(23),
				dis = srdis(22),
				f = srfn(22),
				pin = u::sil,
			ex = { s -> nws(A, if (s == 0) 22 else 23)

				if (u.msia && !srdis(22))
				{
					// Same rule as the price dialog, driven by u.msia and code 22.
					u.msia = false

					Dlg(A, "Info", "", "OK",
						"Only apps with in-app purchases are shown with the in-app " +
						"price sort options.")
				}
			}))
	}

	// "Edit" only when all six optional flags are set, so every optional entry is already listed.
	val edit = if (u.snr && u.snd
		&& u.sdi && u.sdu && u.spr
		&& u.sil) "Edit" else "More"

	// The options entry is added only outside spin mode, and its action does nothing.
	if (!spin)
	{
		list.add(
			Mi("$edit options", f = F.i, cnt = true)
				{ _ -> }
		)
	}

	return list
}

/**
 * Disabled only when outside sr0 and u.f < 1; e.g. 18 is disabled while u.f is 0, but 15 never is.
 */
fun srdis(i: Int): Boolean
{
	return !sr0.contains(i) && u.f < 1
}


/**
 * Highlighted when either code of the pair equals qqs, even if disabled; ii defaults to -1, so
 * single-code calls match only i.
 */
fun srcl(i: Int, ii: Int = -1): Int
{
	return if (i == qqs || ii == qqs) colors.h
		else if (srdis(i)) colors.u
		else colors.t
}

fun srfn(i: Int): Typeface
{
	return if (srdis(i)) F.r
		else F.f
}

fun nws(A: AC, s: Int)
{
	// Re-choosing the current sort returns without calling rq.
	if (s == qqs) return

	// Same test as srdis(s): the message is shown and qqs stays unchanged.
	if (!sr0.contains(s) && u.f < 1)
	{
		plm(A, 2, "The grayed-out sort options require the [Advance] plan (or higher).")

		return
	}

	// Codes 12, 17, 13 and 14 set u.dl; nothing here clears it.
	val populate = listOf(12, 17, 13, 14).contains(s)

	if (populate) u.dl = true

	qqs = s
	A.vc.sr.text = smp[s]

	// Only relevance keeps the normal colour, matching srcl.
	A.vc.sr.setTextColor(
		if (s == 0) colors.t
		else colors.h
	)

	rq(A)
}

/**
 * E.g. rngi(1, 8, 3) gives "1", "4", "7"; empty when a >= b; a non-positive s makes step throw.
 */
fun rngi(a: Int, b: Int, s: Int = 1): List<String>
{
	val list = mutableListOf<String>()

	for (i in a until b step s)
		list.add(i.toString())

	return list
}

/**
 * With mx 1000 and fs [1, 2, 5], steps become 0,1,2,5,10,…,500,1000 and drop(2) keeps 2 to 1000
 * after the leading "0". The last step can pass mx: mx 700 still ends at 1000.
 */
fun exs(mx: Long, fs: List<Int>, stp: Int = 1, d: Int = 2, ys: Boolean = false, ye: Boolean = false,
	sz: Boolean = false, min: Long = 0L): List<String>
{
	val steps = mutableListOf(0L)

	// each factor times the powers of ten, until the maximum is reached
	outer@ for (e in 0 until 10 step stp)
	{
		for (f in fs)
		{
			val x = (f * 10.0.pow(e)).l
			if (x >= min) steps.add(x)
			if (steps.last() >= mx) break@outer
		}
	}

	val list = mutableListOf("0")

	// With min above zero only the 0 seed is dropped, since every stored step already reaches min.
	for (x in steps.drop(if (min <= 0L) d else 1))
		list.add(if (sz) kmg(x) else kmb(x))

	if (ys) list[0] = "Any"
	if (ye) list.add("Any")

	return list
}

/**
 * Parses kmb(Long) output: the last character picks the scale, and dropLast(2) removes it and the
 * separator; other text, including "Any", goes to toLong and throws if not numeric.
 */
fun kmb(x: String): Long
{
	return when (x.takeLast(1))
	{
		"B" -> x.dropLast(2).toLong() * 1e9.l
		"M" -> x.dropLast(2).toLong() * 1e6.l
		"k" -> x.dropLast(2).toLong() * 1000.0.l
		else -> x.toLong()
	}
}

/**
 * Uses the largest scale v reaches, joining the scaled value, a six-per-em space and the letter;
 * below 1000 stays plain.
 */
fun kmb(v: Long): String
{
	val d = v.toDouble()

	return when
	{
		d >= 1e9 -> "${v / 1e9.l}\u2006B"
		d >= 1e6 -> "${v / 1e6.l}\u2006M"
		d >= 1000.0 -> "${v / 1000.0.l}\u2006k"
		else -> v.toString()
	}
}

fun kmg(x: String): Long
{
	// Lazy, so suffix-less input never strips three characters before toLong.
	val n by lazy { x.dropLast(3).toLong() }

	// MB and GB with a count of 1 use the next lower constant times 1000 instead of E2 or E3.
	return when (x.takeLast(2))
	{
		"kB" -> n * E1
		"MB" -> n * (if (n > 1L) E2 else E1 * 1000)
		"GB" -> n * (if (n > 1L) E3 else E2 * 1000)
		else -> x.toLong()
	}
}

fun kmg(v: Long): String
{
	val d = v.toDouble()

	return when
	{
		d >= 1e9 -> "${v / 1e9.l}\u2006GB"
		d >= 1e6 -> "${v / 1e6.l}\u2006MB"
		d >= 1000.0 -> "${v / 1000.0.l}\u2006kB"
		else -> v.toString()
	}
}
