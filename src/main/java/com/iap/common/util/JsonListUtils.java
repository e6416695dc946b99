package com.iap.common.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps a list of ids in preferences as a JSON array of strings.
 */
public final class JsonListUtils {
    /**
     * Text that is not a JSON array gives an empty list.
     */
    public static ArrayList<String> parseStringList(String json) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static String toJsonString(List<String> list) {
        return new JSONArray(list).toString();
    }
}
