package com.iap.common.floating.model;

import java.util.List;

/**
 * 浮窗数据模型
 */
public final class FloatingModel {
    /**
     * Entries to display.
     */
    public List<Item> items;
    public Layout layout;
    public List<Item> historyItems;
    /**
     * Read after SKU details are delivered; the first available entry is shown unless the manager
     * skips the next show.
     */
    public List<Item> pendingItems;

    /**
     * 浮动项目模型
     */
    public static final class Item {
        public long endTime;
        public long startTime;
        public int priority;
        public int height;
        public String name;
        public String content;
        public String extra;
        public String id;
        public String link;
        public int width;
        public String imageUrl;
    }

    /**
     * 动作模型
     */
    public static final class Action {
        public int type;
        public String url;
        public String label;
        public String packageName;
    }

    /**
     * Layout 模型
     */
    public static final class Layout {
        public int style;
        public String icon;
        public String title;
        public String subtitle;
        public float posX;
        public float posY;
        public String color;
        public Action action;
    }
}
