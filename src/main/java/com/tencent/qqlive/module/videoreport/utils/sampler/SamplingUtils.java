/*
 * Decides at random whether one event is sampled, given a SamplingRate. A null rate always
 * samples. A rate below 1/10000 never samples, and a rate at or above 1 always samples. Any other
 * rate draws a uniform integer in [0, denominator) and counts a hit when that draw is below the
 * numerator. Debug-mode logging reports each early decision and each hit.
 */
package com.tencent.qqlive.module.videoreport.utils.sampler;

import android.os.Build;

import com.tencent.qqlive.module.videoreport.VideoReportLog;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class SamplingUtils {

    /**
     * Used only below API 21, and created the first time such a device needs it.
     */
    public static Random random;

	public static boolean shouldSample(SamplingRate samplingRate) {
		if (samplingRate == null) {
            // 随机采样率为null就全采样
			return true;
		} else {
			int factor = samplingRate.numerator;
            int base = samplingRate.denominator;
            // With the fixed 10000 denominator, factor*10000 < 10000 holds only when factor < 1,
            // so a numerator of 0 or less is rejected here.
            if (factor * 10000 < base) {
                if (VideoReportInner.getInstance().isDebugMode()) {
                    VideoReportLog.debug("SamplingUtils", "sampleRate (" + factor + "/" + base + ") < 0.0001, skip sample directly!");
                }
                // 采样率太小，表示不要采样了
                return false;
            }
            if (factor >= base) {
                if (VideoReportInner.getInstance().isDebugMode()) {
                    VideoReportLog.debug("SamplingUtils", "sampleRate: (" + factor + "/" + base + ") >= 1, do sample directly!");
                }
                return true;
            }
            int random;
            // API 21 and later draw from ThreadLocalRandom. Older devices fall back to the shared
            // static Random.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                random = ThreadLocalRandom.current().nextInt(base);
            } else {
                if (SamplingUtils.random == null) {
                    SamplingUtils.random = new Random();
                }
                random = SamplingUtils.random.nextInt(base);
            }
			// Example: numerator 2500 over 10000 hits for draws 0 through 2499, which is 2500 of
			// 10000 values, or 25%.
			if (random + 1 <= factor) {
                if (VideoReportInner.getInstance().isDebugMode()) {
                    VideoReportLog.debug("SamplingUtils", "this sampling hits for samplingRate: (" + factor + "/" + base + ")!");
                }
				return true;
			} else {
				return false;
			}
		}
	}
}
