/*
 * Bridges the Beacon reporting SDK's network layer to a plain HttpURLConnection POST. Each request
 * package is unpacked, its events are trimmed by the current switches and sampling, repacked, and
 * sent to the "report" host that HostManager supplies. The reply is turned into a response package
 * that carries the server time. The process-wide switches, key lists and sample rate live in the
 * companion object; its init block loads them and refreshConfig reloads them. The call path is
 * request, then sendPackage, then doRequest. On a non-200 status or an exception, retryRequest
 * reports the error, switches host and calls doRequest again with a higher retry count.
 */
package com.renrinex.android.asdk.core.report.beacon

import android.text.TextUtils
import com.tencent.beacon.base.net.BResponse
import com.tencent.beacon.base.net.adapter.AbstractNetAdapter
import com.tencent.beacon.base.net.call.Callback
import com.tencent.beacon.base.net.call.JceRequestEntity
import com.tencent.beacon.pack.EventRecordV2
import com.tencent.beacon.pack.RequestPackageV2
import com.tencent.beacon.pack.ResponsePackageV2
import com.tencent.beacon.pack.a_2
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.HostManager
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.datong.DatongEventReporter
import com.renrinex.android.asdk.core.report.datong.DtReportApi
import com.renrinex.android.asdk.core.utils.PreferenceUtils
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Collections

class BeaconHttpAdapter : AbstractNetAdapter() {
    override fun request(entity: com.tencent.beacon.base.net.call.e?, callback: Callback<BResponse?>) {
    }

    /**
     * For a non-null entity, the result reaches the callback in one of three ways: onResponse with
     * the server-derived body, onResponse with a locally built default package when nothing was
     * sent, or onFailure when anything throws.
     */
    override fun request(entity: JceRequestEntity?, callback: Callback<ByteArray?>) {
        if (entity == null) {
            logger.debug("requestInner return, entity == null")
        } else {
            var response: BResponse? = null
            try {
                // Type "0" turns sending off, so response stays null and the default package below
                // is returned. The SDK still receives a well-formed reply without any network
                // call.
                if (BeaconHttpAdapter.Companion.reportBeaconType != "0") {
                    response = sendPackage(entity)
                } else {
                    logger.debug("requestInner return, type = REPORT_BEACON_TYPE_NONE")
                }
                logger.debug("requestInner response = " + response + ", type = " + reportBeaconType)
                // Decodes the content a second time, only for debug logging; this runs whether or
                // not anything was sent.
                logBatch(entity.content)
                if (response != null) {
                    callback.onResponse(response.body)
                } else {
                    // Nothing was sent, because sending is off, there was no content, or every
                    // event was filtered out. The default package is decoded, stamped with the
                    // device clock, re-encoded and compressed.
                    val decompress = BeaconCodec.decompress(BeaconCodec.defaultPack)
                    val rsp = ResponsePackageV2()
                    rsp.readFrom(a_2(decompress))
                    rsp.serverTime = System.currentTimeMillis()
                    val sendBuffer = com.tencent.beacon.pack.b()
                    rsp.writeTo(sendBuffer)
                    callback.onResponse(BeaconCodec.compress(sendBuffer.b()))
                }
            } catch (t: Throwable) {
                // Any failure is reported as code "499" with the throwable attached. This includes
                // the error that doRequest rethrows once HostManager has no host left.
                logger.debug("report error: {}, msg: {}", t.javaClass, t.message)
                callback.onFailure(
                    com.tencent.beacon.base.net.d(
                        "BeaconHttpAdapterLog",
                        "499",
                        -1,
                        "https other error: " + t.message,
                        t
                    )
                )
            }
        }
    }


