package com.tencent.qqlive.module.videoreport;

import java.util.Map;

/**
 * 支持调用键值对事件上报
 */
public interface EventReporter {
    /**
     * @param eventKey    事件名称
     * @param data        上报数据
     */
    void report(String eventKey, Map<String, Object> data);

    /**
     * @param data        上报数据
     */
    void report(Map<String, Object> data);

    /**
     * Unlike report, this takes a result map with no event key.
     */
    void submit(Map<String, Object> result);
}
