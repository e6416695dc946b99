/*
 * Stand-in for the SDK's backend: the server behind init_asdk, get_pay_list, get_product,
 * create_order, verify, query_order, get_open_info, login, get_config, the report host that
 * BeaconHttpAdapter posts to and the device-id report of libhydeviceid. It listens on 127.0.0.1
 * (a free port), keeps its state in memory and speaks the wire scheme of the native library
 * asdkcore (src/main/c/asdkcore.c): a POST body {method, iv, value} whose value is
 * Base64(AES-256-CBC(gzip(8 time bytes + JSON))); replies are ApiRsp envelopes whose data is Base64
 * of {iv, value} encoded the same way. init_asdk uses the key built into the library; the other
 * methods use the session key derived from the app signatures this server accepts and must carry
 * NetManager's asdk-sign header, checked with this server's RSA key. Orders stay unpaid unless a
 * test calls markPaid.
 */
package com.renrinex.android.asdk.backend

import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.net.entity.DeliverStatus
import com.renrinex.android.asdk.core.net.entity.Encryption
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.Hosts
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.net.entity.OpenInfo
import com.renrinex.android.asdk.core.net.entity.OrderInfo
import com.renrinex.android.asdk.core.net.entity.OrderStatus
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.net.entity.SDKInitReq
import com.renrinex.android.asdk.core.net.entity.UserInfo
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.VerifyRsp
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Starts serving on construction; [baseUrl] is the host to give the SDK. [apkSign] and
 * [debugApkSign] are the SHA-1 hex digests of the signing certificates it accepts.
 */
