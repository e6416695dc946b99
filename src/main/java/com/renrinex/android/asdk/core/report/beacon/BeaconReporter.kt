package com.renrinex.android.asdk.core.report.beacon

import android.os.Handler
import android.os.SystemClock
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.tencent.beacon.base.net.adapter.AbstractNetAdapter
import com.tencent.beacon.base.net.call.Callback
import com.tencent.beacon.base.net.call.JceRequestEntity
import com.tencent.beacon.base.net.d
import com.tencent.beacon.pack.EventRecordV2
import com.tencent.beacon.pack.RequestPackageV2
import com.tencent.beacon.pack.ResponsePackageV2
import com.tencent.beacon.pack.a_2
import com.tencent.beacon.pack.b

/**
 * Queues Beacon events and uploads them in batches through the net adapter BeaconHelper sets
 * (BeaconHttpAdapter), on the report handler thread. Immediate events are sent at once, the others
 * within BATCH_DELAY_MS. Until an adapter is set, events wait in the queue.
 */
class BeaconReporter private constructor() {

    /**
     * The device's qimei36, "" until BeaconHelper has set it up.
     */
    val qimei36Version: String
        get() = QimeiManager.getInstance().getQimei36Cache() ?: ""

    var oaid: String? = null

    @Volatile
    var netAdapter: AbstractNetAdapter? = null

    private val queue = ArrayList<EventRecordV2>()
    private var flushScheduled = false
    private var retryAt = 0L

    private fun enqueue(event: BeaconEvent) {
        if (!event.reportable) {
            logger.debug("event {} is not reportable", event.key)
            return
        }
        val record = EventRecordV2()
        record.eventCode = event.key ?: ""
        record.eventTime = System.currentTimeMillis()
        for ((key, value) in event.params) {
            record.params[key.toString()] = value?.toString() ?: ""
        }
        synchronized(queue) {
            queue.add(record)
            if (SystemClock.uptimeMillis() < retryAt) {
                // The retry after a failed upload is already scheduled.
                return
            }
            if (event.immediate) {
                handler().post { upload() }
            } else if (!flushScheduled) {
                flushScheduled = true
                handler().postDelayed({ upload() }, BATCH_DELAY_MS)
            }
        }
    }

    /**
     * Uploads the queued events soon, on the report handler thread.
     */
    fun flush() {
        handler().post { upload() }
    }

    /**
     * Uploads every queued event as one package. Without an adapter the events stay queued; after a
     * failed upload they go back to the queue and wait RETRY_DELAY_MS.
     */
    private fun upload() {
        val adapter = netAdapter
        val batch = synchronized(queue) {
            flushScheduled = false
            if (adapter == null || queue.isEmpty() || SystemClock.uptimeMillis() < retryAt) {
                return
            }
            val events = ArrayList(queue)
            queue.clear()
            events
        }
        val pack = RequestPackageV2()
        pack.events.addAll(batch)
        val buffer = b()
        pack.writeTo(buffer)
        val entity = JceRequestEntity(HashMap(), BeaconCodec.compress(buffer.b()))
        logger.debug("upload {} events", batch.size)
        adapter!!.request(entity, object : Callback<ByteArray> {
            override fun onResponse(response: ByteArray?) {
                // The events were delivered; an unreadable reply only loses the server time.
                try {
                    val rsp = ResponsePackageV2()
                    rsp.readFrom(a_2(BeaconCodec.decompress(response)))
                    logger.debug("upload of {} events done, server time {}", batch.size, rsp.serverTime)
                } catch (e: Exception) {
                    logger.warn("upload of {} events done, reply unreadable: {}", batch.size, e.message)
                }
            }

            override fun onFailure(failure: d) {
                logger.warn("upload of {} events failed: {}", batch.size, failure)
                synchronized(queue) {
                    queue.addAll(0, batch)
                    retryAt = SystemClock.uptimeMillis() + RETRY_DELAY_MS
                }
                handler().postDelayed({ upload() }, RETRY_DELAY_MS)
            }
        })
    }

    companion object {
        private val logger = LoggerFactory.getLogger("BeaconReporterLog")
        private const val BATCH_DELAY_MS = 5000L
        private const val RETRY_DELAY_MS = 60_000L

        private val sharedInstance: BeaconReporter by lazy { BeaconReporter() }

        @JvmStatic
        fun getInstance(): BeaconReporter = sharedInstance

        /**
         * The safe device id the device-id module gave, "" while there is none.
         */
        @JvmStatic
        val ssid: String
            get() = QimeiManager.riskSafeDeviceId

        @JvmStatic
        fun report(event: BeaconEvent) {
            sharedInstance.enqueue(event)
        }

        private fun handler(): Handler = synchronized(HandlerManager::class.java) {
            if (HandlerManager.defaultReportHandler == null) {
                HandlerManager.defaultReportHandler =
                    HandlerManager.createHandler(HandlerManager.HandlerType.DefaultReportHandler)
            }
            HandlerManager.defaultReportHandler!!
        }
    }
}
