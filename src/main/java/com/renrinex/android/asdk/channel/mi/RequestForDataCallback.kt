/*
 * Receives the product list that MiGlobalPayChannel.init requests from ASDKManager and passes the
 * product ids to the channel's sku details query. A failure is only logged, so no query runs and
 * skuDetailsMap keeps its current entries.
 */
package com.renrinex.android.asdk.channel.mi

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product
import java.util.ArrayList

class RequestForDataCallback(val channel: MiGlobalPayChannel):
        ValueGetListener<List<Product>> {
    /**
     * Ids keep the product order, and an empty product list still sends an empty query.
     */
    override fun onSucceed(values: List<Product>) {
        MiGlobalPayChannel.logger.debug("requestForData,good done,size:" + values.size)
        val goodsIdList = ArrayList<String?>()
        for (product in values) {
            goodsIdList.add(product.id)

            MiGlobalPayChannel.logger.debug("requestForData,good:" + product.id)
        }
        channel.querySkuDetails(goodsIdList)
    }

    override fun onFailed(throwable: Throwable) {
        MiGlobalPayChannel.logger.debug("requestForData,error:" + throwable.message)
    }

}
