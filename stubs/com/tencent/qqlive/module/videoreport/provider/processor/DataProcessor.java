/*
 * Stand-in for DaTong's DataProcessor (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): answers a query from a debug tool with a bundle.
 */
package com.tencent.qqlive.module.videoreport.provider.processor;

import android.os.Bundle;

import androidx.annotation.Nullable;

public interface DataProcessor {
    Bundle process(@Nullable String arg, @Nullable Bundle bundle);
}
