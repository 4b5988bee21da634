package garmetix.aq

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import kotlin.math.min

// Prices

var bcc = ""

var brrd = false
var brrk = false

var crrd = false       // Price rate below 50 (except MX): lowest paid step is 0.01
var crrk = false       // Country is one of ID VN CO PY
var crrkk = false      // crrk, or country is one of TZ MM KR IQ CL
var nop = false        // Country is one of NG VN CO KZ PY CR

// Age rating

var crsy = ' ' // Age rating system of the user's country

// Helpers

var csym = ""          // Currency symbol
var ncs = false        // Currency symbol longer than one character
var qb = true          // Prices are shown


// ayc

/** Decides from the user's country whether prices are shown, then sets the price steps and the age rating. */
fun ayc(A: AC) {
    // Prices are hidden for the countries in csu
    qb = u.c !in csu
    A.vc.ayc()

    // With prices hidden, the price globals keep their earlier values.
    if (qb) aypr(A)
    aycr(A)

    hlst = hlst()
    A.hls.ini()
}


/** Sets the currency symbol and the steps of the price and in-app sliders for the user's country. */
fun aypr(A: AC) {
    val europeZone = u.c in ceur || u.c in ceurg
    csym = crrm[u.c] ?: if (europeZone) "€" else "$"

    val s1 = "1 1.5 2 3 5 7 10 15 20 30 50 70 100 150 200 300 500 700".split(" ")
    val s2 = "1 1.5 2 3 4 5 6 8 10 15 20 30 40 50 60 80 100 150 200 300 400 500 600 800".split(" ")
    val steps0 = if (u.fex) s2 else s1
    val steps = steps0 + steps0.map{ it + "k" } + steps0.map{ it + "M" }
    val rate = (cexx[u.c] ?: "1").f
    crrd = rate < 50 && u.c != "MX"

    crrk = u.c in "ID VN CO PY".split(" ")
    crrkk = crrk || u.c in "TZ MM KR IQ CL".split(" ")

    nop = u.c in "NG VN CO KZ PY CR".split(" ")

    ncs = csym.length > 1

    // Each cexx value must be one of the steps, otherwise indexOf gives -1 and subList throws. The
    // end index must also stay within steps.
    val firstStep = (steps.indexOf(cexx[u.c] ?: "1"))
    val noOfVisibleSteps = 3 + (if (u.fex) 12 else 7) + 3
    // Example without fex and with rate "1": 0, 0.01, then the 15 steps from 1 to 200, then Any,
    // for 18 entries.
    val visSteps: MutableList<String> =
        (listOf("0") +
         (if (crrd) listOf("0.01") else listOf("1")) +
         steps.subList(firstStep, firstStep + noOfVisibleSteps + 2) + listOf("Any")).toMutableList()

    // Drops the next-to-last step (150 in that example), which leaves 17 entries.
    if (! u.fex) visSteps.removeAt(visSteps.size - 3)

    // Value texts spell out k and M as thousands
    for (slider in listOf(A.vc.pri, A.vc.iap)) {
        // A plain replace would turn "1.5k" into "1.5,000".
        slider.vts = visSteps.map{ when(it) {
            "1.5k" -> "1,500"
            "1.5M" -> "1,500,000"
            else -> it.replace("k", ",000").replace("M", ",000,000")
        } }

        // Rates above 15 keep the short k and M forms as the slider values.
        val highExpense = (cexx[u.c] ?: "1").f > 15
        slider.vs = if (highExpense) visSteps  else slider.vts

        slider.ls = everyNthStep(firstStep, slider.vs)
        slider.u0 = csym + "\u2006"
        slider.invalidate()
    }
}

/** Keeps every second value, or every fourth one with extended steps from a first step of 22 on. */
private fun everyNthStep(firstStep: Int, list: List<String>): List<String> {
	val everyN = if (! (u.fex && firstStep >= 22)) 2 else 4
	val result = mutableListOf<String>()
	for (i in list.indices) if (i % everyN == 0) result.add(list[i])
	return result
}


// aycr

val cris = mutableMapOf<Int, Bitmap>()

val crau = mapOf(13 to "Parental guid.", 14 to  "Mature (15+)", 15 to  "Restricted 15+", 19 to  "Restricted 18+")
val crau2 = mapOf(13 to listOf("Parental guid.", ""), 14 to listOf("Mature (15+)", ""), 15 to listOf("Restricted", "15+"), 19 to listOf("Restricted", "18+"))

