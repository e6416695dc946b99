/*
 * Acts as the single entry point of a payment and login SDK. init stores the config and writes the
 * channel-reader constants once, and doInitContext then sets reporting parameters, opens the
 * purchase database and starts initJob, which runAfterInit makes later calls wait for. A purchase
 * goes from purchaseProduct to purchaseProductAfterInitSuccess, which picks a channel, and then to
 * createOrderAndPay, which creates the server order and calls the channel's pay. After that,
 * either submitPurchase verifies with retries, or confirm and pollOrderStatus run, and every
 * outcome reaches the caller's listener on the main thread. All state is shared on this object:
 * channelHolder and productHolder, currentPurchaseOrderId, startingPay, and the poll limits that
 * remote config can change.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import androidx.room.Room
import com.tencent.qqlive.module.videoreport.constants.u3007O8
import com.tencent.qqlive.module.videoreport.constants.u3007Ooo
import com.tencent.qqlive.module.videoreport.constants.u3007o0u3007o0
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.OrderAlreadyExistException
import com.renrinex.android.asdk.base.OrderCreateFailedException
import com.renrinex.android.asdk.base.OrderNotFoundException
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.PayChannelCreateFailed
import com.renrinex.android.asdk.base.PayChannelsNotFoundException
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.channel.jalnotro.JalnotroChannel
import com.renrinex.android.asdk.channel.huawei.HuaweiChannel
import com.renrinex.android.asdk.channel.mi.MiGlobalPayChannel
import com.renrinex.android.asdk.channel.rustore.RustoreChannel
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.activity.RustoreNotInstallAlertDialogActivity
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.database.SDKDatabase
import com.renrinex.android.asdk.core.database.model.PurchaseStatus
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.login.LoginReporter
import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.manager.AppInfoManager
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.net.entity.DeviceInfo
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.OrderInfo
import com.renrinex.android.asdk.core.net.entity.OrderStatus
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.string
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import com.renrinex.android.asdk.core.rainbow.RainbowConfigListener
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.report.putErrorInfo
import com.renrinex.android.asdk.core.report.beacon.BeaconHelper
import com.renrinex.android.asdk.core.report.beacon.BeaconReporter
import com.renrinex.android.asdk.core.report.datong.DatongParamsProvider
import com.renrinex.android.asdk.core.report.datong.DatongEventReporter
import com.renrinex.android.asdk.core.report.datong.DtReportApi
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import com.renrinex.android.asdk.core.utils.CoroutineUtils
import com.renrinex.android.asdk.core.utils.DebugUtils
import com.renrinex.android.asdk.core.utils.DeviceUtils
import com.renrinex.android.asdk.core.utils.HexUtils
import com.renrinex.android.asdk.core.utils.JsonUtils
import com.renrinex.android.asdk.core.utils.NetworkUtils
import com.renrinex.android.asdk.core.utils.PayChannelHolder
import com.renrinex.android.asdk.core.utils.ProductHolder
import com.renrinex.android.asdk.core.utils.PreferenceUtils
import com.renrinex.android.asdk.core.utils.RetryStatus
import com.renrinex.android.channel.ApkChannelReader as ChannelReader
import com.renrinex.android.channel.ChannelConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import java.security.MessageDigest
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TimeZone
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.random.Random

/**
 * SDK管理器
 */
object ASDKManager : ASDKPublic {
    const val CALLBACK_SCHEME = "asdkcallback"
    internal val log = LoggerFactory.getLogger("ASDKManagerLog | MiGlobalPayChannel")
    /**
     * Set in init from context.applicationContext. Any member that reads it before init, including
     * the lazy service, throws UninitializedPropertyAccessException.
     */
    internal lateinit var app: Application
    /**
     * Stays null until init. While it is null, doInitContext answers false to its callback and
     * isDebug returns false.
     */
    internal var config: SDKInitConfig? = null
    /**
     * getAppId throws ASDKNotInitializedException while this is null, so every request that is
     * built with getAppId fails before init.
     */
    private var appId: String? = null
    /**
     * Holds the last product map fetched by getProductsAfterInitSuccess, or whatever setProducts
     * stored. The per-channel cache used for purchases is productHolder, not this field.
     */
    private var products: Map<String, Product>? = null
    /**
     * Job that runs initSdk. runAfterInit suspends callers until it completes, and runs them at
     * once while it is null.
     */
    internal var initJob: Job? = null
    /**
     * Filled only by refreshDeviceInfo. Until that call, every request built here sends
     * DeviceInfo.EMPTY instead.
     */
    private var deviceInfo: DeviceInfo? = null
    internal var isInitSuccess: Boolean = false
    /**
     * Holds the latest init failure. It is set when the database cannot be built, when the pay
     * list stays null or empty, or when a channel class fails to build, and each doInitContext
     * call logs it.
     */
    internal var initError: Throwable? = null
    /**
     * True from the moment purchaseProduct launches the loading dialog until createOrderAndPay is
     * about to hand the payment to the channel.
     */
    private var startingPay: Boolean = false

    @JvmStatic
    fun getUserid(): String {
        log.info("getUserid $userId")
        return userId
    }

    @JvmStatic
    fun init(context: Context, config: SDKInitConfig) {
        this.config = config
        app = context.applicationContext as Application
        appId = config.appId

        LoggerFactory.initLogFactory(app)
        LoggerFactory.setLoggedCallBack(config.logCallback)
        // 初始化渠道号读取配置
        synchronized(ChannelReader::class.java) {
            // The class lock together with the initialized flag means the magic bytes and channel
            // id are written only once per process. This holds even if init is called again or
            // from several threads.
            val channelLog = ChannelReader.logger
            if (ChannelReader.initialized) {
                channelLog.warn("have been init")
            } else {
                ChannelReader.initialized = true
                if (TextUtils.isEmpty("!ASDK!")) {
                    throw Exception("init|v1Magic is empty")
                }
                val v1Magic = "!ASDK!".toByteArray()
                ChannelConstants.v1Magic = v1Magic
                ChannelConstants.channelId = 2054712097
                ChannelReader.isCmd = false
                channelLog.debug(
                    String.format(
                        "init success|V1_MAGIC=%s|v2BlockId=%d|isCmd=%s",
                        String(v1Magic),
                        2054712097,
                        if (ChannelReader.isCmd) "true" else "false"
                    )
                )
            }
        }
        log.info("begin in asdk , isDebug: ${isDebug()}")

        // A null callback marks the first attempt. A retry passes a callback, which receives the
        // init result and also switches the log line below to report a retry.
        doInitContext(null)
    }

    /**
     * Waits between failed verify attempts in submitPurchase, indexed by the attempt number and
     * capped at the last entry. Three failed tries therefore wait 500, 1000 and 1000 ms.
     */
    private val retryDelays = arrayOf(500, 1000, 1000)
    /**
     * Default poll waits. With maxQueryTimes at 10, the tenth wait reuses the last entry, so an
     * order that never settles is queried 10 times with 35,500 ms of waiting in total.
     */
    internal val queryIntervals = arrayOf(1000, 500, 500, 1000, 2000, 2500, 3000, 5000, 10000)
    /**
     * Game account id. It is empty until setUserid is called, and is sent as is in pay-list and
     * order requests.
     */
    private var userId = ""
    /**
     * Captured when the object is first touched, which can be earlier than init.
     */
    private val startTime: Long = System.currentTimeMillis()
    /**
     * Built on first use from app, so it cannot be reached before init has run.
     */
    private val service: ApiServiceImpl by lazy {
        ApiServiceImpl(app)
    }

