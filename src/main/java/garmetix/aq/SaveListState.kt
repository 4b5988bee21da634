/*
 * Saves the search state and several lists as JSON in prf, rewriting each list only when it has
 * grown since the last save.
 */
package garmetix.aq

internal fun AC.saveListState() {
    L("save list")
    val ls = SearchState(
        nr, qq, qn, msg, nct, msn, msx, tnr, mrs, cv, csr, fi0,
        prq, vd, vdd, nv2, rqf, rqfc, rqnf, rrf, rrfc, rnf, rdf, rs, rc, idf, fes
    )
    val editor = prf.edit()
    try {
        editor.putString("ls", gs.toJson(ls))
        // all, rll and dll hold the sizes at the last save; e.g. al size 5 with all 3 rewrites al
        // and ml, while an equal or smaller size skips them.
        if (al.size > all) {
            editor.putString("al", gs.toJson(al))
            editor.putString("ml", gs.toJson(ml))
        }
        if (rl.size > rll) editor.putString(
            "rl",
            gs.toJson(RlListHolder(rl))
        )
        if (dl.size > dll) editor.putString(
            "dl",
            gs.toJson(DlListHolder(dl))
        )
        all = al.size
        rll = rl.size
        dll = dl.size
        editor.putString("st", gs.toJson(st))
        // Writes synchronously; an exception before the counters are updated leaves them
        // unchanged, so the next call retries.
        editor.commit()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    L("**")
}
