/*
 * Gathers snapshots of SDK state as string maps, but only in debug mode: request headers and
 * params, report parameters, merged configuration sources, and local purchases grouped by status.
 * Every collector checks DebugUtils.isEnabled() first and returns an empty map otherwise. Purchase
 * collection reads two lists from PurchaseRepository and reads submitted verifications straight
 * from the database DAO. Each entry is labelled through addPurchasesToMap.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.database.SDKDatabase
import com.renrinex.android.asdk.core.database.model.PurchaseStatus
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.datong.DtReportApi
import com.renrinex.android.asdk.core.utils.DebugUtils
import kotlin.jvm.JvmStatic

/**
 * SDK 诊断信息收集器
 *
 * 收集 SDK 内部状态用于调试诊断，包括：
 * - 网络请求头
 * - 上报公共参数
 * - Rainbow / SharedPreferences 配置缓存
 * - 本地购买记录状态
 *
 * 仅在 DEBUG 模式下启用收集，非调试模式直接返回空集合。
 */
object DiagnosticsCollector : ASDKPublic {
    /**
     * 将购买记录列表添加到目标 Map 中（用于格式化输出）
     *
     * key 格式为 "orderId\n【标签】"，value 为 Purchase.toString()。
     * 仅在 DEBUG 模式下执行。
     *
     * @param purchases 购买记录列表
     * @param targetMap 目标 Map（会被修改）
     * @param desc 记录描述标签
     */
    @JvmStatic
    fun addPurchasesToMap(
        purchases: List<Purchase>,
        targetMap: MutableMap<String, String>,
        desc: String
    ) {
        // When debug is off, the target map is left unchanged, so the caller keeps whatever it
        // already held.
        if (!DebugUtils.isEnabled()) {
            return
        }
        purchases.forEach {
            // The key joins orderId and label, e.g. order "A1" with label 未核验 gives "A1\n【未核验】".
            // The same order under two labels yields two entries, while a repeat under one label
            // overwrites the earlier one.
            targetMap[it.orderId + "\n【${desc}】"] = it.toString()
        }
    }

    /**
     * 收集 SDK 当前的网络请求头
     *
     * 包含 baidu 测试请求的 Header 以及 "hello-test" 对应的参数。
     * 非调试模式返回空 Map。
     */
    @JvmStatic
    fun collectHeaders():Map<String, String>{
        if (!DebugUtils.isEnabled()) {
            return mutableMapOf()
        }
        val map = mutableMapOf<String, String>()
        // The request is only built to read the headers NetManager attaches and is not executed in
        // this method.
        val request = NetManager.newRequestBuilder("https:/www.baidu.com").build()
        request.headers.forEach {
            map[it.first] = it.second
        }
        // Params for the fixed key are merged after the headers, so a param with the same name as
        // a header replaces it.
        map.putAll(NetManager.buildParams("hello-test"))

        return map
    }

    @JvmStatic
    fun collectReportMap():Map<String, String>{
        if (!DebugUtils.isEnabled()) {
            return mutableMapOf()
        }
        return DtReportApi.commonParams
    }


    /**
     * 收集 SDK 所有配置缓存
     *
     * 汇总来源包括：
     * - Rainbow 的两份配置缓存
     * - SharedPreferences（app_asdk_sp）
     * - SDK 当前运行配置快照
     *
     * 非调试模式返回空 Map。
     */
    @JvmStatic
    fun collectConfigs():Map<String, String>{
        if (!DebugUtils.isEnabled()) {
            return mutableMapOf()
        }
        val map = mutableMapOf<String, String>()
        val rainbowConfigs = HashMap<String, String>()
        // Later puts win on duplicate keys: configCache overrides spCache, app_asdk_sp entries
        // override both, and getNowConfigs overrides everything. For example, a key found in
        // spCache and in app_asdk_sp ends up with the app_asdk_sp value.
        rainbowConfigs.putAll(RainbowConfigUtils.spCache)
        rainbowConfigs.putAll(RainbowConfigUtils.configCache)
        map.putAll(rainbowConfigs)
        val all = ASDKManager.app.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE).all
        for ((key, value) in all) {
            // Values are stringified, so a null preference value becomes the text "null".
            map[key] = value.toString()
        }
        map.putAll(ASDKManager.getNowConfigs())
        return map
    }

    /**
     * 收集真实的本地购买状态记录
     *
     * 包括：
     * - 待确认收款的交易（已核验）
     * - 未核验的交易
     * - 已提交核验的交易
     *
     * 非调试模式返回空 Map。
     */
    @JvmStatic
    fun collectPurchaseStatus():Map<String, String>{
        if (!DebugUtils.isEnabled()) {
            return mutableMapOf()
        }
        /* 实际存在的交易状态记录 */
        val map = mutableMapOf<String, String>()
        /* 已经核验成功，但是没有确认收款的交易 */
        addPurchasesToMap(
            PurchaseRepository.listPurchasesNeedConfirm(),
            map,"核验成功，未确认收款"
        )
        /* 未核验 */
        addPurchasesToMap(
            PurchaseRepository.listPurchasesNeedSubmitVerify(),
            map,"未核验"
        )
        /* 已经提交核验的交易（状态 2） */
        val database: SDKDatabase? = PurchaseRepository.database
        // This throws IllegalArgumentException when the repository has no database, which discards
        // the two groups already gathered, because the submitted list is read directly from the
        // DAO.
        require(database != null)
        // Rows with status VerifySubmitted are converted with toPurchase so they share the key and
        // value format of the other groups.
        addPurchasesToMap(
            database.purchaseDao().listPurchasesWithStatus(PurchaseStatus.VerifySubmitted).map { it.toPurchase() },
            map,"已提交核验"
        )
        return map
    }
}
