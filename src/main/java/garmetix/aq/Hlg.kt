/*
 * Picks and shows one-time hint dialogs. hms checks flags kept in u and calls at most one of hrl,
 * hrs or hrm. Each of those builds a Dlm or Dlg whose ex callback, run on OK, clears the matching
 * flag in u, so hms does not pick that hint again. hms changes no state itself, so calling it
 * repeatedly shows the same hint until it is dismissed with OK.
 */
package garmetix.aq

import android.view.Gravity

val xda = "forum.xda-developers.com/t/app-6-0-app-finder-the-most-advanced-search-engine-for-android-apps.4578809"

/**
 * Shows at most one hint per call, in the order hlst, hrs, hrm, and none while qre is set.
 */
fun hms(A: AC) {
    if (!qre) {
        if (u.hlst)
            hrl(A)
        else if (u.hrs && qqi() && qq.s == 0 && A.sb.ts.length == 0 && !A.vc.red.s)
            // The relevance note only makes sense when nothing was typed, so it also needs an
            // empty A.sb.ts and qq.s of zero besides its flag.
            hrs(A)
        else if (u.hrm && nv2) {
            hrm(A)
        }
    }
}

/**
 * OK clears u.hlst, so this dialog does not come up again from hms.
 */
fun hrl(A: AC) {
    // The texts are created with a null parent and handed to Dlm as one list. The first one is the
    // heading, in the larger 1.07 size and colors.h.
    val texts = mutableListOf<Th>(
        Th(A, null, "Info", 1.07f, F.f, colors.h, pb = 0.7f),
        Th(A, null, """
            In the first column, average user rating and rating//distribution are shown.<.>The stars visualize the number of 5-, 4-, 3-, 2-,//and 1-star ratings (from green to red).
        """.trimIndent(), 0.92f, pb = 0.4f, bl=1),
        Th(A, null, """
            Tap the icon of an app to view it in the Play Store,//tap elsewhere to see the details in App Finder
        """.trimIndent(), 0.92f, pb = 0.4f, bl=1),
        Th(A, null, """
            For more information, tap the info-symbol above the list
        """.trimIndent(), 0.92f, F.i, pb = 0.4f)
    )

    // Only this dialog passes gr, which anchors it at the bottom centre. hrm leaves gr out.
    Dlm(A, texts, "",
        "OK",
        ww = scaled(25.5f),
        
        gr = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
        ex = {
            u.hlst = false }
    )
}

/**
 * OK clears u.hrs, so this note does not come up again from hms.
 */
fun hrs(A: AC) {
    // trimIndent drops the leading blank line and the six spaces shared by the text lines. The
    // whitespace-only line does not count when that indent is measured.
    Dlg(A, "Note on Relevance Sort", "", "OK",
        "\n      Since you did not enter keywords, the results are// ordered by a \n      [[user rating and popularity score]] only.<>\n      \n      While a high score is an indication that an app is//\n      much liked by many people, it is of course no//\n      guarantee for the quality of the app \n      (especially// since fake reviews are a big problem).<>\n      \n      We do not recommend the apps at the beginning// of the list over the other apps \n      in any way.".trimIndent(),
        ww = scaled(24f),
        sz = 0.95f,
        
        ex = { u.hrs = false }
    )
}

/**
 * OK clears u.hrm, so this dialog does not come up again from hms.
 */
fun hrm(A: AC) {
        // The same trimIndent rule applies here, with twelve spaces removed from each text line.
        val texts = mutableListOf<Th>(
            Th(A, null, "Your search returned very many results", 1.07f, F.f, colors.h, pb = 0.7f),
            Th(A, null, "\n            To show you the most relevant apps, the search scope has been restricted \n            to title, summary and tags (instead of the full descriptions).<>\n            This is indicated by the + after the result count.".trimIndent(), 0.98f, pb = 0.85f),
            Th(A, null, "\n            It is recommended to activate filters or add keywords.<>\n            Note that you can also selectively require words to occur in title, summary or tags \n            by putting a + in front of them. (see the [[User Guide]] and the \n            [[Search Query Reference]] for more info)".trimIndent(), s2, pb = 0.4f),
        )
        Dlm(A, texts, "",
            "OK",
            ww = scaled(24.3f),
            
            ex = { u.hrm = false }
        )
}
