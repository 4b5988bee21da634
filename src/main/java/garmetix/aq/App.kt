/*
 * Starts Fresco when the Application is created and keeps the pipeline in fi, beside shared Gson
 * and Runtime objects and a helper that builds the Cronet engine.
 */
package garmetix.aq

import android.app.Application

import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.cache.MemoryCacheParams
import com.facebook.imagepipeline.core.ImagePipeline
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.gson.Gson

import org.chromium.net.impl.JavaCronetProvider

class App() : Application() {

    override fun onCreate() {
        M("app cr")

        super.onCreate()

        iniFres(this)
    }
}

const val aq = "App Finder"

val e2e_min = 35

lateinit var fi: ImagePipeline

val gs              = Gson()

val mr: Runtime     = Runtime.getRuntime()

    fun iniFres(ap: App) {
        val configBuilder = ImagePipelineConfig.newBuilder(ap)
        // Caps decoded bitmaps at 40% and encoded images at 30% of the heap limit; a 512 MiB limit
        // gives about 205 MiB and 154 MiB.
        val bmMax         = (mr.maxMemory() * 0.4f).i
        val encMax        = (mr.maxMemory() * 0.3f).i

        configBuilder.apply {
            // Besides the size caps, the entry count, eviction-queue entries and single-entry size
            // are left unbounded.
            setBitmapMemoryCacheParamsSupplier { MemoryCacheParams(bmMax, Int.MAX_VALUE, bmMax, Int.MAX_VALUE, Int.MAX_VALUE) }
            setEncodedMemoryCacheParamsSupplier { MemoryCacheParams(encMax, Int.MAX_VALUE, encMax, Int.MAX_VALUE, Int.MAX_VALUE) }
            // 150 shl 20 is 150 MiB of disk cache.
            setMainDiskCacheConfig(DiskCacheConfig.newBuilder(ap).setMaxCacheSize(150L shl 20).build())
        }
        Fresco.initialize(ap, configBuilder.build())
        // fi is usable only after this line; reading it earlier throws.
        fi = Fresco.getImagePipeline()
    }

    fun iniCro(ac: AC, thn: () -> Unit) {

        // Uses the pure-Java Cronet implementation, stores the engine in ce, then calls thn on the
        // same thread.
        ce = JavaCronetProvider(ac).createBuilder().build()
        thn()
    }
