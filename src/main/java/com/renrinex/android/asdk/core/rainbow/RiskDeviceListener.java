package com.renrinex.android.asdk.core.rainbow;

import androidx.annotation.NonNull;

public interface RiskDeviceListener {
    /**
     * Receives the new risk device id, which is never null.
     */
    void onRiskDeviceChanged(@NonNull String riskDeviceId);
}
