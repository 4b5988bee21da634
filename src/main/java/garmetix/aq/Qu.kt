/*
 * Groups request values; defaults read idf, u, plr(), XL and XH each time an instance is built
 * without them.
 */
package garmetix.aq

class Qu(
	val i: String = idf,
	val iid: String = u.iid,
	val vr: Int = 169,
	var pln: String = plr(),
	var blr: String = "" + XL + "  " + XH,
	var rqrv: Int = u.rqrv,
	var rqrd: Float = u.rqrd,
	var ut: Int = u.ut,
	var uni: Int = u.uni,
	var unp: Int = u.unp,
	var loc: String = "",
	var cc: String? = "",
	var cy: String? = ""
)
