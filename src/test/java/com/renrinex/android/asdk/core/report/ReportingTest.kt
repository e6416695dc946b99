/*
 * Runs the SDK's init under Robolectric against a local backend and checks which report events
 * arrive there, and with which params. Each test builds an AsdkTestEnv, adds a web channel, calls
 * init and then waits in awaitEvent. That helper decodes every report body the backend has
 * received and looks for a matching event; when none matches, it advances the main looper and
 * flushes the reporter before trying again. SDK state is shared across the process, so tests clear
 * caches such as QimeiManager.reportedSafeDeviceIds and RainbowConfigUtils.configCache before
 * init, and restore host lists and config in finally blocks. The device-facts test uses no backend
 * and reads values straight from NativeBridge after setting up shadowed system services.
 */
package com.renrinex.android.asdk.core.report

import android.Manifest
import android.content.ComponentName
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import com.dallevex.security.hydeviceid.NativeBridge
import com.dallevex.security.unifyid.DeviceInfo.ContextHolder
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.manager.HostManager
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.beacon.BeaconCodec
import com.renrinex.android.asdk.core.report.beacon.BeaconHttpAdapter
import com.renrinex.android.asdk.core.report.beacon.BeaconReporter
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.testing.AsdkTestEnv
import com.tencent.beacon.pack.RequestPackageV2
import com.tencent.beacon.pack.a_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.ServerSocket
import java.time.Duration

/** Events, remote config and device ids that ASDKManager.init drives, as the backend stand-in receives them. */
@RunWith(RobolectricTestRunner::class)
class ReportingTest {

    /**
     * Checks start-up reporting end to end, then changes the sdid the backend hands out and checks
     * that a second init in the same env picks up the new value.
     */
    @Test
    fun initReportsStartUpWithCommonParamsAndTheDeviceIdFromTheNativeModule() {
        AsdkTestEnv().use { env ->
            // A new process reports its sdid again.
            QimeiManager.reportedSafeDeviceIds.clear()
            env.addWebChannel()
            // Setting the user id before init lets each event filter below tell this test's
            // reports apart from reports that earlier tests queued.
            ASDKManager.setUserid("player-7")
            env.init()

            // Events an earlier test's process queued may arrive too: this one's carry its user id.
            val startUp = env.awaitEvent("start_up") { it["user_id"] == "player-7" }
            assertEquals("asdk", startUp["biz_id"])
            assertEquals(env.appId, startUp["app_id"])
            // qimei36 must equal the reporter's own value and also be non-empty, so an empty value
            // on both sides does not pass.
            assertEquals(BeaconReporter.getInstance().qimei36Version, startUp["qimei36"])
            assertTrue(startUp["qimei36"]!!.isNotEmpty())
            assertEquals(env.appId, env.awaitEvent("turn_foreground") { it["user_id"] == "player-7" }["app_id"])

            // The sdid the device-id service gave reaches the report host and the SDK's ids.
            val risk = env.awaitEvent("AccountRiskRequest") { it["sdid"] == env.backend.devices.values.firstOrNull() }
            // The same sdid must also come back from the native module and be held in
            // QimeiManager.riskSafeDeviceId.
            assertEquals(NativeBridge.getSDIDNative(), risk["sdid"])
            assertEquals(risk["sdid"], QimeiManager.riskSafeDeviceId)

            // The service gives the device a new sdid: at the next start the native module announces
            // it, and the SDK reports it and sends it with its events.
            env.backend.devices.replaceAll { _, _ -> "renewed-sdid" }
            // The second init runs in the same env, and the match on the new value skips the
            // earlier AccountRiskRequest that carried the old sdid.
            env.init()
            env.awaitEvent("AccountRiskRequest") { it["sdid"] == "renewed-sdid" }
            assertEquals("renewed-sdid", QimeiManager.riskSafeDeviceId)
            // A new user id produces a set_user_id event; its sdid param shows that the renewed
            // value is sent with ordinary events and not only with the risk request.
            ASDKManager.setUserid("player-7b")
            assertEquals("renewed-sdid", env.awaitEvent("set_user_id") { it["new_user_id"] == "player-7b" }["sdid"])
        }
    }

