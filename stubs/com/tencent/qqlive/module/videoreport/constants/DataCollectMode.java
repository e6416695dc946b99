/*
 * Stand-in for DaTong's DataCollectMode (Tencent's videoreport SDK; this package has no file in the project and
 * no registry serves the SDK): the data-collection mode.
 */
package com.tencent.qqlive.module.videoreport.constants;

public enum DataCollectMode {
    Specified
}
