package com.renrinex.android.asdk.core.report.beacon

import com.tencent.beacon.pack.ResponsePackageV2
import com.tencent.beacon.pack.b
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Gzip of the Beacon packages that travel between BeaconReporter, BeaconHttpAdapter and the report
 * host.
 */
object BeaconCodec {

    /**
     * An empty reply package, compressed: the base BeaconHttpAdapter fills with the server time.
     */
    val defaultPack: ByteArray by lazy {
        val buffer = b()
        ResponsePackageV2().writeTo(buffer)
        compress(buffer.b())
    }

    fun compress(data: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(data) }
        return out.toByteArray()
    }

    /**
     * Null in, null out; data that is not gzip throws an IOException.
     */
    fun decompress(data: ByteArray?): ByteArray? {
        if (data == null) {
            return null
        }
        return GZIPInputStream(ByteArrayInputStream(data)).use { it.readBytes() }
    }
}