    /**
     * Only ContextHolder.appContext is set and no AsdkTestEnv is used; the values are read from
     * NativeBridge by numeric key after shadowed Wi-Fi, connectivity, telephony and telecom
     * services are configured.
     */
    @Test
    fun deviceFactsOfMobileDataWithTheWifiRadioOnAndOfAPhoneAccountWithoutAddress() {
        val app = RuntimeEnvironment.getApplication()
        ContextHolder.appContext = app
        // The Wi-Fi radio is on while the active network is mobile LTE, so the expected value must
        // follow the active network rather than the radio state.
        shadowOf(app.getSystemService(WifiManager::class.java)).setWifiState(WifiManager.WIFI_STATE_ENABLED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        shadowOf(app.getSystemService(TelephonyManager::class.java)).run { setSimOperator("46000"); setSimState(TelephonyManager.SIM_STATE_READY) }
        // A 4G network of the first operator group, not Wi-Fi (4).
        assertEquals(10L, NativeBridge.getDeviceInfoLong(7))

        // READ_PHONE_STATE is granted before the phone account is registered and read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The account is built with no address; the assertion looks only for its label in the JSON
        // text and uses the full text as the failure message.
        val handle = PhoneAccountHandle(ComponentName(app, "Sim"), "sim-1")
        val telecom = app.getSystemService(TelecomManager::class.java)
        telecom.registerPhoneAccount(PhoneAccount.builder(handle, "SIM 1").build())
        shadowOf(telecom).enablePhoneAccount(handle, true)
        assertTrue(NativeBridge.getDeviceInfo(300), NativeBridge.getDeviceInfo(300).contains("\"label\":\"SIM 1\""))
    }

    /**
     * After init, puts an unreachable host first in the report host list and checks two things: a
     * set_user_id event still reaches the backend, and a report_url_error naming that host is
     * reported.
     */
    @Test
    fun aFailingFirstReportHostFallsOverToTheNext() {
        AsdkTestEnv().use { env ->
            env.addWebChannel()
            env.init()
            // ServerSocket(0) takes a free port and use closes it at once, so the URL points to a
            // loopback port with nothing listening.
            val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
            // Index 0 makes it the first host tried; the list is the shared
            // HostManager.reportHostList, hence the remove in finally.
            HostManager.reportHostList.add(0, dead)
            try {
                ASDKManager.setUserid("player-8")
                env.awaitEvent("set_user_id") { it["new_user_id"] == "player-8" }
                env.awaitEvent("report_url_error") { it["host"] == dead }
            } finally {
                HostManager.reportHostList.remove(dead)
            }
        }
    }

    /**
     * The first env gets the config from the server; the second env gets none from the server and
     * must still end up with the same values from what the first run stored.
     */
    @Test
    fun remoteConfigSetsQueryPollingAndReportSamplingAndIsReadFromTheCacheAtTheNextStart() {
        try {
            AsdkTestEnv().use { env ->
                env.addWebChannel()
                env.backend.remoteConfig["queryOrderStatusMaxTimes"] = "3"
                // The expected result [100, 200] shows that spaces around entries are trimmed and
                // the non-numeric "x" is dropped.
                env.backend.remoteConfig["queryOrderStatusIntervals"] = "100, x,200"
                // Only key events go to the report host.
                env.backend.remoteConfig["logReportSampleBeacon"] = "0"
                // Clearing the in-memory cache makes this init take its values from the server's
                // response.
                RainbowConfigUtils.configCache.clear()
                env.init()
                awaitQueryPolling(3, listOf(100, 200))
                assertFalse(BeaconHttpAdapter.needReportBeacon)
            }
            // The next start: the server gives no config, so the values kept in preferences apply.
            AsdkTestEnv().use { env ->
                env.addWebChannel()
                // With the in-memory cache cleared again, only values kept from the first run can
                // bring back 3 and [100, 200].
                RainbowConfigUtils.configCache.clear()
                // Setting maxQueryTimes to 10 first makes sure a 3 seen later came from this init
                // and was not left over from the previous env.
                ASDKManager.maxQueryTimes = 10
                env.init()
                awaitQueryPolling(3, listOf(100, 200))
                assertFalse(BeaconHttpAdapter.needReportBeacon)
            }
        } finally {
            // refreshConfig runs after the cache is cleared, so the adapter's sampling flag is not
            // left as this test's config set it.
            RainbowConfigUtils.configCache.clear()
            BeaconHttpAdapter.refreshConfig()
        }
    }

    /**
     * Polls every 20 ms for up to 20 s until maxQueryTimes equals times, then asserts both it and
     * the private queryIntervalsArr; on timeout the first assertEquals fails and shows the last
     * seen count.
     */
    private fun awaitQueryPolling(times: Int, intervals: List<Int>) {
        // The array is read through reflection, so renaming the field breaks this with
        // NoSuchFieldException.
        val field = ASDKManager::class.java.getDeclaredField("queryIntervalsArr").apply { isAccessible = true }
        val end = System.currentTimeMillis() + 20_000
        while (ASDKManager.maxQueryTimes != times && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertEquals(times, ASDKManager.maxQueryTimes)
        @Suppress("UNCHECKED_CAST")
        assertEquals(intervals, (field.get(ASDKManager) as Array<Int>).toList())
    }

    /** The params of the first report of [code] matching [match] the backend received, decoded with the SDK's codec. */
    private fun AsdkTestEnv.awaitEvent(code: String, match: (Map<String, String>) -> Boolean = { true }): Map<String, String> {
        // The deadline is set once; each pass decodes all bodies received so far, so an event that
        // arrived in any earlier body is still found.
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // Each body is decompressed by BeaconCodec and read into a RequestPackageV2; events
            // are searched in arrival order and the first match's params are returned.
            backend.reports.flatMap { body ->
                RequestPackageV2().apply { readFrom(a_2(BeaconCodec.decompress(body))) }.events
            }.firstOrNull { it.eventCode == code && match(it.params) }?.let { return it.params }
            // Once the deadline has passed with nothing matched, check throws
            // IllegalStateException with "no <code> report".
            check(System.currentTimeMillis() < end) { "no $code report" }
            // Lets an upload retry that an earlier test's closed backend caused come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
            // flush pushes out events the reporter still holds, so they can reach the backend
            // before the next pass.
            BeaconReporter.getInstance().flush()
            Thread.sleep(20)
        }
    }
}