    /**
     * While this is empty, sign returns an empty string instead of a signature.
     */
    internal var signKey = ""
    /**
     * Upper bound on the number of queries in pollOrderStatus. onRainbowConfig replaces it and
     * falls back to 10 for a missing, unparsable, zero or negative value.
     */
    internal var maxQueryTimes = 10
    /**
     * The poll waits in use right now. It starts as queryIntervals and is swapped only by
     * onRainbowConfig.
     */
    private var queryIntervalsArr = queryIntervals
    /**
     * Candidate package names. getPayList sends only the ones the package manager can resolve on
     * this device.
     */
    internal val packageNames: ArrayList<String> = ArrayList()
    /**
     * Main-thread handler that holds the delayed VerifyOutflowRetryTask.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    internal val productHolder: ProductHolder by lazy { ProductHolder() }
    internal val channelHolder: PayChannelHolder by lazy { PayChannelHolder() }
    /**
     * Order currently being paid in purchaseProduct. tryRecoverPurchases leaves this order out, so
     * a recovery does not confirm an order the live flow is still handling.
     */
    internal var currentPurchaseOrderId = ""

    internal fun getAppId(): String {
        return appId ?: throw ASDKNotInitializedException("init")
    }

    /**
     * Diagnostic snapshot. Both entries come from currentChannelInfo, and the id entry reads
     * "null" when no channel is selected.
     */
    internal fun getNowConfigs(): Map<String, String> {
        val now = mutableMapOf<String, String>()
        now["currentChannelId"] = channelHolder.currentChannelInfo?.id?.toString() ?: "null"
        now["payChannelInfos"] = channelHolder.currentChannelInfo.toString()
        return now
    }

    fun getProducts(): Map<String, Product>? = products

    internal fun getService(): ApiServiceImpl = service

    internal fun getStartTime(): Long = startTime

    /**
     * Debug mode needs config.isDebug, plus either no APK channel written into the package or a
     * debuggable build. Before init it is always false.
     */
    internal fun isDebug(): Boolean {
        val config = config
        return (config != null && config.isDebug
                && (ClientUtils.readChannel().isNullOrEmpty() || DebugUtils.isDebuggable()))
    }

    fun isStartingPay(): Boolean {
        return startingPay;
    }

    fun setStartingPay(startingPay: Boolean) {
        this.startingPay = startingPay;
    }

    /**
     * Replaces the whole product map, and passing null clears it. The productHolder cache is not
     * touched.
     */
    fun setProducts(products: Map<String, Product>?) {
        this.products = products
    }

    /**
     * Forwards the event only to the selected channel. Nothing happens when no channel is selected
     * or when no instance exists for its id.
     */
    internal fun onActivityPause(activity: Activity) {
        val currentChannelId = channelHolder.currentChannelInfo?.id ?: return
        channelHolder.getChannel(currentChannelId)?.onActivityPause(activity)
    }


    internal fun onActivityResume(activity: Activity) {
        val currentChannelId = channelHolder.currentChannelInfo?.id ?: return
        channelHolder.getChannel(currentChannelId)?.onActivityResume(activity)
    }

    /**
     * With no selected channel, the lookup falls back to id 0, so the callback goes to a channel
     * registered under 0 if there is one, and is dropped otherwise.
     */
    internal fun onOutsidePayCallback(context: Context, data: Uri) {
        ASDKManager.log.info("onOutsidePayCallback")
        ASDKManager.channelHolder.getChannel(ASDKManager.channelHolder.currentChannelInfo?.id ?: 0L)
            ?.onOutsidePayCallback(context, data)
    }

    /**
     * Builds the login_result event. putErrorInfo adds any error fields first, then come package,
     * game account and login id, the method id cached in LoginManager.pendingCache for this login
     * id (empty if missing or not a LoginMethod), and the user's openId (empty on failure).
     */
    fun reportLoginResult(loginId: String, error: Throwable? = null, userInfo: LoginUserInfo?) {
        val openID = userInfo?.openId ?: ""
        val params: MutableMap<String, Any> = LinkedHashMap<String, Any>().putErrorInfo(error)
        params["package_name"] = app.packageName
        params["game_account"] = getUserid()
        params["login_id"] = loginId
        params["login_method_name"] =
            (LoginManager.pendingCache[loginId] as? LoginMethod)?.method_id ?: ""
        params["login_user_id"] = openID
        LoginReporter.reportEvent("login_result", params)
    }

