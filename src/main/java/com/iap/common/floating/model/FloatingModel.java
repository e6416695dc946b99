/*
 * Plain data holders for floating-window configuration: a model holds item lists and one Layout,
 * and a Layout can carry one Action. Fields are public and mutable with no validation, so readers
 * must handle nulls themselves.
 */
package com.iap.common.floating.model;

import java.util.List;

/**
 * 浮窗数据模型
 */
public final class FloatingModel {
    public List<Item> items;
    public Layout layout;
    public List<Item> connectDelayItems;
    /**
     * ProxyBillingClient.notifySkuDetails passes this list to FloatManager.showFirstAvailable
     * after SKU details are delivered.
     */
    public List<Item> pendingItems;

    /**
     * 浮动项目模型
     */
    public static final class Item {
        public long dismissTime;
        public long delayTime;
        public int popFrequency;
        public int jumpType;
        public String popupUrl;
        public String jumpUrl;
        public String toastImage;
        public String id;
        public String landscapeImage;
        public int popupType;
        public String portraitImage;
    }

    /**
     * 动作模型
     */
    public static final class Action {
        public int dismissTime;
        public String url;
        public String label;
        public String itemType;
    }

    /**
     * Layout 模型
     */
    public static final class Layout {
        public int point;
        public String icon;
        public String panelUrl;
        public String itemType;
        public float posX;
        public float posY;
        public String iconHalf;
        public Action action;
    }
}
