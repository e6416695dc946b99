package com.renrinex.android.asdk.core.rainbow;

import androidx.annotation.NonNull;

public interface RiskDeviceListener {
    /**
     * Receives the listened key's remote config value, which is never null ("" when the key is absent).
     */
    void onConfigValue(@NonNull String value);
}
