/*
 * Stand-in for the bridge configuration of Tencent's qqlive jsapi module (not served by any
 * registry). The chrome clients here only require one to be present; it carries no settings.
 */
package com.tencent.qqlive.module.jsapi.api;

public final class BridgeConfig {
}
