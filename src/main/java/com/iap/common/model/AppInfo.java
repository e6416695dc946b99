/*
 * Process-wide mutable app and payment state, shared through the single Holder.instance.
 */
package com.iap.common.model;

// 应用信息
public final class AppInfo {
    public String packageName;
    public String appVersion;
    // 支付方式
    public String paymentMode;
    public String bindTarget;
    public String uid;
    public String token;
    // 最近一次加载的配置
    public String configJson;
    // H5 页面保存的信息
    public String jsInfo;

    /**
     * Holder idiom: the instance is created when Holder is first loaded.
     */
    public static final class Holder {
        public static final AppInfo instance = new AppInfo();
    }
}
