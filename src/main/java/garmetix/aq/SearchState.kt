/*
 * Collects mutable fields in one holder; only msg, da, msgs, msgl, tip and cond have defaults, so
 * every other value must be passed at construction.
 */
package garmetix.aq

class SearchState(
  var gf:Int,
  var qr:Qq,
  var lq:Qn,
  var msg:String="",
  var da:Boolean?=null,
  var msgs:String="",
  var msgl:String="",
  var tip:String="",
  var cond:Int=0,
  var nations:Int,
  var lsh:Boolean,
  var mrp:Int,
  var nrq:Int,
  var pro:Boolean,
  var progr:Boolean,
  var pdt:Boolean,
  var rqf:Boolean,
  var pgt:Boolean?,
  var nf:Boolean,
  var fnres:String,
  var fncache:String?,
  var fnrow:String,
  var rdf:String,
  var frow:Int,
  var lrow:Int,
  var filterid:String,
  var fidfilter:List<FE>)
