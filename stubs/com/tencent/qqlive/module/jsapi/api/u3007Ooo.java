/*
 * Stand-in for the native-to-page message of Tencent's qqlive jsapi module (not served by any
 * registry; the class name is kept as its callers spell it). Its text is the JavaScript object
 * literal handed to the page bridge's _handleMessageFromQQLive: {"event":name,"data":payload}.
 */
package com.tencent.qqlive.module.jsapi.api;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class u3007Ooo {
    public final String event;
    public final String json;

    public u3007Ooo(String event, String json) {
        this.event = event;
        this.json = json;
    }

    @Override
    public String toString() {
        JSONObject message = new JSONObject();
        try {
            message.put("event", event);
            Object data = JSONObject.NULL;
            if (json != null && !json.isEmpty()) {
                try {
                    data = new JSONTokener(json).nextValue();
                } catch (JSONException e) {
                    data = json;
                }
            }
            message.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return message.toString();
    }
}
