/*
 * Builds one named custom event for each SDK step (init, channel setup, product and channel
 * queries, order creation, payment, verification, confirmation and recovery) and posts it through
 * DtReportApi.postCustomEvent. Most builders start from putErrorInfo, so those events carry
 * return_code, error_msg and error_stack, and then add order, product and channel fields. The init
 * block runs on first access to the object. It registers foreground and background listeners that
 * call back into sendTurnForegroundEvent and sendTurnBackgroundEvent, and it starts an IO
 * coroutine that posts a heartbeat every 60 seconds.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.report.datong.DtReportApi
import com.renrinex.android.asdk.core.utils.RetryStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 上报事件
 */
internal object ReportEvents  {


    /**
     * 上报SDK初始化结果
     */
    fun reportAsdkInit(throwable: Throwable?) {
        // The init result carries only the error fields, so a null throwable gives return_code 0
        // and an empty message and stack.
        DtReportApi.postCustomEvent(
            "asdk_init_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable))
    }

    /**
     * 发起确认购买
     */
    fun reportStartConfirmPurchase(orderId: String, payChannelId: String, throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "start_confirm_purchase",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("order_id", orderId)
                put("pay_channel_id", payChannelId)
            })
    }

    /**
     * 创建单获取结果
     */
    fun reportCreateOrder(orderId: String, productId: String, payChannelId: String,throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "create_order_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("order_id", orderId)
                put("product_id", productId)
                put("pay_channel_id", payChannelId)
            }
            )
    }

    /**
     * 用户在商店交易确认弹窗进行交互
     * @param isConfirmed 是否选择坚持, false 取消确认
     */
    fun reportStoreLaunchDialogClick(isConfirmed: Boolean) {
        // click_type is 0 when the user confirms and 1 when the user cancels, and the target
        // package name is fixed.
        DtReportApi.postCustomEvent(
            "store_launch_dialog_click",
            mutableMapOf<String, Any>(
                "target_package_name" to "ru.vk.store",
                "click_type" to (if(isConfirmed) 0 else 1)
            ))
    }

    /**
     * 上报Product获取接口
     */
    fun reportGetProducts(productIds: List<String>, rsp: GetProductRsp?, throwable: Throwable?) {
        val map = mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
            // The id list is stored as its toString text, for example [a, b], not as a list.
            put("request_list", "${productIds}")
        }

        // The size and ids are added only for a non-empty products result; a null rsp, null
        // products or empty products leave just the error fields and request_list.
        if (!rsp?.products.isNullOrEmpty()) {
            // The non-null assertions rely on the check above, and the values of products supply
            // the ids listed in result_products_list.
            map["result_size"] = rsp!!.products!!.size
            map["result_products_list"] = "${rsp.products.values.map { it.id }}"
        }

        DtReportApi.postCustomEvent(
            "get_products",
            map)
    }

    /**
     * 渠道初始化
     */
    fun reportChannelInit(className: String, payChannelId: String, throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "channel_init_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("pay_channel_class_name", className)
                put("pay_channel_id", payChannelId)
            })
    }

    /**
     * 初始化上下文
     */
    fun reportInitContext(throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "init_context_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable)
            )
    }

    /**
     * 上报购买结果
     */
    fun reportPurchaseResult(orderId: String, productId: String, payChannelId: String, throwable: Throwable? = null, unconfirmedOrders: String = "") {
        // throwable defaults to null, so a call that leaves it out reports return_code 0;
        // unconfirmedOrders defaults to an empty string.
        DtReportApi.postCustomEvent(
            "purchase_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("order_id", orderId)
                put("product_id", productId)
                put("pay_channel_id", payChannelId)
                put("unconfirmed_order_list", unconfirmedOrders)
            })
    }

    /**
     * 支付结果
     */
    fun reportPaymentResult(orderId: String, productId: String, payChannelId: String, throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "payment_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("order_id", orderId)
                put("product_id", productId)
                put("pay_channel_id", payChannelId)
            }
        )
    }

    /**
     * 上报校验开始
     */
    fun reportVerifyStart(orderId: String, productId: String, source: RetryStatus, payChannelId: String, channelOrderId: String, throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "verify_start_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("order_id", orderId)
                put("product_id", productId)
                // source is sent as the name of the RetryStatus enum constant.
                put("source", source.name)
                put("pay_channel_id", payChannelId)
                put("channel_order_Id", channelOrderId)
            }
        )
    }

    /**
     * 上报校验结果
     */
    fun reportVerifyResult(orderId: String, productId: String, source: RetryStatus, payChannelId: String, orderState: Int?,throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "verify_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("order_id", orderId)
                put("product_id", productId)
                put("source", source.name)
                put("pay_channel_id", payChannelId)
                // A null orderState is sent as an empty string, because the map accepts only
                // non-null values.
                put("pay_status", orderState ?: "")
            }
        )
    }


    /**
     * 定单恢复
     */
    fun reportOrderRecover(orderId: String, status: Int, returnCode: String = "", errMsg: String = "") {
        // Does not use putErrorInfo: return_code and error_msg come straight from the caller and
        // default to empty, and no error_stack is sent.
        DtReportApi.postCustomEvent(
            "order_recover",
            mutableMapOf<String, Any>(
                "order_id" to orderId,
                "return_code" to returnCode,
                "recovered_status" to status)
                .apply {
                    put("error_msg", errMsg)
                })
    }

    fun reportGetPayChannelList(rsp: GetPayListRsp?, throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "get_pay_channel_list",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                // channels_size falls back to 0 when rsp or its channel list is null, and it is
                // sent even when rsp is null.
                put("channels_size", rsp?.channels?.size ?: 0)
                // The two list fields are added only for a non-null rsp; a null or empty channel
                // list gives empty strings, and otherwise each field is the toString of the class
                // names or ids.
                rsp?.also {
                    // 返回列表中支持的渠道类名称
                    put("pay_channel_class_name_list",
                        when {
                            rsp.channels.isNullOrEmpty() -> ""
                            else -> rsp.channels.map { it.className }.toString()
                        })

                    put("pay_channel_channel_id_list",
                        when {
                            rsp.channels.isNullOrEmpty() -> ""
                            else -> rsp.channels.map { it.id }.toString()
                        })
                }
            })
    }

    /**
     * The return_code and cost_time are supplied by the caller instead of being derived through
     * putErrorInfo.
     */
    fun reportChannelPayPageLaunch(channelId: Long, returnCode: String, costTime: Long) {
        DtReportApi.postCustomEvent(
            "channel_pay_page_launch_result",
            mutableMapOf<String, Any>(
                "return_code" to returnCode,
                "pay_channel_id" to channelId,
                "cost_time" to costTime
            )
        )
    }

    /**
     * The order, product and channel fields all come from the Purchase itself.
     */
    fun reportConfirmPurchase(purchase: Purchase, source: RetryStatus, throwable: Throwable?) {
        DtReportApi.postCustomEvent(
            "sdk_confirm_purchase_result",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("order_id", purchase.orderId)
                put("source", source.name)
                put("product_id", purchase.productId)
                put("pay_channel_id", purchase.channelId)
            })
    }

    /**
     * Holds the epoch seconds captured at object initialization. It is declared above init, so it
     * is set before the heartbeat loop first reads it.
     */
    private val startTime = System.currentTimeMillis() / 1000
    fun sendHeartbeat() {
        // duration is the whole seconds elapsed since startTime; for example, a start at 1000 s
        // and a send at 1120 s gives 120.
        DtReportApi.postCustomEvent(
            eventName = "heartbeat",
            attr = mutableMapOf<String, Any>(
                "duration" to
                    (System.currentTimeMillis() / 1000 - startTime))
        )
    }

    fun sendTurnForegroundEvent() {
        DtReportApi.postCustomEvent(
            eventName = "turn_foreground",
            attr = mutableMapOf()
        )
    }

    fun sendTurnBackgroundEvent() {
        DtReportApi.postCustomEvent(
            eventName = "turn_background",
            attr = mutableMapOf()
        )
    }

    /**
     * 构造
     * 1. 添加前后台切换监听
     * 2. 启动心跳循环
     */
    init {
        // 添加前后台事件上报
        ASDKAppLifecycleManager.addListener(TurnForegroundListener())
        // The background listener is registered through addIsBackgroundListen and the foreground
        // listener through addListener, and each one posts its own event.
        ASDKAppLifecycleManager.addIsBackgroundListen(TurnBackgroundListener())

        // 启动心跳, 每60秒上报一次
        CoroutineScope(Dispatchers.IO).launch {
            // The loop has no exit, so the first heartbeat goes out immediately and each later one
            // follows a 60-second suspending delay.
            while (true) {
                sendHeartbeat()
                delay(60 * 1000L)
            }
        }
    }
}
