/*
 * Supplies a UTF-8 string as a Cronet upload body whose length is its byte count, and each read
 * puts the whole array at once.
 */
package garmetix.aq

import java.nio.ByteBuffer
import org.chromium.net.UploadDataProvider
import org.chromium.net.UploadDataSink

class Up(val s: String): UploadDataProvider() {
   val ba = s.toByteArray(Charsets.UTF_8)

   override fun getLength(): Long = ba.size.toLong()

   override fun read(uploadDataSink: UploadDataSink, byteBuffer: ByteBuffer) {
      byteBuffer.put(ba)
      uploadDataSink.onReadSucceeded(false)
   }
   override fun rewind(uploadDataSink: UploadDataSink) {
      // Keeps no read position, so rewinding only acknowledges.
      uploadDataSink.onRewindSucceeded()
   }
}
