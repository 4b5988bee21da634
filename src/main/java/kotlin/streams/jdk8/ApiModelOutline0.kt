package kotlin.streams.jdk8

import android.net.http.ConnectionMigrationOptions
import android.net.http.DnsOptions
import android.net.http.QuicOptions
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`
import java.util.concurrent.CompletableFuture

/** Static helpers that create platform API builders and futures, and read a class-value cache. */
object ApiModelOutline {
    /**
     * JvmStatic exposes these to Java as static methods, without INSTANCE.
     */
    @JvmStatic
    fun newConnectionMigrationOptionsBuilder(): ConnectionMigrationOptions.Builder {
        // A new builder on every call, so callers never share configuration.
        return ConnectionMigrationOptions.Builder()
    }

    @JvmStatic
    fun newDnsOptionsBuilder(): DnsOptions.Builder {
        return DnsOptions.Builder()
    }

    @JvmStatic
    fun newStaleDnsOptionsBuilder(): DnsOptions.StaleDnsOptions.Builder {
        return DnsOptions.StaleDnsOptions.Builder()
    }

    @JvmStatic
    fun newQuicOptionsBuilder(): QuicOptions.Builder {
        return QuicOptions.Builder()
    }

    @JvmStatic
    fun getCached(cache: `ClassValueCtorCache$cache$1`, cls: Class<*>): Any? {
        // Lookup is keyed by the Class object.
        return cache.get(cls)
    }

    @JvmStatic
    fun newCompletableFuture(): CompletableFuture<Any?> {
        // The future starts incomplete and stays pending until a caller completes it.
        return CompletableFuture()
    }
}
