/*
 * Passes each incoming report event on to BeaconReporter as an immediate BeaconEvent with an added
 * sequence value, and offers a sampling check that buckets a device key by its CRC32 hash.
 */
package com.renrinex.android.asdk.core.report.datong;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.qqlive.module.videoreport.common.ReportEvent;
import com.tencent.qqlive.module.videoreport.common.u3007O8;
import com.renrinex.android.asdk.core.log.LogUtil;
import com.renrinex.android.asdk.core.report.beacon.BeaconEvent;
import com.renrinex.android.asdk.core.report.beacon.BeaconReporter;
import com.renrinex.android.asdk.core.report.beacon.QimeiManager;
import com.renrinex.android.asdk.core.utils.AppSignatureUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;

public final class DatongEventReporter implements u3007O8 {

  public Random random = new Random();

  /**
   * Sampled when CRC32(key) % reportPercentage < logPercentage; e.g. a CRC of 1234 with
   * reportPercentage 100 gives bucket 34, sampled for logPercentage 35 or more; a reportPercentage
   * of zero throws ArithmeticException.
   */
  public static boolean isSampled(long logPercentage, long reportPercentage)
  {
    // 采样标识依次取 qimei36、qimei,都为空时使用随机UUID
    String targetKey = QimeiManager.getInstance().getQimei36Cache();
    if (TextUtils.isEmpty(targetKey)) {
      targetKey = QimeiManager.getInstance().getQimeiCache();
    }
    if (TextUtils.isEmpty(targetKey)){
      PackageInfo packageInfo = AppSignatureUtils.packageInfo;
      // A random UUID makes the result change from call to call instead of staying fixed for the
      // device.
      targetKey = UUID.randomUUID().toString();
    }
    if (TextUtils.isEmpty(targetKey)){
      LogUtil.logWarn("DTReportLog", "real targetKey is empty ");
      return false;
    }
    CRC32 crc32 = new CRC32();
    crc32.update(targetKey.getBytes());
    LogUtil.logDebug("DTReportLog", "real reportPercentage: " + (crc32.getValue() % reportPercentage)
            + ", logPercentage:" + logPercentage);
    // getValue is an unsigned 32-bit value, so the remainder is never negative.
    if (crc32.getValue() % reportPercentage < logPercentage){
      return true;
    }else {
      return false;
    }

  }


  @Override
  public void O8〇oO8〇88(ReportEvent event) {
    String key = event.getKey();
    BeaconEvent beaconEvent = new BeaconEvent(key);
    Map params = event.getParams();
    long now = System.currentTimeMillis();
    int pad = random.nextInt(10000);
    // Millis followed by a five-digit zero-padded random number below 10000, e.g. now 1000 and pad
    // 42 give "100000042".
    params.put("sequence",now + String.format(Locale.getDefault(), "%05d", pad));
    beaconEvent.immediate = true;
    Map<String, String> params2 = event.getParams();
    if (params2 != null) {
      beaconEvent.params.putAll(params2);
    }
    BeaconReporter.report(beaconEvent);
  }
}