    /**
     * Decodes the request package, filters its events, and returns null when no event remains.
     * Otherwise it posts the recompressed package and replaces the reply body with a default
     * response package carrying the server's serverTime.
     */
    @Throws(Throwable::class)
    fun sendPackage(entity: JceRequestEntity): BResponse? {
        // The header goes into the entity's own map, which is later passed to doRequest as the
        // HTTP headers.
        entity.getHeader().put("Content-Type", "application/octet-stream; charset=UTF-8")
        val rp: RequestPackageV2? =
            if (entity.getContent() == null) null else {
                val decompress = BeaconCodec.decompress(entity.getContent()!!)
                val jr = RequestPackageV2()
                jr.readFrom(a_2(decompress!!))
                jr
            }
        if (rp == null) {
            return null
        } else {
            // When needReportBeacon is true, all events are kept except sampled codes, which are
            // dropped unless this process won the sample draw. When it is false, only codes in
            // needReportKeys or starting with "first_open" survive, and then the same sample
            // filter applies.
            if (needReportBeacon) {
                // 处理需要采样的日志
                if (!needReportSampleEvent) {
                    filterSampledEvents(rp)
                }
            } else {
                //只处理需要上报的关键日志
                var filteredEventCode = ArrayList<EventRecordV2>()
                // Example: with needReportKeys [first_open], the codes "first_open" and
                // "first_open_day" pass, while "AppAdRequest" is dropped.
                for (event in rp.events) {
                    if (needReportKeys.contains(event.eventCode) ||
                        (!TextUtils.isEmpty(event.eventCode) && event.eventCode.startsWith("first_open"))
                    ) {
                        filteredEventCode.add(event)
                    }
                }
                // The list is cleared and refilled in place, so rp keeps its own events list
                // object.
                rp.events.clear()
                rp.events.addAll(filteredEventCode)

                //处理需要采样的日志
                filterSampledEvents(rp)
            }
            val events = rp.events
            // An empty batch is not sent; request then answers with the default package.
            return if (events == null || events.isEmpty()) null else {
                val headers = entity.getHeader()
                val sendBuffer = com.tencent.beacon.pack.b()
                rp.writeTo(sendBuffer)
                val compReq = BeaconCodec.compress(sendBuffer.b())
                // The retry count starts at 1, so doRequest calls HostManager.getHost with its
                // flag set to true; exCause starts as null.
                val retResp = doRequest(headers, compReq, null, 1)
                // The reply is parsed as JSON in the platform default charset. Only serverTime is
                // used, and the device clock stands in when it is absent.
                val data = JSONObject(String(retResp!!.body, Charset.defaultCharset()))
                val decompress = BeaconCodec.decompress(BeaconCodec.defaultPack)
                val rsp = ResponsePackageV2()
                rsp.readFrom(a_2(decompress))
                rsp.serverTime = data.optLong("serverTime", System.currentTimeMillis())
                val responseBuffer = com.tencent.beacon.pack.b()
                rsp.writeTo(responseBuffer)
                // The HTTP body is swapped for the compressed response package, so the callback
                // receives the SDK's packed format instead of the JSON.
                retResp.body = BeaconCodec.compress(responseBuffer.b())
                retResp
            }
        }
    }


    /**
     * Debug-only dump of a request: the batch size, then each event's code and source IP.
     */
    fun logBatch(content: ByteArray?) {
        var request: RequestPackageV2? = null
        if (content != null) {
            val bytes: ByteArray? = BeaconCodec.decompress(content)
            request = RequestPackageV2()
            request.readFrom(a_2(bytes!!))
        }
        logger.debug("report batch size: " + request!!.events.size)
        for (event in request.events) {
            logger.debug(
                "event code: " + event.eventCode + ", ip: " + event.srcIp
            )
        }
    }

