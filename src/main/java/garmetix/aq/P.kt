/*
 * Shared Paint objects for drawing; only a lacks the anti-alias flag.
 */
package garmetix.aq

import android.graphics.Paint

object P {
    val a: Paint = Paint()
    val s: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val f: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val t: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val l: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
