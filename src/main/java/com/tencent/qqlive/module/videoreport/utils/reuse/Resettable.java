/*
 * Declares a single no-argument reset() method that implementing types supply.
 */
package com.tencent.qqlive.module.videoreport.utils.reuse;

public interface Resettable {

    void reset();
}