    /**
     * This configuration is shared by the whole process. The init block loads it from the remote
     * config, else from preferences, on first access.
     */
    companion object {
        val logger = LoggerFactory.getLogger("BeaconHttpAdapterLog")

        // 灯塔sdk日志上报开关
        // true，上报全部日志
        // false，只上报关键日志
        var needReportBeacon: Boolean = false

        /**
         * The rate and base share one default of 100. refreshConfig passes them as isSampled(100,
         * 100) when no logReportSampleBeacon value is set.
         */
        val defaultSampleRate = 100L
        val defaultSampleBase = defaultSampleRate

        //默认关键上报日志 第一次打开统计
        var needReportKeyDefault: String = "first_open"
        var reportSampleEventsDefault: String = "AppAdRequest"
        /**
         * Both lists are rebuilt by refreshConfig from ";"-separated settings. needReportKeys is
         * the whitelist used when needReportBeacon is false; codes in needSampleKeys are dropped
         * when needReportSampleEvent is false.
         */
        val needReportKeys = ArrayList<String>()
        val needSampleKeys = ArrayList<String>()

        //默认关键日志采样率100%
        var reportSampleRate = 1.0
        /**
         * Drawn in refreshConfig from reportSampleRate, a fraction scaled to a base of 10000. When
         * true, events with sampled codes are kept.
         */
        var needReportSampleEvent: Boolean = false

        // Beacon上报方式，"0" 为不上报
        var reportBeaconType: String = ""


        /**
         * Sets reportBeaconType before calling refreshConfig, which sets it again from the same
         * setting; an empty setting gives "2".
         */
        init {
            val reportBeaconTypeCache: String? =
                setting("report_beacon_type")
            reportBeaconType =
                if (TextUtils.isEmpty(reportBeaconTypeCache)) "2" else reportBeaconTypeCache!!

            //初始化配置
            refreshConfig()
        }

        //请求配置
        @Throws(Throwable::class)
        fun doRequest(
            headers: MutableMap<String, String>?,
            req: ByteArray?,
            exCause: Throwable?,
            retry: Int?
        ): BResponse? {
            // doRequest and retryRequest call each other. Every failed attempt switches host and
            // increments retry, until a 200 arrives or HostManager returns an empty host. In the
            // empty-host case, the error from the previous attempt is thrown.
            val baseUrl =
                HostManager.getHost("report", retry == 1)
            logger.debug("doRequest url: {}, retry: {}", baseUrl, retry)
            if (TextUtils.isEmpty(baseUrl)) {
                throw exCause!!
            } else {
                try {
                    // Posts to the host with "/app/report" appended. headers must be non-null.
                    val connection = openConnection(baseUrl + "/" + "app/report", headers!!)
                    // Redirects are not followed, so a 3xx status counts as non-200 and triggers a
                    // host switch.
                    connection.setInstanceFollowRedirects(false)
                    connection.connect()
                    val os = connection.getOutputStream()
                    // The body is written only when req is non-null. Closing the stream finishes
                    // the upload before the status is read.
                    if (os != null && req != null) {
                        os.write(req)
                        os.close()
                    }
                    val res = connection.getResponseCode()
                    val msg = connection.getResponseMessage()
                    if (res != 200) {
                        logger.debug("net error. code: " + res + " message: " + msg)
                        return retryRequest(
                            baseUrl,
                            headers,
                            req,
                            IOException("BeaconHttpAdapter code: $res msg: $msg"),
                            retry
                        )
                    } else {
                        // Success returns the raw body with the response headers, status and
                        // message; sendPackage then rewrites the body.
                        val result = readStream(connection.getInputStream())
                        return BResponse(connection.getHeaderFields(), res, msg, result)
                    }
                } catch (error: Throwable) {
                    // An exception while connecting, writing or reading is handled like a bad
                    // status: the host is reported and switched.
                    return retryRequest(baseUrl, headers, req, error, retry)
                }
            }
        }

        /**
         * Copies the stream into memory in 2048-byte chunks. The finally block closes both streams
         * even when a read throws.
         */
        @Throws(IOException::class)
        fun readStream(inputStream: InputStream): ByteArray? {
            val outStream = ByteArrayOutputStream()
            try {
                val b = ByteArray(2048)
                var n = 0
                while ((inputStream.read(b).also { n = it }) != -1) {
                    outStream.write(b, 0, n)
                }
                outStream.flush()
                val bytes = outStream.toByteArray()
                outStream.close()
                inputStream.close()
                return bytes
            } finally {
                outStream.close()
                inputStream.close()
            }
        }

        //失败重试
        @Throws(Throwable::class)
        fun retryRequest(
            host: String?,
            headers: Map<String, String>?,
            body: ByteArray?,
            throwable: Throwable?,
            retry: Int?
        ): BResponse? {
            logger.debug("--------------------")
            // Reports the failing host and cause, then asks HostManager to switch away from that
            // host using the current retry count. The next doRequest then asks for a host with
            // retry no longer equal to 1.
            DtReportApi.reportUrlError(host, "report", throwable)
            HostManager.switchHost(host, "report", retry!!)
            val newRetry = retry + 1
            logger.debug(
                "上报开始重试: {}, {}",
                HostManager.getHost("report", false),
                newRetry
            )
            // The headers are cast back to a mutable map; it is the same map that doRequest passed
            // in.
            return doRequest(headers as MutableMap<String, String>?, body, throwable, newRetry)
        }

        /**
         * Builds an unconnected POST with a 30 s connect timeout and a 10 s read timeout, and
         * copies every header onto it. The caller connects and writes the body.
         */
        @Throws(IOException::class)
        fun openConnection(host: String, headers: Map<String, String>): HttpURLConnection {
            val connection: HttpURLConnection =
                URL(host).openConnection() as HttpURLConnection
            connection.setConnectTimeout(30000)
            connection.setReadTimeout(10000)
            connection.setRequestMethod("POST")
            connection.setDoOutput(true)
            connection.setDoInput(true)
            for (entry in headers.entries) {
                connection.setRequestProperty(entry.key, entry.value)
            }

            return connection
        }

        /**
         * A report setting: the remote config's value, else the one kept in preferences.
         */
        private fun setting(key: String): String? =
            RainbowConfigUtils[key].takeUnless { it.isNullOrEmpty() } ?: PreferenceUtils.getString(ASDKManager.app, key)

        /**
         * 重新读取上报配置
         */
        @Synchronized
        fun refreshConfig() {
            // The whole-batch switch draws from isSampled(rate, 100). A logBeaconReportSample
            // value replaces the rate; for example, "30" gives isSampled(30, 100). A non-numeric
            // value is logged and the default is kept.
            var rate = BeaconHttpAdapter.defaultSampleRate
            val base = BeaconHttpAdapter.defaultSampleBase
            val reportSwitchConfig = setting("logReportSampleBeacon")
            LogUtil.logDebug(
                "DTReportLog",
                "needReport key logReportSampleBeacon, config:" + reportSwitchConfig
            )
            try {
                if (!TextUtils.isEmpty(reportSwitchConfig)) {
                    rate = reportSwitchConfig!!.toLong()
                }
            } catch (e: Exception) {
                logger.warn(e.message, e)
            }

            // Drawn once per call, so the result holds for every batch until the next refresh.
            needReportBeacon = DatongEventReporter.isSampled(rate, base)
            val cacheReportType: String? =
                setting("report_beacon_type")
            reportBeaconType =
                if (TextUtils.isEmpty(cacheReportType)) "2" else cacheReportType!!


            //默认关键上报日志 第一次打开统计
            var cacheValue: String? = setting("needReportKey")
            // An empty setting keeps the previous value rather than the built-in default, so a key
            // list loaded once persists across refreshes.
            if (!TextUtils.isEmpty(cacheValue)) {
                needReportKeyDefault = cacheValue!!
            }
            needReportKeys.clear()
            // Splits on ";" and drops trailing empty pieces. "first_open;launch;" gives
            // [first_open, launch]; an inner empty piece, as in "a;;b", is kept.
            Collections.addAll(
                needReportKeys,
                *needReportKeyDefault.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            )

            //默认采样日志
            cacheValue = setting("reportSampleEvents")
            if (!TextUtils.isEmpty(cacheValue)) {
                reportSampleEventsDefault = cacheValue!!
            }
            needSampleKeys.clear()
            Collections.addAll(
                needSampleKeys,
                *reportSampleEventsDefault.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            )

            //默认采样率
            cacheValue = setting("reportSampleRate")
            // A malformed rate is ignored and the previous rate stays.
            if (!TextUtils.isEmpty(cacheValue)) {
                try {
                    reportSampleRate = cacheValue!!.toDouble()
                } catch (e: NumberFormatException) {
                }
            }
            // Rate 1.0 gives isSampled(10000, 10000) and 0.05 gives isSampled(500, 10000). toLong
            // truncates any fractional count.
            needReportSampleEvent = DatongEventReporter.isSampled(
                (reportSampleRate * 10000).toLong(),
                10000
            )
            logger.debug(
                ("reportType:" + reportBeaconType + ", needReportBeacon:"
                        + needReportBeacon + ", needReportKey:" + needReportKeys.toString()
                        + ", needSampleKeys:" + needSampleKeys.toString()
                        + ", needReportSampleEvent:" + needReportSampleEvent)
            )
        }


        /** 按概率采样日志  */
        fun filterSampledEvents(rp: RequestPackageV2) {
            // Winning the sample draw keeps every event. Otherwise, each event whose code is in
            // needSampleKeys is removed in place.
            if (needReportSampleEvent) {
                return
            }
            val filteredEventCode =
                ArrayList<EventRecordV2>()
            for (event in rp.events) {
                if (!needSampleKeys.contains(event.eventCode)) {
                    filteredEventCode.add(event)
                }
            }
            rp.events.clear()
            rp.events.addAll(filteredEventCode)
        }
    }
}
