/*
 * Data holder whose pic and pics lists feed Di's ps and ss; up, ra and rd stay reassignable.
 */
package garmetix.aq

class Dl(val an: String,
              val des: String,
              val desu: String,
              val ver: String?,
              val prm: Array<String>?,
              val devs: String?,
              val pic: ArrayList<String>?,
              val pics: ArrayList<Float>?,
              var up: ArrayList<Int>?,
              var ra: ArrayList<Int>?,
              var rd: ArrayList<Long>?,
             )
