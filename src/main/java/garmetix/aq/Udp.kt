/*
 * Feeds a UTF-8 string to a Cronet upload in chunks, keeping pos across read calls so that a body
 * larger than one buffer spans several reads.
 */
package garmetix.aq

import java.nio.ByteBuffer
import kotlin.math.min
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink

class Udp(val s: String): UploadDataProvider() {
   val ba = s.toByteArray(Charsets.UTF_8)

   var pos = 0
   override fun getLength(): Long = ba.size.toLong()

   override fun read(uploadDataSink: UploadDataSink, byteBuffer: ByteBuffer) {
      val len = ba.size - pos
      // Copies only what the buffer can take: with 10 bytes left and 4 free, it copies 4.
      val cnt = min(len,byteBuffer.remaining())
      byteBuffer.put(ba,pos,cnt)
      pos += cnt
      uploadDataSink.onReadSucceeded(false)
   }
   override fun rewind(uploadDataSink: UploadDataSink) {
      // Resetting pos lets the body be sent again from its first byte.
      pos = 0
      uploadDataSink.onRewindSucceeded()
   }
}
