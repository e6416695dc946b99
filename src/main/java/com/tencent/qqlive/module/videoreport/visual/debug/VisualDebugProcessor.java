/*
 * Answers a data-provider request for visual debug info. Only the argument
 * key_arg_visual_debug_get_debug_info, and only when the VisualDebugInfo singleton reports itself
 * available, yields the debug id and app id. Every other case returns the same bundle left empty.
 */
package com.tencent.qqlive.module.videoreport.visual.debug;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.tencent.qqlive.module.videoreport.provider.processor.DataProcessor;

public final class VisualDebugProcessor implements DataProcessor {
    /**
     * One bundle is reused across calls; each call clears what an earlier call put in it.
     */
    public final Bundle resultBundle = new Bundle();
    @Override
    public Bundle process(@Nullable String arg, @Nullable Bundle bundle) {
        // Since the same Bundle instance is returned each time, a caller still holding an earlier
        // result sees it emptied by this call.
        resultBundle.clear();
        if (!"key_arg_visual_debug_get_debug_info".equals(arg)) {
            return resultBundle;
        }
        VisualDebugInfo visualDebugInfo = VisualDebugInfo.InstanceHolder.INSTANCE;
        if (!visualDebugInfo.isAvailable()) {
            return resultBundle;
        }
        String debugId = visualDebugInfo.debugId;
        String appId = visualDebugInfo.appId;
        resultBundle.putString("dt_debugid", debugId);
        resultBundle.putString("dt_appid", appId);
        return resultBundle;
    }
}