    /**
     * 展示RuStore未安装的弹窗，可跳转到RuStore官网
     * @param activity Activity
     * @param onDismissed 弹窗关闭回调
     */
    internal fun showRustoreNotInstallDialog(activity: Activity, onDismissed: () -> Unit = {}) {
        // The dialog cannot be cancelled, so only its buttons close it. The positive button opens
        // the store's web page in a new task, and onDismissed runs after either button.
        try {
            AlertDialog.Builder(activity)
                .setMessage(R.string.rustore_not_install_message)
                .setPositiveButton(R.string.rustore_install) { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://www.rustore.ru/")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                }
                .setNegativeButton(R.string.rustore_cancel) { _, _ -> }
                .setOnDismissListener {
                    onDismissed()
                }
                .setCancelable(false)
                .show()
        } catch (e: Throwable) {
        }
    }

    /**
     * Signs the UTF-8 bytes of data with signKey through NetCore and returns the result as Base64
     * without line breaks. With no key set, it returns an empty string.
     */
    internal fun sign(data: String): String {
        if (signKey == "") {
            return ""
        }
        return Base64.encodeToString(NetCore.sign(data.toByteArray(Charsets.UTF_8), signKey), Base64.NO_WRAP)
    }

    /**
     * Takes the purchases a channel reports as outstanding and asks the server about them in one
     * batch. Each purchase the server knows is confirmed again, rebuilt with the server's product
     * and user and with this channel's id.
     */
    internal fun tryRecoverPurchases(channel: PaymentChannel, purchases: List<Purchase>) {
        log.info("tryRecoverPurchases, channel=" + channel.id)
        if (purchases.isEmpty()) {
            return
        }
        // 排除当前正在支付回调中的订单
        val notCallbackPurchases = purchases
            .filter { it.orderId != currentPurchaseOrderId }

        val ids = ArrayList<String>()
        for (purchase in notCallbackPurchases) {
            ids.add(purchase.orderId)
        }
        // Runs on a new IO scope, so the caller returns at once. A failure of the batch query or
        // of any confirm is only logged, and the remaining purchases are skipped.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val orderInfos = batchQueryOrderInfo(ids)
                for (purchase in purchases) {
                    // A purchase the server did not return is skipped without being confirmed.
                    val info = orderInfos[purchase.orderId] ?: continue
                    confirm(fillPurchaseByOrderInfo(purchase, info, channel.id), RetryStatus.Retry)
                }
            } catch (e: Throwable) {
                logError("tryRecoverPurchases failed", e)
            }
        }
    }

    /**
     * 对本地需要同步的订单进行重新同步
     */
    private fun resubmitNeedVerifyPurchases(): Job {
        // Each stored purchase still marked NeedSubmitVerify gets a single verify attempt, one
        // after another. Because the type is Retry, a failure does not schedule
        // VerifyOutflowRetryTask and only reaches the logging listener.
        return CoroutineScope(Dispatchers.IO).launch {
            // If the database was never built, the job ends at once.
            val db = PurchaseRepository.database ?: return@launch
            for (entity in db.purchaseDao().listPurchasesWithStatus(PurchaseStatus.NeedSubmitVerify)) {
                val purchase = entity.toPurchase()
                submitPurchase(purchase, RetryStatus.Retry, object : PublicPurchaseListener {
                    override fun onFailed(error: Throwable) {
                        log.warn("resubmit purchase failed: ${purchase.orderId}", error)
                    }

                    override fun onSucceed(orderId: String) {
                        log.info("resubmit purchase succeed: $orderId")
                    }
                }, true)
            }
        }
    }

    /**
     * 注册订单查询相关的云控配置
     */
    fun setupRainbowConfig() {
        // Both query keys are requested together, and their values arrive in onRainbowConfig
        // through the listener.
        RainbowConfigUtils.init()
        RainbowConfigUtils.requestConfig(
            arrayOf("queryOrderStatusMaxTimes", "queryOrderStatusIntervals"),
            RainbowConfigListener { onRainbowConfig(it) }
        )
    }

    /**
     * Example: "500, x ,2000" gives [500, 2000], because entries that do not parse are dropped. An
     * absent key, or one where no entry parses, brings back the defaults, and a max of "0" or "-3"
     * becomes 10.
     */
    private fun onRainbowConfig(configs: Map<String, String>) {
        val maxTimes = configs["queryOrderStatusMaxTimes"]?.toIntOrNull() ?: 10
        maxQueryTimes = if (maxTimes <= 0) 10 else maxTimes
        val intervals = configs["queryOrderStatusIntervals"]
            ?.split(",")
            ?.map { it.trim().toIntOrNull() }
            ?.filterNotNull()
        queryIntervalsArr = if (intervals.isNullOrEmpty()) queryIntervals else intervals.toTypedArray()
    }

    @JvmStatic
    fun getProducts(listener: ValueGetListener<List<Product>>) {
        getProducts(listOf(), listener)
    }

    @JvmStatic
    fun getProducts(ids: List<String>, listener: ValueGetListener<List<Product>>) {
        // Returns at once. The coroutine waits for initJob through runAfterInit, and only then
        // runs getProductsCoroutine with these ids.
        CoroutineScope(Dispatchers.IO).launch {
            runAfterInit { getProductsCoroutine(ids, listener) }
        }
    }

    @JvmStatic
    fun purchaseProduct(
        context: Context,
        orderId: String,
        productId: String,
        listener: PublicPurchaseListener
    ) {
        // Same as the full overload, but with no extra info, which is sent as an empty JSON
        // object.
        purchaseProduct(context, orderId, productId, LinkedHashMap(), listener)
    }

    @JvmStatic
    fun purchaseProduct(
        context: Context,
        orderId: String,
        productId: String,
        extInfo: Map<String, String>,
        listener: PublicPurchaseListener

    ) {
        // Wraps the caller's listener so each outcome is logged. On success it also drops a
        // non-store channel selection, so the next purchase selects a channel again.
        val cusListener = object : PublicPurchaseListener {

            override fun onFailed(error: Throwable) {
                listener.onFailed(error)
                log.info("支付失败: ${error.message}")
            }

            override fun onSucceed(orderId: String) {
                listener.onSucceed(orderId)

                log.info("支付成功, orderId: $orderId")
                val channelHolder = ASDKManager.channelHolder
                // Non-store channels are cleared after success, so the next purchase selects its
                // channel again. RuStore and JalnoTro keep their single channel.
                if (channelHolder.isStoreChannel) {
                    channelHolder.logger.info("is RS or AB not need clean")
                } else {
                    channelHolder.currentChannelInfo = null
                }

            }
        }
        log.info("start purchaseProduct orderId:${orderId}, productId:${productId}.")
        // Read before any channel is selected for this purchase, so the start event carries the
        // previous selection, or whatever getCurrentChannelId gives when none is selected.
        val payChannelId = ASDKManager.channelHolder.getCurrentChannelId()
        val param = LinkedHashMap<String, Any>()
        param["order_id"] = orderId
        param["product_id"] = productId
        param["pay_channel_id"] = payChannelId

        DtReportApi.postCustomEvent("purchase_start", param)
        // An empty id fails at once on the caller's thread, before the loading dialog or any
        // coroutine starts. The failure is reported with the same ids that were passed in.
        if (orderId.isEmpty()) {
            val error = IllegalArgumentException("orderId is empty")
            cusListener.onFailed(error)
            reportPurchaseFailed(orderId, productId, error)
            ASDKManager.log.warn("orderId is empty.")
            return
        }
        if (productId.isEmpty()) {
            val error = IllegalArgumentException("productId is empty")
            cusListener.onFailed(error)
            reportPurchaseFailed(orderId, productId, error)
            ASDKManager.log.warn("productId is empty.")
            return
        }
        ASDKManager.log.info("launch DialogActivity.")
        //拉起loading动画
        DialogActivity.launch(context, null)
        // Stays true until createOrderAndPay reaches the channel's pay call.
        ASDKManager.setStartingPay(true)
        LogUtil.logger.info("---start---pay-----purchaseProductAfterInitSuccess---" + ASDKManager.isStartingPay())
        CoroutineScope(Dispatchers.IO + CoroutineUtils.exceptionHandler).launch {
            // Set inside the coroutine, so the exclusion in tryRecoverPurchases applies only once
            // this job has started.
            ASDKManager.currentPurchaseOrderId = orderId
            // extInfo is sent to the server as a JSON object string. For example, a map of "a" to
            // "1" becomes {"a":"1"}.
            val params = JsonUtils.json.encodeToString(extInfo)
            log.info("extInfoStr: $params")
            purchaseProductInternal(
                context,
                orderId,
                productId,
                ASDKManager.userId,
                params,
                // Every end of a purchase clears currentPurchaseOrderId and the loading dialog, so
                // tryRecoverPurchases stops excluding that order; the result is reported and the
                // channel checks for purchases to recover.
                PurchaseProductListener(cusListener, productId, context, orderId)
            )
        }.invokeOnCompletion { error ->
            if (error != null) {
                // Runs only for a job that ended with an exception or was cancelled. It fails the
                // listener, clears the in-flight order id, closes the loading screen and reports
                // the failure, all on the main thread.
                HandlerManager.getMainHandler().post {
                    log.warn("purchase error fail.", error)
                    cusListener.onFailed(error)
                    ASDKManager.currentPurchaseOrderId = ""
                    DialogActivity.closeCurrent()
                    reportPurchaseFailed(orderId, productId, error)
                }
            }
        }
    }

    @JvmStatic
    fun setUserid(userId: String) {
        log.info("setUserid $userId, old: ${getUserid()}")
        // The old id is read before the field changes, so set_user_id carries both the old and the
        // new value. The public reporting parameter switches to the new id as well.
        val oldUserId = getUserid()
        ASDKManager.userId = userId
        DtReportApi.setPublicParam("user_id", userId)
        val params = LinkedHashMap<String, Any>()
        params["new_user_id"] = userId
        params["old_user_id"] = oldUserId
        DtReportApi.postCustomEvent("set_user_id", params)
    }

    @JvmStatic
    fun refreshDeviceInfo() {
        val packageInfo = AppSignatureUtils.packageInfo
        val ssid = BeaconReporter.ssid
        val versionName = packageInfo.versionName
        val deviceId = DeviceUtils.getDeviceId() ?: ""
        deviceInfo = DeviceInfo("sdk", versionName, "", deviceId, ClientUtils.readChannel(), "", ssid, "", "", "")
    }

    @JvmStatic
    fun login(context: Context, loginListener: LoginListener) {
        val qimei = BeaconReporter.getInstance().qimei36Version
        val time = System.currentTimeMillis().toString()
        // The seed joins the qimei value, a random UUID and the current time, so two logins in the
        // same millisecond still get different ids.
        val seed = qimei + UUID.randomUUID().toString() + time
        // SHA-1生成登录id，失败时退化为时间戳加随机数
        val digest: MessageDigest? = try {
            if (HexUtils.digest == null) {
                HexUtils.digest = try {
                    MessageDigest.getInstance("SHA-1")
                } catch (e: Exception) {
                    null
                }
            }
            HexUtils.digest
        } catch (e: Exception) {
            null
        }
        val bytes = seed.toByteArray()
        var loginId: String? = null
        // Each hash byte becomes two HEX_CHARS entries, high nibble first. A byte of 0xAB gives
        // value 171, then index 171 ushr 4 = 10 and 171 and 0xf = 11, so a 20-byte SHA-1 yields a
        // 40-character id.
        if (digest != null) {
            val hash = digest.digest(bytes)
            val chars = CharArray(hash.size * 2)
            for (i in hash.indices) {
                val value = hash[i].toInt() and 0xff
                val index = i * 2
                val hexDigits = HexUtils.HEX_CHARS
                chars[index] = hexDigits[value ushr 4]
                chars[index + 1] = hexDigits[value and 0xf]
            }
            loginId = String(chars)
        }
        if (loginId == null) {
            // The fallback id is the millisecond time followed by a random number from 0 to 9999,
            // with no separator and no padding.
            loginId = "" + System.currentTimeMillis() + Random.nextInt(10000)
        }
        val listener = object : LoginListener {
            override fun onFailed(loginId: String, error: Throwable) {
                loginListener.onFailed(loginId, error)
                log.info("log failed,loginId:$loginId,error:${error.message}")
                reportLoginResult(loginId, error, null)
            }

            override fun onSucceed(loginId: String, userInfo: LoginUserInfo) {
                log.info("log onSucceed,loginId:$loginId,userInfo:${userInfo.openId}")
                loginListener.onSucceed(loginId, userInfo)
                reportLoginResult(loginId, null, userInfo)
            }
        }
        // The listener goes into a static field before the activity starts, so LoginActivity can
        // read it when created. A second login replaces the first login's listener.
        LoginActivity.listener = listener
        val intent = Intent(context, LoginActivity::class.java)
        intent.putExtra("login_id", loginId)
        // A context that is not an Activity has no task to start into, so the new-task flag is
        // needed.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        val params = LinkedHashMap<String, Any>()
        params["package_name"] = app.packageName
        params["login_id"] = loginId
        params["login_method_num"] = LoginManager.getLoginMethods().size
        // An empty method list is sent as an empty string. Otherwise the list's toString is sent,
        // for example "[a, b]".
        params["login_methods"] = if (LoginManager.getLoginMethods().size == 0) {
            ""
        } else {
            LoginManager.getLoginMethods().map { it.method_id }.toString()
        }
        LoginReporter.reportEvent("start_login", params)
    }

    /**
     * Sets up reporting, device parameters, the purchase database and app-wide managers on the
     * calling thread, then launches initSdk on IO as initJob. The callback, when given, receives
     * false from every early exit shown here.
     */
    fun doInitContext(callback: ((Boolean) -> Unit)?) {
        log.info(
            "begin init detected result, is retry: ${callback != null}, lately type: " +
                    "${initError?.javaClass?.name} reason: ${initError?.message} "
        )
        // Without config, a retry is told it failed and nothing else is set up.
        if (config == null) {
            callback?.invoke(false)
            return
        }
        // Datong上报配置
        val builder = com.tencent.qqlive.module.videoreport.dtreport.O8u3007oO8u300788.O8u3007oO8u300788_2(
            DatongParamsProvider()
        )
        // Reporting options are set on the builder and on its policy object. DatongEventReporter
        // is added as an event reporter, and DatongParamsProvider was given to the builder.
        builder.`〇o0〇o0` = false
        builder.`〇O8`.`〇o〇0O〇0O` = false
        builder.`〇oO` = 1
        builder.`〇Ooo`.add(DatongEventReporter())
        val policy = builder.`〇O8`
        policy.`〇O8` = com.tencent.qqlive.module.videoreport.constants.O8u3007oO8u300788.REPORT_ALL
        policy.`〇o0〇o0` = u3007O8.REPORT_FIRST
        policy.`〇oO` = u3007Ooo.REPORT_NONE
        policy.`OO〇8` = 60
        policy.`oo0〇OO〇O8` = 5
        policy.`〇〇` = 60
        policy.`〇00oOOo` = 5
        // The config is built only after every builder and policy field has been set, and the
        // component then starts with app, which init has assigned.
        val dtConfig = com.tencent.qqlive.module.videoreport.dtreport.O8u3007oO8u300788(builder)
        VideoReportInner.getInstance().startWithComponent(app, dtConfig, u3007o0u3007o0.INIT_ALL)
        VideoReportInner.getInstance().setDetectionMode(0)
        VideoReportInner.getInstance().supportWebViewReport(true)
        DtReportApi.setPublicParam("biz_id", "asdk")
        DtReportApi.setPublicParam("user_id", getUserid())
        DtReportApi.setPublicParam("asdk_mac", NetworkUtils.getMacAddress())
        DtReportApi.setPublicParam("android_id", AppSignatureUtils.getAndroidId(app))
        DtReportApi.setPublicParam("android_id_ex", AppSignatureUtils.getAndroidId(app))
        val beacon = BeaconReporter.getInstance()
        val oaid: String?
        if (!TextUtils.isEmpty(beacon.oaid)) {
            oaid = beacon.oaid
        } else {
            oaid = PreferenceUtils.getString(app, "key_oaid_cache")
            LogUtil.logger.info("从 Setting 获取 oaid: {}", oaid)
            beacon.oaid = oaid
        }
        DtReportApi.setPublicParam("oaid", oaid ?: "")
        DtReportApi.setPublicParam("gaid", "default")
        DtReportApi.updateDeviceParams()
        DtReportApi.setPublicParam("app_id", getAppId())
        // When the SIM is not ready, the operator code is replaced by a state label. For example,
        // SIM_STATE_ABSENT gives "no_sim", and any state not listed gives "other".
        val telephonyManager = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var simOperator: String = telephonyManager.simOperator
        if (telephonyManager.simState != TelephonyManager.SIM_STATE_READY) {
            simOperator = when (telephonyManager.simState) {
                TelephonyManager.SIM_STATE_ABSENT -> "no_sim"
                TelephonyManager.SIM_STATE_PIN_REQUIRED -> "pin_lock"
                TelephonyManager.SIM_STATE_PUK_REQUIRED -> "puk_lock"
                TelephonyManager.SIM_STATE_NETWORK_LOCKED -> "need_pin"
                else -> "other"
            }
        }
        DtReportApi.setPublicParam("operator", simOperator)
        DtReportApi.setPublicParam("timezone", TimeZone.getDefault().id)
        DtReportApi.setPublicParam("network_type_ex", NetworkUtils.getNetworkType(app))
        // If listing ABIs throws, the parameter is the string "null". Otherwise each ABI is
        // trimmed and followed by a comma, so [arm64-v8a, armeabi-v7a] gives
        // "arm64-v8a,armeabi-v7a,".
        val abis: Array<String>? = try {
            ClientUtils.getSupportedAbis()
        } catch (e: Exception) {
            LogUtil.logger.error("tag:{ClientUtilsLog}, msg:{getSupportedAbisStrings error}", e)
            null
        }
        val abiStr = if (abis == null) {
            "null"
        } else {
            val sb = StringBuilder()
            for (abi in ClientUtils.getSupportedAbis()) {
                sb.append(abi.trim())
                sb.append(",")
            }
            sb.toString()
        }
        DtReportApi.setPublicParam("adis", abiStr)
        DtReportApi.setPublicParam("debug_env", false)
        DtReportApi.setPublicParam(
            "event_app_version",
            AppSignatureUtils.packageInfo.versionName + "_" + AppSignatureUtils.packageInfo.versionCode
        )
        DtReportApi.setPublicParam("event_app_version_name", AppSignatureUtils.packageInfo.versionName)
        DtReportApi.setPublicParam("event_app_version_code", AppSignatureUtils.packageInfo.versionCode)
        DtReportApi.setPublicParam("signature", AppSignatureUtils.getSignatureHash())
        DtReportApi.setPublicParam("apk_channel", ClientUtils.readChannel())
        DtReportApi.setPublicParam("sdk_version", ClientUtils.getVersion())
        DtReportApi.setPublicParam("sdk_version_name", "1.0.8")
        DtReportApi.setPublicParam("sdk_version_code", 10008)
        DtReportApi.setPublicParam("platform", DeviceUtils.getOsType())
        DtReportApi.setPublicParam("os_type", DeviceUtils.getOsType())
        DtReportApi.setPublicParam("back_qimei", BeaconReporter.getInstance().qimei36Version)
        BeaconHelper.init()
        try {
            // If building the database fails, init stops here: initError is set and reported, and
            // the callback gets false. initJob is not launched on this path, so runAfterInit does
            // not wait for any init work.
            PurchaseRepository.database = Room.databaseBuilder(app, SDKDatabase::class.java, "purchase.db").build()
        } catch (e: Throwable) {
            e.printStackTrace()
            initError = e
            ReportEvents.reportAsdkInit(e)
            callback?.invoke(false)
            return
        }
        // App identity and the Application are shared through AppInfoManager for code that has no
        // context of its own.
        AppInfoManager.packageName = app.packageName
        AppInfoManager.versionCode = AppSignatureUtils.packageInfo.versionCode.toString()
        AppInfoManager.application = app.applicationContext as Application
        ASDKAppLifecycleManager.register(app)
        // config was checked for null at the top. This local copy is the one the coroutine uses.
        val initConfig = config!!
        log.info("begin doInitContext")
        // initJob is replaced on every pass that gets this far. runAfterInit waits on whichever
        // job is stored when it is called.
        initJob = CoroutineScope(Dispatchers.IO).launch {
            initSdk(callback, initConfig)
        }
    }

    /**
     * Marks init as done, then starts two background passes that nobody waits for: one confirms
     * stored purchases that still need confirming, and one resubmits purchases still waiting for
     * server verify.
     */
    internal fun afterInitContextSuccess(config: SDKInitConfig) {
        isInitSuccess = true
        log.info("processNeedConfirmPurchases")
        CoroutineScope(Dispatchers.IO).launch {
            confirmAllPurchases(RetryStatus.Retry)
        }
        resubmitNeedVerifyPurchases()
    }

    /**
     * Returns at once. The confirms run one after another, and each waits for its channel to
     * answer before the next starts.
     */
    internal fun confirmAllPurchases(type: RetryStatus) {
        log.info(type.name + " confirmAllPurchases call.")
        CoroutineScope(Dispatchers.IO).launch {
            val db = PurchaseRepository.database ?: return@launch
            for (entity in db.purchaseDao().listPurchasesNeedConfirm()) {
                confirm(entity.toPurchase(), type)
            }
        }
    }

    internal suspend fun fetchAndCreatePayChannel(config: SDKInitConfig, callback: ((Boolean) -> Unit)?) {
        var payList: List<PayChannelInfo>? = null
        // Makes up to 4 requests. A null channel list or an exception waits 500 ms before the next
        // try, so four failures cost 2 seconds of delay.
        var times = 0
        // 最多请求4次支付渠道列表
        while (times < 4) {
            try {
                val rsp = getPayList()
                payList = rsp.channels
                ReportEvents.reportGetPayChannelList(rsp, null)
                if (payList != null) {
                    break
                }
                delay(500L)
            } catch (e: Throwable) {
                ReportEvents.reportGetPayChannelList(null, e)
                logError("getPayList error", e)
                delay(500L)
            }
            times++
        }
        // A list that is still null after every try becomes PayChannelCreateFailed(-1), and an
        // empty list becomes NoAvailablePaymentChannelException. In both cases no channel is built
        // and the callback gets false.
        if (payList == null) {
            log.info("get getPayList null")
            initError = PayChannelCreateFailed(-1L)
            callback?.invoke(false)
            return
        }
        if (payList.isEmpty()) {
            log.info("get getPayList empty")
            initError = NoAvailablePaymentChannelException
            callback?.invoke(false)
            return
        }
        log.info("get getPayList size ${payList.size}")
        val holder = channelHolder
        holder.logger.info("origin channel list size: ${payList.size}, detail: ${payList.map { it.string() }}")
        // Clearing first means a repeated call replaces the chosen infos instead of adding to
        // them. Instances already in channelHolder.channels are not removed here.
        holder.payChannelInfos.clear()
        // 渠道优先级: RuStore > JalnoTro > Huawei > Mi > Web
        val rustoreChannels = payList.filter { it.className == RustoreChannel::class.java.name }
        val selectedChannels: List<PayChannelInfo> = if (rustoreChannels.isNotEmpty()) {
            PayChannelHolder.filterChannels(holder, rustoreChannels)
        } else {
            val jalnotroChannels = payList.filter { it.className == JalnotroChannel::class.java.name }
            if (jalnotroChannels.isNotEmpty()) {
                PayChannelHolder.filterChannels(holder, jalnotroChannels)
            } else {
                val huaweiChannels = payList.filter { it.className == HuaweiChannel::class.java.name }
                if (huaweiChannels.isNotEmpty()) {
                    PayChannelHolder.filterChannels(holder, huaweiChannels)
                } else {
                    val miChannels = payList.filter { it.className == MiGlobalPayChannel::class.java.name }
                    if (miChannels.isNotEmpty()) {
                        PayChannelHolder.filterChannels(holder, miChannels)
                    } else {
                        // This fallback is the only branch here that sets isStoreChannel, clearing
                        // it, and it keeps every Web entry without calling filterChannels.
                        holder.isStoreChannel = false
                        payList.filter { it.className == WebChannel::class.java.name }
                    }
                }
            }
        }
        holder.logger.info("isStoreChannel: ${holder.isStoreChannel}")
        holder.logger.info(
            "filter channel list size: ${selectedChannels.size}, detail: ${selectedChannels.map { it.string() }}"
        )
        holder.payChannelInfos.addAll(selectedChannels)
        for (info in channelHolder.payChannelInfos) {
            try {
                // Each class is loaded by its trimmed name and built with its no-argument
                // constructor. It is then initialised with its own id, the debug flag and the
                // server params, using an empty map when params are absent.
                val channel = Class.forName(info.className.trim()).newInstance() as PaymentChannel
                log.info(
                    "begin init channel, ${info.className}, id: ${info.id}, name: ${info.name},params: ${info.initParams}"
                )
                channel.init(info.id, app, InitConfig(config.isDebug, info.initParams ?: emptyMap()))
                channelHolder.channels[info.id] = channel
                log.info("begin init success")
                ReportEvents.reportChannelInit(info.className, info.id.toString(), null)
            } catch (e: Throwable) {
                // A channel that fails is reported and recorded in initError, but the loop goes on
                // with the remaining channels.
                ReportEvents.reportChannelInit(info.className, info.id.toString(), e)
                log.error("create pay channel(id=${info.id}, className=${info.className}) failed. $e", e)
                initError = PayChannelCreateFailed(info.id)
            }
        }
        // Counts as success if at least one channel was built, even when initError was set by
        // another one.
        callback?.invoke(channelHolder.channels.isNotEmpty())
    }

    /**
     * Builds a copy that takes product and user from the server's OrderInfo and the channel id
     * from the caller. Order id, token, channel order id, status, extra data and create time are
     * kept from the local purchase.
     */
    internal fun fillPurchaseByOrderInfo(purchase: Purchase, info: OrderInfo, channelId: Long): Purchase {
        return Purchase(
            purchase.orderId,
            info.productId,
            info.userId,
            "",
            purchase.token,
            channelId,
            purchase.channelOrderId,
            purchase.status,
            channelExtraData = purchase.channelExtraData,
            createTime = purchase.createTime
        )
    }

    /**
     * Returns null for an id that is not among the chosen channel infos.
     */
    internal fun getChannelInfoById(id: Long): PayChannelInfo? {
        return channelHolder.payChannelInfos.firstOrNull { it.id == id }
    }

    /**
     * Builds the pay-list request from app id, current time, game user id, APK channel, device
     * info and the installed package names.
     */
    private suspend fun getPayList(): GetPayListRsp {
        val appId = getAppId()
        val currentTimeMillis = System.currentTimeMillis()
        val gameUserId = userId
        val apkChannel = ClientUtils.readChannel()
        val info = deviceInfo ?: DeviceInfo.EMPTY
        // 仅上报已安装的应用包名
        val installedPackages = packageNames.filter {
            try {
                app.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: Throwable) {
                false
            }
        }
        return service.getPayList(GetPayListReq(appId, currentTimeMillis, gameUserId, apkChannel, info, installedPackages))
    }

    /**
     * Fetches products for the selected channel, caches them, and reports the list to the listener
     * on the main thread.
     */
    internal suspend fun getProductsAfterInitSuccess(ids: List<String>, listener: ValueGetListener<List<Product>>) {
        // For RuStore or JalnoTro, a fetch with no selected channel fails rather than using
        // channel id 0.
        if (channelHolder.isStoreChannel && channelHolder.currentChannelInfo == null) {
            withContext(Dispatchers.Main) {
                listener.onFailed(NoAvailablePaymentChannelException)
            }
            return
        }
        try {
            // With no selection, products are requested and cached under channel id 0.
            val channelId = channelHolder.currentChannelInfo?.id ?: 0L
            val rsp = service.getProduct(GetProductReq(ids, channelId))
            products = rsp.products
            // Cached per channel, so purchaseProductAfterInitSuccess can look up the product for
            // whichever channel is selected. Null products become an empty list.
            productHolder.save(rsp.products?.values?.toList() ?: emptyList(), channelId)
            ReportEvents.reportGetProducts(ids, rsp, null)
            withContext(Dispatchers.Main) {
                listener.onSucceed(rsp.products?.values?.toList() ?: emptyList())
            }
        } catch (e: Throwable) {
            // Any failure, network or parsing, goes to onFailed on the main thread before it is
            // reported.
            withContext(Dispatchers.Main) {
                listener.onFailed(e)
            }
            ReportEvents.reportGetProducts(ids, null, e)
            e.printStackTrace()
        }
    }

    internal fun logError(message: String, error: Throwable? = null) {
        log.error(message, error)
    }

    /**
     * Suspends until initJob has finished, then runs the purchase flow through PurchaseAfterInit
     * with the same arguments.
     */
    private suspend fun purchaseProductInternal(
        context: Context,
        orderId: String,
        productId: String,
        gameAccountUid: String,
        params: String,
        listener: PublicPurchaseListener
    ) {
        runAfterInit {
            PurchaseAfterInit(listener, orderId, productId, gameAccountUid, context, params).invoke()
        }
    }

    /**
     * Picks the payment channel for this purchase, then hands over to createOrderAndPay. Purchases
     * still waiting for confirmation are confirmed first.
     */
    internal suspend fun purchaseProductAfterInitSuccess(
        listener: PublicPurchaseListener,
        orderId: String,
        productId: String,
        gameAccountUid: String?,
        context: Context,
        params: String?
    ) {
        // require throws IllegalArgumentException when the database was never built. That ends the
        // purchase coroutine, and purchaseProduct's invokeOnCompletion turns it into onFailed.
        val db = PurchaseRepository.database
        require(db != null)
        // 先确认本地未确认的订单
        val needConfirmPurchases = db.purchaseDao().listPurchasesNeedConfirm().map { it.toPurchase() }
        if (needConfirmPurchases.isNotEmpty()) {
            for (purchase in needConfirmPurchases) {
                confirm(purchase, RetryStatus.Retry)
            }
        }
        log.info("purchaseProductInternalAfterInitSuccess, orderId:$orderId, productId$productId")
        // Store channels keep the selection already held by channelHolder, and no chooser is
        // shown.
        if (channelHolder.isStoreChannel) {
            createOrderAndPay(listener, orderId, productId, gameAccountUid, context, params)
            return
        }
        // With exactly one channel there is nothing to choose, so that channel is selected
        // directly.
        if (channelHolder.payChannelInfos.size == 1) {
            channelHolder.selectChannel(0)
            createOrderAndPay(listener, orderId, productId, gameAccountUid, context, params)
            return
        }
        // The product is looked up in the cache for the selected channel, or under id 0 without
        // one. A miss skips the chooser and uses the first channel.
        val product = productHolder.getProduct(productId, channelHolder.currentChannelInfo?.id ?: 0L)
        if (product == null) {
            log.info("fetch result have no product: $productId")
            channelHolder.selectChannel(0)
            createOrderAndPay(listener, orderId, productId, gameAccountUid, context, params)
            return
        }
        // Suspends until the chooser reports an index. An index of -1 means no channel was picked,
        // and the purchase fails with NoAvailablePaymentChannelException.
        val index = showWebPayExactChannelDialog(context, product)
        log.info("select $index by Web channel, select dialog.")
        if (index != -1) {
            channelHolder.selectChannel(index)
            createOrderAndPay(listener, orderId, productId, gameAccountUid, context, params)
            return
        }
        logError("No Available Payment Channel")
        withContext(Dispatchers.Main) {
            listener.onFailed(NoAvailablePaymentChannelException)
        }
    }

    /**
     * Duplicate order ids are removed through a set and sent in its string form. For example, [a,
     * a, b] is sent as "[a, b]".
     */
    internal fun reportSuccess(orderId: String, productId: String, orderIds: List<String>) {
        ReportEvents.reportPurchaseResult(
            orderId,
            productId,
            channelHolder.getCurrentChannelId(),
            null,
            orderIds.toSet().toString()
        )
    }

    /**
     * An Activity can show the dialog itself. Any other context starts
     * RustoreNotInstallAlertDialogActivity in a new task instead.
     */
    internal fun showRuStoreNotInstalledDialog(context: Context) {
        if (context is Activity) {
            showRustoreNotInstallDialog(context)
        } else {
            val intent = Intent(context, RustoreNotInstallAlertDialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Sends the product and the channel list to the chooser as JSON, and suspends until
     * ChannelSelectCallback passes back an index.
     */
    private suspend fun showWebPayExactChannelDialog(context: Context, product: Product): Int {
        val payChannelInfos = channelHolder.payChannelInfos
        return suspendCancellableCoroutine { cont ->
            val callBack: (Int) -> Unit = { index -> cont.resume(index) }
            val intent = Intent(context, ChannelSelectActivity::class.java)
            intent.putExtra("key_product", JsonUtils.json.encodeToString(product))
            intent.putExtra("key_channels", JsonUtils.json.encodeToString(payChannelInfos))
            // The callback is set before startActivity, so the screen finds it when it is created.
            // The position is an index into the same list that was sent to the activity.
            ChannelSelectActivity.onChannelSelected = ChannelSelectCallback(payChannelInfos, callBack)
            // Cleared before the chooser starts, so a close request left from an earlier chooser
            // does not affect this one.
            ChannelSelectActivity.closeRequested = false
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Queries all the given order ids in one request and indexes the reply by order id. If an id
     * appears twice in the reply, the later entry wins.
     */
    internal suspend fun batchQueryOrderInfo(list: List<String>): Map<String, OrderInfo> {
        val rsp = service.queryOrder(
            QueryOrderReq(
                list,
                getAppId(),
                ClientUtils.readChannel(),
                System.currentTimeMillis(),
                deviceInfo ?: DeviceInfo.EMPTY
            )
        )
        val map = HashMap<String, OrderInfo>()
        for (info in rsp.info) {
            map[info.orderId] = info
        }
        return map
    }

    internal suspend fun queryOrderInfo(orderId: String): OrderInfo {
        // Throws OrderNotFoundException when the reply has no entry for this id.
        return batchQueryOrderInfo(listOf(orderId))[orderId] ?: throw OrderNotFoundException(orderId)
    }

    /**
     * Reports with the channel id current at the time of the call, which may differ from the
     * channel that handled the order.
     */
    fun reportPurchaseFailed(orderId: String, productId: String, error: Throwable) {
        ReportEvents.reportPurchaseResult(orderId, productId, channelHolder.getCurrentChannelId(), error)
    }

    /**
     * Creates the server order, runs the channel's pay, stores the purchase, then either submits
     * it for verify or confirms it and polls the order status.
     */
    private suspend fun createOrderAndPay(
        listener: PublicPurchaseListener,
        orderId: String,
        productId: String,
        gameAccountUid: String?,
        context: Context,
        params: String?
    ) {
        // A purchase only reaches this point with a selection. If there is none, the purchase
        // fails without creating an order.
        val channelId = channelHolder.currentChannelInfo?.id
        if (channelId == null) {
            logError("No Available Payment Channel")
            withContext(Dispatchers.Main) {
                listener.onFailed(NoAvailablePaymentChannelException)
            }
            return
        }
        val channel = channelHolder.getChannel(channelId)
        log.info("Payment channel is $channelId")
        if (channel == null) {
            log.warn("Payment channel not found, channelId=${channelHolder.currentChannelInfo?.id}")
            withContext(Dispatchers.Main) {
                listener.onFailed(PayChannelsNotFoundException(channelId))
            }
            return
        }
        // Fields not filled here are sent as empty strings. A missing account becomes "" and
        // missing params become "".
        val rsp: CreateOrderRsp
        try {
            val req = CreateOrderReq(
                getAppId(),
                System.currentTimeMillis(),
                gameAccountUid ?: "",
                "",
                orderId,
                "",
                productId,
                "",
                "",
                deviceInfo ?: DeviceInfo.EMPTY,
                channelId,
                params ?: "",
                ClientUtils.readChannel()
            )
            rsp = service.createOrder(req)
        } catch (e: Throwable) {
            logError("Create order failed. orderId=$orderId, prodId=$productId, channelId=$channelId", e)
            var error: Throwable = OrderCreateFailedException(orderId, e)
            // Two server codes map to specific errors: 20001 becomes OrderAlreadyExistException
            // and 20002 becomes ProductNotFoundException. Every other failure stays
            // OrderCreateFailedException, which wraps the cause.
            if (e is ASDKNetworkException) {
                if (e.retCode == 20001) {
                    error = OrderAlreadyExistException(orderId)
                } else if (e.retCode == 20002) {
                    error = ProductNotFoundException(productId)
                }
            }
            withContext(Dispatchers.Main) {
                listener.onFailed(error)
            }
            // The report carries the raw cause, while the listener gets the mapped error.
            ReportEvents.reportCreateOrder(orderId, productId, channelHolder.getCurrentChannelId(), e)
            return
        }
        ReportEvents.reportCreateOrder(orderId, productId, channelHolder.getCurrentChannelId(), null)
        log.info("Create order succeed:$rsp")
        // The pay URL and the server product id come from the create-order reply, and a missing
        // product id becomes "".
        val payment = Payment(channelId, orderId, productId, rsp.prodId ?: "", gameAccountUid ?: "", "", rsp.payUrl, null)
        log.info("Start pay, payment=$payment")
        val purchase: Purchase?
        try {
            // Suspends until the channel answers. onSuccess resumes with the purchase, and
            // onFailed rethrows its error into the catch below.
            purchase = suspendCancellableCoroutine { cont ->
                setStartingPay(false)
                log.info("---start---pay-----已经选择，开始跳转支付---" + isStartingPay())
                channel.pay(context, payment, object : PaymentCallback {
                    override fun onSuccess(purchase: Purchase) {
                        cont.resume(purchase)
                    }

                    override fun onFailed(throwable: Throwable) {
                        cont.resumeWithException(throwable)
                    }
                })
            }
        } catch (e: Throwable) {
            // A channel pay failure is reported and then passed to the listener through the main
            // handler. No purchase is stored in this case.
            log.warn("channel $channelId pay error:${e.javaClass.name}, msg: ${e.message}.")
            ReportEvents.reportPaymentResult(orderId, productId, channelHolder.getCurrentChannelId(), e)
            HandlerManager.getMainHandler().post { listener.onFailed(e) }
            return
        }
        if (purchase == null) {
            return
        }
        // A verifyStatus of 1 means the channel's purchases are not submitted from the client. Any
        // other value, including a missing channel info, sends them through submitPurchase.
        val verifyOnServer = channelHolder.currentChannelInfo?.verifyStatus == 1
        val needVerify = !verifyOnServer
        try {
            // Stored before any verify or confirm step. A purchase saved as NeedSubmitVerify is
            // picked up again by resubmitNeedVerifyPurchases after the next successful init.
            PurchaseRepository.savePurchase(purchase, if (needVerify) PurchaseStatus.NeedSubmitVerify else PurchaseStatus.VerifySubmitted)
        } catch (e: Throwable) {
            ReportEvents.reportPurchaseResult(orderId, productId, channelId.toString(), e)
            withContext(Dispatchers.Main) {
                listener.onFailed(e)
            }
            return
        }
        log.info("start submit. $needVerify")
        if (needVerify) {
            submitPurchase(purchase, RetryStatus.Normal, listener, false)
            return
        }
        // Channels whose purchases are not submitted from the client are confirmed first, and then
        // the order status decides the listener outcome.
        confirm(purchase, RetryStatus.Normal)
        pollOrderStatus(purchase, RetryStatus.Normal, listener)
    }

    /**
     * Sends the channel token to the server for verify, retrying within the call, then confirms
     * with the channel. Depending on the type and remote config, it then reports success or polls
     * the order status.
     */
    internal suspend fun submitPurchase(
        purchase: Purchase,
        type: RetryStatus,
        listener: PublicPurchaseListener,
        once: Boolean
    ) {
        val orderId = purchase.orderId
        val productId = purchase.productId
        log.info(type.name + ", submit order token to verify. id=" + orderId)
        // once limits the call to a single attempt. Otherwise up to 3 attempts are made.
        val maxTimes = if (once) 1 else 3
        var verified = false
        var times = 0
        while (times < maxTimes) {
            try {
                service.verify(
                    VerifyReq(orderId, purchase.channelOrderId, purchase.token, purchase.channelExtraData ?: "")
                )
                ReportEvents.reportVerifyStart(
                    orderId, productId, type, channelHolder.getCurrentChannelId(), purchase.channelOrderId, null
                )
                verified = true
                // The purchase is marked submitted before it is confirmed. The confirm runs in its
                // own coroutine, so the listener result does not wait for the channel.
                PurchaseRepository.markVerifySubmitted(purchase)
                CoroutineScope(Dispatchers.IO).launch {
                    confirm(purchase, RetryStatus.Normal)
                }
                break
            } catch (e: Throwable) {
                logError(type.name + ", Order verify failed.", e)
                ReportEvents.reportVerifyStart(
                    orderId, productId, type, channelHolder.getCurrentChannelId(), purchase.channelOrderId, e
                )
                // A wait also follows the last failed attempt. With once set, a single failure
                // still waits 500 ms before the listener hears about it.
                val delayMs = retryDelays[times.coerceAtMost(retryDelays.lastIndex)]
                times++
                delay(delayMs.toLong())
            }
        }
        if (!verified) {
            log.info("order verify failed.")
            withContext(Dispatchers.Main) {
                listener.onFailed(IllegalStateException("order verify failed, orderId=$orderId"))
            }
            // Only the live flow schedules one delayed retry, 60 seconds later. That retry uses
            // type Retry, so it never schedules another.
            if (type == RetryStatus.Normal) {
                mainHandler.postDelayed(VerifyOutflowRetryTask(purchase), 60000L)
            }
            return
        }
        log.info("order verify succeed. start query payment status")
        // The status is polled after verify only when remote config sets queryOrderStatus to "1".
        // It first waits the first poll interval, 1000 ms with the defaults, and then polls with
        // the same interval list from the start.
        if (type == RetryStatus.Normal && RainbowConfigUtils["queryOrderStatus"] == "1") {
            delay(queryIntervalsArr.first().toLong())
            pollOrderStatus(purchase, RetryStatus.Normal, listener)
            return
        }
        // Without polling, a verify the server accepted counts as a successful purchase.
        withContext(Dispatchers.Main) {
            listener.onSucceed(purchase.orderId)
        }
    }

    /**
     * Queries the order until the server reports PaySuccess or PayFailed, or until maxQueryTimes
     * queries are used up. The wait after query n is queryIntervalsArr[n], capped at the last
     * entry.
     */
    private suspend fun pollOrderStatus(purchase: Purchase, type: RetryStatus, listener: PublicPurchaseListener) {
        val orderId = purchase.orderId
        val productId = purchase.productId
        var finished = false
        var times = 0
        while (times < maxQueryTimes) {
            log.debug("====pollOrderStatus=====:$orderId")
            // Only ASDKNetworkException is retried. OrderNotFoundException and any other error
            // leave this method and go to the caller's coroutine.
            val info = try {
                queryOrderInfo(orderId)
            } catch (e: ASDKNetworkException) {
                logError("order status query failed.", e)
                ReportEvents.reportVerifyResult(orderId, productId, type, channelHolder.getCurrentChannelId(), null, e)
                // A failed query also uses up one of the maxQueryTimes attempts.
                val interval = queryIntervalsArr[times.coerceAtMost(queryIntervalsArr.lastIndex)]
                times++
                delay(interval.toLong())
                continue
            }
            val interval = queryIntervalsArr[times.coerceAtMost(queryIntervalsArr.lastIndex)]
            val message = "query succeed, order.status=${info.status}"
            if (config?.isDebug == true) {
                log.debug(message)
            }
            // Every query result is reported. Any status other than PaySuccess or PayFailed counts
            // as still paying and uses up one attempt.
            ReportEvents.reportVerifyResult(orderId, productId, type, channelHolder.getCurrentChannelId(), info.status, null)
            // 状态4为支付成功，3为支付失败，其余继续轮询
            if (info.status != OrderStatus.PaySuccess && info.status != OrderStatus.PayFailed) {
                log.info("paying, retry query after " + interval + "ms")
                times++
                delay(interval.toLong())
                continue
            }
            if (info.status == OrderStatus.PaySuccess) {
                withContext(Dispatchers.Main) {
                    listener.onSucceed(purchase.orderId)
                }
            } else {
                withContext(Dispatchers.Main) {
                    listener.onFailed(IllegalStateException("order pay failed, orderId=$orderId"))
                }
            }
            finished = true
            break
        }
        if (finished) {
            return
        }
        // Reached only when every attempt ended without a final status. The listener then fails
        // with a timeout error.
        log.info("query order status timeout")
        withContext(Dispatchers.Main) {
            listener.onFailed(IllegalStateException("query order status timeout, orderId=$orderId"))
        }
    }

    /**
     * Without initJob, block runs at once in the caller's context. Otherwise block runs on IO
     * after the job completes, whether it finished, failed or was cancelled, and its result or
     * exception is handed back to the caller.
     */
    internal suspend fun <T> runAfterInit(block: suspend () -> T): T {
        val job = initJob ?: return block()
        // 等待初始化任务结束后再执行
        return suspendCancellableCoroutine { cont ->
            job.invokeOnCompletion {
                CoroutineScope(Dispatchers.IO).launch {
                    cont.resumeWith(runCatching { block() })
                }
            }
        }
    }

    /**
     * Suspends until the purchase's channel finishes confirming, and ConfirmPurchaseListener
     * receives the continuation to resume. An unknown channel id is reported and resumes at once
     * without confirming.
     */
    internal suspend fun confirm(purchase: Purchase, type: RetryStatus) {
        suspendCancellableCoroutine<Unit> { cont ->
            log.info(type.name + " confirm purchase: " + purchase.orderId)
            ReportEvents.reportStartConfirmPurchase(purchase.orderId, purchase.channelId.toString(), null)
            val channel = channelHolder.getChannel(purchase.channelId)
            if (channel == null) {
                ReportEvents.reportConfirmPurchase(purchase, type, PayChannelsNotFoundException(purchase.channelId))
                cont.resume(Unit)
                log.error(type.name + " channel not found: " + purchase.channelId)
            } else {
                channel.confirmPurchase(purchase, ConfirmPurchaseListener(purchase, type, cont))
            }
        }
    }

    /**
     * Runnable posted by submitPurchase 60 seconds after a failed verify in the live flow. It
     * makes one Retry attempt, which cannot schedule another task.
     */
    class VerifyOutflowRetryTask(val purchase: Purchase) : Runnable {
        /**
         * Counts failures of this task for the log only. Since the task runs a single attempt and
         * is never posted again, the count is at most 1.
         */
        var retryCount = 0

        override fun run() {
            // A new IO coroutine is used because the handler runs the task on the main thread and
            // submitPurchase suspends.
            CoroutineScope(Dispatchers.IO).launch {
                log.info("VerifyOutflowRetryTask run")
                submitPurchase(purchase, RetryStatus.Retry, object : PublicPurchaseListener {
                    override fun onFailed(error: Throwable) {
                        retryCount++
                        log.warn("VerifyOutflowRetryTask failed, times: $retryCount", error)
                    }

                    override fun onSucceed(orderId: String) {
                        log.info("VerifyOutflowRetryTask succeed, orderId: $orderId")
                    }
                }, true)
            }
        }
    }
}
