/*
 * Reacts to risk device id events: when the received id differs from QimeiManager's stored one,
 * stores it, logs both ids, refreshes device info and device parameters, then reports the new id.
 */
package com.renrinex.android.asdk.core.report.beacon;

import com.dallevex.events.EventListener;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.log.LogUtil;
import com.renrinex.android.asdk.core.report.datong.DtReportApi;

/**
 * 监听风险设备id的变化
 * 变化时更新 {@link QimeiManager#riskSafeDeviceId} 并刷新设备信息
 */
public final class RiskDeviceUpdater implements EventListener {


	/**
	 * 执行监听
	 * @param riskDeviceId 新的风险设备id
	 */
	@Override
	public void onEvent( String riskDeviceId ) {
		// equals is called on the stored id, so it must be non-null; a null argument counts as a
		// change.
		if ( !QimeiManager.riskSafeDeviceId.equals(riskDeviceId) ) {
			//不一致则进行更新
			QimeiManager.riskSafeDeviceId = riskDeviceId;
			LogUtil.logDebug("QimeiManagerLog", "------------updateRiskDevice-----------------:" + QimeiManager.originDeviceId
					+ ", " + QimeiManager.riskSafeDeviceId);
			//刷新设备信息
			ASDKManager.refreshDeviceInfo();
			DtReportApi.INSTANCE.updateDeviceParams();
			QimeiManager.reportRiskSafeDeviceId();
		}
	}
}
