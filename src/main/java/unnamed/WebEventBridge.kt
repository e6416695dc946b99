package unnamed

import com.google.gson.GsonBuilder
import com.tencent.qqlive.module.jsapi.api.JsApi
import com.tencent.qqlive.module.jsapi.api.u3007Ooo
import com.renrinex.android.asdk.channel.web.jsbridge.GsonHolder
import com.renrinex.android.asdk.channel.web.jsbridge.JsResponse
import org.json.JSONObject

class WebEventBridge : JsApi() {
    companion object {
        @JvmField
        val payload = EventPayload()
        @JvmField
        val extraHeaders = HashMap<String, String>()
        @JvmField
        val payInfo = JSONObject()
    }

    class EventPayload {

    }

    val domains = ArrayList<String>()

    init {
        // Initializers run in declaration order, so this must stay below the domains property or
        // it would add to a null list.
        addDomains()
    }

    fun sendEvent(eventName: String) {
        val res = JsResponse<Any?>(null)

        // Serialization failures fall back to an empty payload
        val jsonStr = try {
            try {
                if (GsonHolder.gson == null) {
                    // Built once and shared through GsonHolder; only fields marked @Expose are
                    // serialized.
                    GsonHolder.gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // A failed build leaves the holder null, so toJson below throws and the outer
                // catch sends an empty string.
                GsonHolder.gson = null
            }

            GsonHolder.gson!!.toJson(res)
        } catch (e: Exception) {
            ""
        }

        val message = u3007Ooo(eventName, jsonStr)

        webViewRef?.get()?.evaluateJs(message.toString())
    }

    /**
     * Page call: the pay data WebChannel keeps in payInfo for the pay page (pay_url, ids,
     * language, country, customData, price, unit), as a JSON text.
     */
    fun getPayInfo(): String = payInfo.toString()

    /**
     * Page call: the extra request headers the pay page's next http(s) navigation is reloaded with
     * (extraHeaders). They replace the ones set before.
     */
    fun setHeaders(headers: JSONObject) {
        extraHeaders.clear()
        for (name in headers.keys()) {
            extraHeaders[name] = headers.optString(name)
        }
    }

    fun addDomains() {
        domains.add("games-portal.example")
        domains.add("apkpure.com")
    }
}
