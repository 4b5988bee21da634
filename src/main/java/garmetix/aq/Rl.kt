/*
 * Describes one entry that R0 can hold in rl. Most fields are fixed at construction, while ra, rw,
 * di, diw, icnf and picf stay reassignable. icnf and picf hold Fresco DataSource handles: icnf may
 * be null, and picf is a non-null array whose individual slots may be null.
 */
package garmetix.aq

import com.facebook.datasource.DataSource

class Rl(
	val an: String,
	val nm: String,
	val dev: String,
	val devu: String,
	val devs: String,
	val deve: String,
	val cat: String,
	val cats: ArrayList<String>?,
	val ads: Boolean,
	val pss: Boolean,
	val iap: Boolean,
	val il: Float,
	val ih: Float,
	val cr: Int,
	val rel: String?,
	val rlx: String?,
	val upd: String?,
	var ra: Float?,
	var rw: Float?,
	val ratc: Int,
	val rd: Long,
	val rdw: Long,
	var di: Array<Float>,
	var diw: Array<Float>,
	val dwn: Long,
	val dwnm: Long?,
	val dwmp: Float?,
	val pr: Float,
	val re: Float,
	val ree: Long?,
	val reb: Long?,
	val sm: String,
	val icn: String,
	var icnf: DataSource<Void?>?,
	val pic: ArrayList<String>?,
	val pics: ArrayList<Float>?,
	var picf: Array<DataSource<Void?>?>,
	val fea: String?,
	val req: String?,
	val reqq: Int?,
	val tar: Int?,
	val trex: Boolean?,
	val szl: Float?,
	val szh: Float?,
	val pre: Boolean,
	val ea: Boolean,
	val devc: String?,
	val devcc: String?,
	val av: Boolean?
) {
}
