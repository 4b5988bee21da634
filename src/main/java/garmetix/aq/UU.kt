/*
 * Holds a flat set of settings fields and uses reflection over its own declared fields both to
 * copy an instance and to report which fields differ between two instances. duplicate copies every
 * field value one by one. log compares garmetix.aq.u against either U1 or u0, skips the names in
 * tk, and builds a space-separated listing. It ends by storing a fresh copy of garmetix.aq.u in
 * U1, so a later diff call compares against that snapshot unless U1 is reassigned in between.
 */
package garmetix.aq

import android.os.Build

class UU {
   @Throws(IllegalAccessException::class)
   fun duplicate(): UU {
      val sett = UU()
      // Values are copied by reference, so the copy shares lists such as pla or sft with its
      // source, and a change inside one of those lists shows in both.
      for (field in this.javaClass.declaredFields) {
         field.set(sett,field[this])
      }
      return sett
   }

   /** Lists the settings of the current user settings that differ from u1 (diff) or u0,
    * skipping the names in the exclusion list. Non-boolean fields also get their value.
    * Afterwards u1 holds a copy of the current settings. */
   fun log(u: Sli,diff: Boolean = false) : String {
      // With diff set, the baseline is U1, which this method overwrites at its end; otherwise the
      // baseline is u0.
      val uu = if (diff) U1 else u0
      val u1sb = StringBuilder()
      // fields that are never reported
      val tk = listOf("qn","intr","hlst","itpi","itli","orl","c","uc","b","v","rqrv","rqt2",
         "iid","pid","tk","tks",
         "uc","sd","sm","sy","hrs","hrm","cchg","pln","pl",
         "ver","exn","hgo",
         "msi","ut","uni","unp","pla",
         "mc","me","mra","hl","sfc","sfca","sfq","sfqa","sfqi","sft","sftd","sfta","sfti")
      for (field in this.javaClass.declaredFields) {
         // This object supplies only the field names; values come from garmetix.aq.u. Comparison
         // uses equals, so lists differ only by content.
         if (field[garmetix.aq.u] != field[uu] && !tk.contains(field.name)) {
            u1sb.append(" " + field.name)
            // Floats are formatted through fm1, booleans add only their name, and other types add
            // name:value. For example, thm changed to 2 gives " thm:2", and a changed rnd gives "
            // rnd".
            if (field.type.toString() == "float") {
               u1sb.append(":" + fm1.format(field[garmetix.aq.u]))
            } else if (field.type.toString() != "boolean") {
               u1sb.append(":" + field[garmetix.aq.u])
            }
         }
      }
      // These markers appear only in the full listing: " ll" when py is false and " vn3" when vn
      // is 3.
      if (!diff) {
         if (!py) u1sb.append(" ll")
         if (vn > 1) u1sb.append(" vn$vn")
      }
      // This runs after the comparison so that this call still uses the old U1 as its baseline.
      U1 = garmetix.aq.u.duplicate()
      return u1sb.toString()
   }

   var qn = 0
   var c = ""
   var allc = false
   var rqrv = 0
   var rqt2 = 0L
   var didSearch = false
   var intr = true
   var hlst = true
   var orl = false
   var hin = false
   var cchg: Boolean? = false
   var rqrd = 0f
   var iid = ""
   var pid = ""
   var pnd = ""
   var uc = ""
   var pl = ""
   var ver = 169
   var exn = 200
   var hgo = true
   var mpin = true
   var msi = 0
   var ut = 0
   var uni = 0
   var unp = 0
   var exi = false
   var devc:String? = null
   var devcs = 0
   var devcb = 1
   var uv = false
   var spr = false
   var snr = false
   var snd = false
   var rw = false
   var rs = false
   var pwe = false
   var pwn = false
   var pwu = false
   var fia = false
   var fiaa = false
   var gtl = false
   var fpr = false
   var mca = 0
   var mcp = 0
   var mcg = 0
   var mco = 0
   var sdu = false
   var sdi = false
   var fcr = false
   var fdw = false
   var his = false
   var dcl = false
   var pw = false
   var al = false
   var mc = true
   var me = true
   var mra = true
   var hl = true
   var src = false
   var hrs = true
   var hrm = true
   /**
    * Five slots, all null at construction.
    */
   var pla = mutableListOf<Pla?>(null,null,null,null,null)
   var q0 = false
   var f = 0
   var b = true
   var ex = 0
   var exf = false
   var exr = false
   var fdc = false
   var fdr = false
   var tl = false
   var dl = false
   var fre = false
   var fup = false
   var fex = false
   var rqi = false
   var thm = 0
   var sil = false
   var fi = 2
   var v = false
   var fsz = false

   var ths = true
   var il = true
   var si = 10f
   var shd = true
   var rnd = true
   var rsi = 128
   var rsl = 320
   var rsd = 480
   var rsf = 960
   var jl = true
   var cl = true
   var el = true
   var sl = true
   var r2 = 4500
   var ari = false
   var rrv = false
   var mspr = true
   var msia = true
   /**
    * Both entries start at the device's SDK level.
    */
   var sfc = mutableListOf(Build.VERSION.SDK_INT,Build.VERSION.SDK_INT)
   var sfq = sfq0
   /**
    * toMutableList gives each new instance its own list, so editing it leaves sft0 and the other
    * defaults unchanged.
    */
   var sft = sft0.toMutableList()
   var sftd = sftd0.toMutableList()
   var sfta = sfta0.toMutableList()
   var sfti = mutableListOf(false, false)
   var sfca = false
   var sfqa = false
   var sfqi = false
}
