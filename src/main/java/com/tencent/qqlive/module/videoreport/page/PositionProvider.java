/*
 * Single-method contract that maps a view to an int scroll position.
 */
package com.tencent.qqlive.module.videoreport.page;

import android.view.View;

public interface PositionProvider {
    int getPosition(View view);
}