class AsdkBackend(
    @Volatile var appId: String,
    @Volatile var apkSign: String,
    @Volatile var debugApkSign: String = "",
) : Closeable {

    /** A pay channel as get_pay_list names it; [packageName] is the store app it needs installed. */
    class Channel(
        val id: Long,
        val name: String,
        val className: String,
        val initParams: Map<String, String> = emptyMap(),
        val packageName: String? = null,
        val verifyStatus: Int = 0,
    )

    /** A login method of init_asdk; a null [url] means this server's own login page. */
    class LoginOption(val type: Int, val methodId: String, val title: String, val url: String? = null, val packageName: String = "", val versionCode: Long = 0)

    private class Order(val req: CreateOrderReq, val price: String) {
        @Volatile var status = OrderStatus.ToPaid
        @Volatile var verifyStatus = 0
        @Volatile var deliverStatus = DeliverStatus.Default
    }

    private class ApiError(val code: Int, message: String) : Exception(message)

    val channels = CopyOnWriteArrayList<Channel>()
    val loginOptions = CopyOnWriteArrayList<LoginOption>()
    val remoteConfig = ConcurrentHashMap<String, String>()
    /** Files the game's CDN serves by path (the web channel's plugin config and scripts). */
    val files = ConcurrentHashMap<String, String>()
    /** Bodies posted to the report path, as received. */
    val reports = CopyOnWriteArrayList<ByteArray>()
    private val products = ConcurrentHashMap<String, Product>()
    private val orders = ConcurrentHashMap<String, Order>()
    private val loginProviders = ConcurrentHashMap<String, String>()
    /** The device-id service's ids: the sdid it gave to each cdid. */
    val devices = ConcurrentHashMap<String, String>()
    private val random = SecureRandom()
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    val publicKey: PublicKey get() = keyPair.public

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        executor = Executors.newCachedThreadPool { Thread(it, "asdk-backend").apply { isDaemon = true } }
        createContext("/") { exchange -> exchange.use { serve(it) } }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun addProduct(id: String, name: String, price: String, unit: String = "RUB", symbol: String = "₽") {
        products[id] = Product(id, name, "", "", price, unit, symbol)
    }

    /** Called from tests only: the store reported the order paid, so query_order answers paid. */
    fun markPaid(orderId: String) {
        val order = orders[orderId] ?: throw IllegalArgumentException("no order $orderId")
        order.status = OrderStatus.PaySuccess
        order.deliverStatus = DeliverStatus.Succeed
    }

    /** Stops taking requests; answers under way are finished first (up to a second). */
    override fun close() = server.stop(1)

    private fun serve(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        var body = exchange.requestBody.readBytes()
        if ("gzip".equals(exchange.requestHeaders.getFirst("Content-Encoding"), true)) {
            body = GZIPInputStream(body.inputStream()).readBytes()
        }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (type, reply) = try {
            when {
                path.endsWith("/app/report") -> "application/json" to report(body)
                path.endsWith("/hydeviceid/report") -> "application/json" to deviceReport(body)
                exchange.requestMethod == "GET" && path == "/login" -> "text/html" to loginPage(query)
                exchange.requestMethod == "GET" && path == "/pay" -> "text/html" to payPage(query)
                exchange.requestMethod == "GET" && files.containsKey(path) -> "text/plain" to files.getValue(path)
                exchange.requestMethod == "POST" -> "application/json" to api(body, exchange.requestHeaders)
                else -> {
                    exchange.sendResponseHeaders(404, -1)
                    return
                }
            }
        } catch (e: Exception) {
            exchange.sendResponseHeaders(400, -1)
            return
        }
        val bytes = reply.toByteArray()
        exchange.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun report(body: ByteArray): String {
        reports.add(body)
        return buildJsonObject { put("serverTime", System.currentTimeMillis()); put("received", body.size) }.toString()
    }

    /**
     * The device-id service: tReq.codeData is the gzipped JSON of cdid, sdid and device facts; the
     * answer keeps the cdid (or makes one from the android id, fact 305) and one sdid per cdid.
     */
    private fun deviceReport(body: ByteArray): String {
        val envelope = JSON.parseToJsonElement(body.decodeToString()).jsonObject
        val req = JSON.parseToJsonElement(envelope["sBuffer"]!!.jsonPrimitive.content).jsonObject["tReq"]!!.jsonObject
        val zipped = req["codeData"]!!.jsonArray.map { it.jsonPrimitive.int.toByte() }.toByteArray()
        val data = JSON.parseToJsonElement(GZIPInputStream(zipped.inputStream()).readBytes().decodeToString()).jsonObject
        val androidId = data["info"]?.jsonObject?.get("305")?.jsonPrimitive?.content ?: ""
        val cdid = data["cdid"]?.jsonPrimitive?.content?.ifEmpty { null } ?: stableId("cdid", androidId)
        val sdid = devices.getOrPut(cdid) { stableId("sdid", "$cdid:${req["appid"]?.jsonPrimitive?.content}") }
        val rsp = buildJsonObject { putJsonObject("tRsp") { put("cdid", cdid); put("sdid", sdid) } }
        return buildJsonObject { put("sBuffer", rsp.toString()) }.toString()
    }

    private fun loginPage(query: Map<String, String>): String {
        val requestId = query["request_id"] ?: return "<html><body>request_id missing</body></html>"
        val provider = query["provider"] ?: defaultProvider()
        loginProviders[requestId] = provider
        return "<html><body>Signed in with $provider. Return to the app.</body></html>"
    }

    private fun payPage(query: Map<String, String>): String {
        val order = orders[query["order_id"]] ?: return "<html><body>Unknown order</body></html>"
        val state = if (order.status == OrderStatus.PaySuccess) "Paid" else "Not paid"
        return "<html><body>Order ${order.req.orderId}: ${order.req.prodId}, ${order.price}. $state</body></html>"
    }

    private fun api(body: ByteArray, headers: Headers): String {
        val request = runCatching { JSON.parseToJsonElement(body.decodeToString()).jsonObject }.getOrNull()
        val method = request?.get("method")?.jsonPrimitive?.content ?: return envelope(40000, "bad request", "")
        val key = if (method == "init_asdk") INIT_KEY else sessionKey()
        val plain = runCatching {
            decode(request["value"]!!.jsonPrimitive.content, key, Base64.getMimeDecoder().decode(request["iv"]!!.jsonPrimitive.content))
        }.getOrNull()
        if (plain == null || plain.size < 8) return envelope(40001, "cannot decode $method", "")
        if (method != "init_asdk" && !signed(method, headers)) return envelope(40003, "bad signature for $method", "")
        // The first 8 bytes carry the client's time in seconds.
        val text = plain.copyOfRange(8, plain.size).decodeToString()
        val data = try {
            when (method) {
                "init_asdk" -> initAsdk(parse(SDKInitReq.serializer(), text))
                "get_pay_list" -> payList(parse(GetPayListReq.serializer(), text))
                "get_product" -> product(parse(GetProductReq.serializer(), text))
                "create_order" -> createOrder(parse(CreateOrderReq.serializer(), text))
                "verify" -> verify(parse(VerifyReq.serializer(), text))
                "query_order" -> queryOrder(parse(QueryOrderReq.serializer(), text))
                "get_open_info" -> openInfo(parse(GetOpenInfoReq.serializer(), text))
                "login" -> login(parse(LoginReq.serializer(), text))
                "get_config" -> config(parse(GetConfigReq.serializer(), text))
                else -> throw ApiError(40004, "unknown method $method")
            }
        } catch (e: ApiError) {
            return envelope(e.code, e.message ?: "", "")
        }
        val iv = ByteArray(16).also { random.nextBytes(it) }
        val wrapped = buildJsonObject {
            put("iv", Base64.getEncoder().encodeToString(iv))
            put("value", encode(data.toByteArray(), key, iv))
        }
        return envelope(0, "", Base64.getEncoder().encodeToString(wrapped.toString().toByteArray()))
    }

    /** After init_asdk every call carries asdk-sign: the signature of method + asdk-ts with the key init_asdk gave. */
    private fun signed(method: String, headers: Headers) = runCatching {
        headers.getFirst("asdk-method") == method && Signature.getInstance("SHA256withRSA").run {
            initVerify(keyPair.public)
            update((method + headers.getFirst("asdk-ts")!!).toByteArray())
            verify(Base64.getMimeDecoder().decode(headers.getFirst("asdk-sign")!!))
        }
    }.getOrDefault(false)

    private fun <T> parse(serializer: KSerializer<T>, text: String): T =
        try {
            JSON.decodeFromString(serializer, text)
        } catch (e: Exception) {
            throw ApiError(40002, "bad parameters: ${e.message}")
        }

    private fun checkApp(id: String) {
        if (id != appId) throw ApiError(10001, "unknown app $id")
    }

    private fun envelope(code: Int, message: String, data: String) =
        JSON.encodeToString(ApiRsp.serializer(), ApiRsp(code, message, data))

    private fun initAsdk(req: SDKInitReq): String {
        checkApp(req.appId)
        val privateKey = Base64.getEncoder().encodeToString(keyPair.private.encoded)
        return buildJsonObject {
            put("retcode", 0)
            put("errmsg", "")
            put("encryption", JSON.encodeToJsonElement(Encryption.serializer(), Encryption(privateKey, apkSign, debugApkSign)))
            put("hosts", JSON.encodeToJsonElement(Hosts.serializer(), Hosts(listOf(baseUrl), listOf(baseUrl))))
            putJsonArray("package_names") { channels.mapNotNull { it.packageName }.distinct().forEach { add(it) } }
            putJsonArray("login_method") { logins().forEach { add(it) } }
        }.toString()
    }

    private fun logins(): List<JsonObject> =
        loginOptions.ifEmpty { listOf(LoginOption(1, "account", "Account")) }.map {
            buildJsonObject {
                put("type", it.type)
                put("url", it.url ?: "$baseUrl/login")
                put("package_name", it.packageName)
                put("icon", "")
                put("title", it.title)
                put("version_code", it.versionCode)
                put("method_id", it.methodId)
            }
        }

    private fun defaultProvider() = loginOptions.firstOrNull()?.methodId ?: "account"

    private fun payList(req: GetPayListReq): String {
        checkApp(req.appId)
        return buildJsonObject {
            put("retcode", 0)
            put("errmsg", "")
            putJsonArray("channels") {
                channels.filter { it.packageName == null || it.packageName in req.packageNames }.forEach { ch ->
                    add(buildJsonObject {
                        put("id", ch.id)
                        put("name", ch.name)
                        put("desc", "")
                        put("icon", "")
                        putJsonObject("init_params") { ch.initParams.forEach { (k, v) -> put(k, v) } }
                        put("class_name", ch.className)
                        put("verify_status", ch.verifyStatus)
                    })
                }
            }
        }.toString()
    }

    private fun checkChannel(id: Long) {
        if (id != 0L && channels.none { it.id == id }) throw ApiError(20003, "unknown pay channel $id")
    }

    private fun product(req: GetProductReq): String {
        checkChannel(req.payChannelId)
        val found = if (req.prodId.isEmpty()) products.toMap() else req.prodId.mapNotNull { products[it] }.associateBy { it.id }
        return JSON.encodeToString(GetProductRsp.serializer(), GetProductRsp(0, "", found))
    }

    private fun createOrder(req: CreateOrderReq): String {
        checkApp(req.appId)
        val product = products[req.prodId] ?: throw ApiError(20002, "unknown product ${req.prodId}")
        checkChannel(req.payChannelId)
        if (orders.putIfAbsent(req.orderId, Order(req, product.price)) != null) {
            throw ApiError(20001, "order ${req.orderId} exists")
        }
        // The web channel gets its pay page; a store channel gets this server's own order number
        // (it travels in the store purchase as "hyorderId").
        val web = channels.firstOrNull { it.id == req.payChannelId }?.className?.endsWith(".WebChannel") != false
        val payUrl = if (web) "$baseUrl/pay?order_id=${java.net.URLEncoder.encode(req.orderId, "UTF-8")}" else "hy${orders.size}"
        return JSON.encodeToString(CreateOrderRsp.serializer(), CreateOrderRsp(0, "", req.orderId, product.price, payUrl, req.prodId))
    }

    private fun verify(req: VerifyReq): String {
        val order = orders[req.orderId] ?: throw ApiError(20004, "order ${req.orderId} not found")
        order.verifyStatus = 1
        return JSON.encodeToString(VerifyRsp.serializer(), VerifyRsp(0, ""))
    }

    private fun queryOrder(req: QueryOrderReq): String {
        checkApp(req.appId)
        val info = req.orderId.mapNotNull { id ->
            orders[id]?.let { OrderInfo(id, it.status, it.verifyStatus, it.deliverStatus, it.req.userId, it.req.prodId) }
        }
        return JSON.encodeToString(QueryOrderRsp.serializer(), QueryOrderRsp(0, "", info))
    }

    private fun openInfo(req: GetOpenInfoReq): String {
        if (req.requestId.isBlank()) throw ApiError(30001, "request_id missing")
        // Until the login page has signed the request in, there is no open info to give.
        val provider = loginProviders[req.requestId]
            ?: return JSON.encodeToString(GetOpenInfoRsp.serializer(), GetOpenInfoRsp(0, "", null, null))
        val openId = stableId("open", provider)
        val info = OpenInfo(openId, token(), 7200, token(), stableId("union", provider))
        val user = UserInfo(openId, "", "Player ($provider)", "$provider@players.invalid", "")
        return JSON.encodeToString(GetOpenInfoRsp.serializer(), GetOpenInfoRsp(0, "", info, user))
    }

    private fun login(req: LoginReq): String {
        if (req.account_id.isBlank() || req.auth_token.isBlank()) throw ApiError(30002, "account or token missing")
        val user = UserInfo(stableId("open", "${req.account_type}:${req.account_id}"), "", req.account_id, "", "")
        return JSON.encodeToString(LoginRsp.serializer(), LoginRsp(0, "", user, token()))
    }

    private fun config(req: GetConfigReq): String {
        val found = remoteConfig.filterKeys { it.startsWith(req.keyword) }
        return JSON.encodeToString(GetConfigRsp.serializer(), GetConfigRsp(0, "", found, (System.currentTimeMillis() / 1000).toInt()))
    }

    private fun token() = UUID.randomUUID().toString().replace("-", "")

    private fun stableId(kind: String, who: String) =
        sha("$kind:$appId:$who".toByteArray(), "SHA-256").take(12).joinToString("") { "%02x".format(it) }

    /** The key the native library derives in initContext once the app's signature is accepted. */
    private fun sessionKey() =
        sha(INIT_KEY + apkSign.lowercase().toByteArray() + debugApkSign.lowercase().toByteArray(), "SHA-256")

    companion object {
        /** The init key built into asdkcore. */
        private val INIT_KEY = intArrayOf(
            0x7c, 0x51, 0x1e, 0xd4, 0x7c, 0xbb, 0x42, 0x55, 0xa1, 0x18, 0x24, 0x41, 0xdf, 0x02, 0x69, 0xa7,
            0x7a, 0x96, 0xbd, 0x75, 0xb7, 0x88, 0x72, 0xcc, 0x19, 0xd5, 0x0e, 0xc4, 0x96, 0x76, 0x84, 0x54
        ).let { b -> ByteArray(b.size) { b[it].toByte() } }

        private val JSON = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        private fun sha(data: ByteArray, algorithm: String) = MessageDigest.getInstance(algorithm).digest(data)

        private fun cipher(mode: Int, key: ByteArray, iv: ByteArray) =
            Cipher.getInstance("AES/CBC/PKCS5Padding").apply { init(mode, SecretKeySpec(key, "AES"), IvParameterSpec(iv)) }

        private fun encode(plain: ByteArray, key: ByteArray, iv: ByteArray): String {
            val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(plain) } }.toByteArray()
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(zipped))
        }

        private fun decode(value: String, key: ByteArray, iv: ByteArray): ByteArray {
            val zipped = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getMimeDecoder().decode(value))
            return GZIPInputStream(zipped.inputStream()).readBytes()
        }
    }
}
