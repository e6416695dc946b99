/*
 * Its constructor only asks DebugViewUtils for the view's window rectangle and keeps no result.
 */
package com.tencent.qqlive.module.videoreport.visual.debug.data;

import android.view.View;

import com.tencent.qqlive.module.videoreport.visual.debug.util.DebugViewUtils;

public final class ElementDebugHelper {

    public ElementDebugHelper(Object from, View view){
        DebugViewUtils.getWindowRect(view);
    }
}
