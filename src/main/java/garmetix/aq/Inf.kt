/*
 * A plain holder of eleven nullable values; only c can be reassigned.
 */
package garmetix.aq

class Inf(
  val iid: String?,
  var c: String?,
  val cn: String?,
  val upr: Boolean?,
  val msg: String?,
  val mst: String?,
  val msi: Int?,
  val rqr: Boolean?,
  val rqrv: Int?,
  val rqi: Boolean?,
  val dup:  String?
)
