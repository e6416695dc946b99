package com.renrinex.android.asdk.base;

/**
 * Marks the classes that belong to the SDK's public surface.
 */
public interface ASDKPublic {
}
