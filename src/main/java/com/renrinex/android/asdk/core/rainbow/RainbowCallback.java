package com.renrinex.android.asdk.core.rainbow;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * result for rainbow data
 */
public interface RainbowCallback {
    //called with the pull result and the config data
    void onConfigResult(boolean result, @NonNull Map<String, String> data);
}