/** Picks the age rating system of the user's country, loads its icons and rebuilds the age slider. */
fun aycr(A: AC) {
    // Cleared so that icons of the previous country do not stay in the age list.
    cris.clear()

    // Country code followed by its rating system
    val countryNames = "USe,BRb,RUr,MXe,DEu,TRp,FRp,GBp,ITp,KRk,COe,ESp,ARe,PLp,CAe,PEe,VEe,AUa,ROp,CLe,GTe,NLp,ECe,BEp,BOe,CUe,HTe,GRp,DOe,CZp,PTp,SEp,HUp,AEp,HNe,ILp,ATp,CHp,BGp,RSp,PYe,NIe,SVe,DKp,FIp,SKp,NOp,CRe,IEp,PAe,HRp,MDp,UYe,BAp,JMe,ALp,LTp,MKp,SIp,LVp,TTe,EEp,CYp,LUp,SRe,MTp,BSe,BZe,ISp,LCe,GDe,AGe,DMe,KNe,MCp,LIp,SMp,VAp,BBe,GLe,GYe,VCe,ADp,XKp,MEp".split(",")
    val cr_au_gr = countryNames.map { Pair(it.take(2), it[2]) }.toMap()
    crsy = cr_au_gr[u.c] ?: 'i'

    for (i in 0..20) {
        // Australian rating falls back to the 'i' icons
        var ratingId = A.resources.getIdentifier("y$crsy$i", "drawable", "garmetix.aq")
        if (crsy == 'a' && ratingId == 0) ratingId = A.resources.getIdentifier("yi$i", "drawable", "garmetix.aq")

        if (ratingId > 0) cris[i] = BitmapFactory.decodeResource(A.resources, ratingId)
    }

    // Names are split on double spaces and must match the steps one to one, since both are read by
    // the same index.
    val ageStepsEuro = "0,3 7 12 13 14 15 16 18,19".split(" ")
    val ageNamesEuro = "General / Ages 3+  Ages 7+  Ages 12+  Parental guid.  Mature (15+)  Restricted to 15+  Ages 16+  Restricted to 18+".split("  ")
    val ageStepsUS = "0,3 7 12,13 15 16 17 19,20".split(" ")
    val ageNamesUS = "All ages / Ages 3+  Ages 7+  Ages 12+  Ages 15+  Ages 16+  Ages 17+  Ages 19+".split("  ")
    val ageSteps = mutableListOf<String>()
    val ageNames = mutableListOf<String>()
    val ageDescriptions = mutableListOf<String>()
    // Steps and descriptions start with "" and have "" after each entry.
    ageSteps.add("")
    ageDescriptions.add("")

    var ratingsStrings = when (crsy) { 'a' -> ageStepsEuro; 'k' -> ageStepsUS; else -> null}
    var ratingExplanations = when (crsy) { 'a' -> ageNamesEuro; 'k' -> ageNamesUS; else -> null}
    if (ratingsStrings != null) {
        for (i in ratingsStrings.indices) {
            ageSteps.add(ratingsStrings[i])
            ageSteps.add("")
            ageNames.add(ratingsStrings[i])
            ageDescriptions.add(ratingExplanations!![i])
            ageDescriptions.add("")
        }
    } else for (k in cris.keys) {
        ageSteps.add(k.s)
        ageSteps.add("")
        ageNames.add(k.s)
        ageDescriptions.add(
            if (k == 0 && crsy != 'p') "All ages"
            else if (k == 0) "Parental guidance"
            else "Ages $k+"
        )
        ageDescriptions.add("")
    }

    val vc = A.vc
    // The index must be read before removeView, so the new slider takes the same place.
    val oldAgeIndex = vc.la.indexOfChild(vc.crt)
    vc.la.removeView(vc.crt)
    val lastValue = vc.crt.a
    val lastMax = vc.crt.b
    // True when the upper value sat at the top, so it moves to the new top.
    val lastVal = vc.crt.b == vc.crt.mx
    vc.crt = Sli(A, ageSteps, ageNames, true, true, "Age rating:", null, vc.lpy)
    vc.la.addView(vc.crt, oldAgeIndex)
    vc.crt.ld = ageDescriptions
    vc.crt.sp = 2
    vc.crt.visibility = if (u.fcr) View.VISIBLE else View.GONE
    // Only a previous upper value above 0 is restored, and low is capped two below mx.
    if (lastMax > 0) vc.crt.set(min(vc.crt.mx - 2, lastValue), if (lastVal) vc.crt.mx else min(vc.crt.mx, lastMax))
    // sls still refers to the old slider until slot 7 is replaced.
    vc.sls.set(7, vc.crt)
}

/**
 * Negative cr values are statuses, not ages. crau2 in esr2 must stay in step with crau.
 */
fun esr(r: Rl): String = if (r.cr <= -3) "Age unknown"
    else if (r.cr == -2) "Unrated"
    else if (r.cr == -1) "Pending"
    else if (crsy == 'a' && crau[r.cr] != null) crau[r.cr]!!
    else if (crsy == 'p' && r.cr == 0) "Parental guid."
    else if (r.cr > 0) "Ages ${r.cr}+"
    else "All ages"

fun esr2(r: Rl): List<String> = if (r.cr <= -3) listOf("Age unknown", "")
    else if (r.cr == -2) listOf("Unrated", "")
    else if (r.cr == -1) listOf("Pending", "")
    else if (crsy == 'a' && crau2[r.cr] != null) crau2[r.cr]!!
    else if (crsy == 'p' && r.cr == 0) listOf("Parental guid.", "")
    else if (r.cr > 0) listOf("Ages", "${r.cr}+")
    else listOf("All ages", "")
