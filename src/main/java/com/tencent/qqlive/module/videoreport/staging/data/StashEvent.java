/*
 * Holds one event kept for later reporting: its key, parameters, app key and the second it was
 * created. The ClassId annotation gives it the storage id "stash_event".
 */
package com.tencent.qqlive.module.videoreport.staging.data;

import com.tencent.qqlive.module.videoreport.storage.annotation.ClassId;

import java.util.Map;

/**
 * 缓存的事件数据
 */
@ClassId("stash_event")
public final class StashEvent
{
    public String eventKey;
    public Map<String, Object> eventParams;
    public String appKey;
    public long stashTime; //秒级时间戳

    public StashEvent(String eventName, Map<String, Object> params, String appKey)
    {
        this.eventKey = eventName;
        this.eventParams = params;
        this.appKey = appKey;
        // Integer division truncates to whole seconds, so 12,345 ms since the epoch gives 12.
        this.stashTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public final String toString() {
        return "StashEvent{" +
                "mEventKey='" + eventKey + '\'' +
                ", mEventParams=" + eventParams +
                ", mAppKey='" + appKey + '\'' +
                ", mStashTime='" + stashTime + '\'' +
                '}';
    }
}
