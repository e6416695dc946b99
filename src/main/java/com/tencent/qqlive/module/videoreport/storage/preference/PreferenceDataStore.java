/*
 * A single lazily built store keeps objects as JSON strings in one preferences file per class id,
 * named "dt_store_" plus the id. put loads the value's class through ensureLoaded before it
 * writes. It then updates the in-memory map and the file, so reads through dataByClassId match
 * what was persisted.
 */
package com.tencent.qqlive.module.videoreport.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tencent.qqlive.module.videoreport.storage.annotation.ClassIdCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects kept in shared preferences as JSON, one preferences file per class id, and cached in
 * memory by class id and key once a class is loaded.
 */
public final class PreferenceDataStore {
    public static volatile PreferenceDataStore instance;

    public final Context context;
    public final ClassIdCache classIdCache = ClassIdCache.getInstance();
    public final Map<String, ConcurrentHashMap<String, Object>> dataByClassId = new ConcurrentHashMap<>();
    public final Gson gson = new Gson();

    public PreferenceDataStore(Context context) {
        // Keeps the application context when there is one, so a store built from an activity does
        // not hold that activity for the life of the singleton.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static PreferenceDataStore getInstance(Context context) {
        // The unlocked check skips the lock once built; the second check under the lock stops two
        // racing threads from building two stores, and volatile makes the published instance
        // visible.
        if (instance == null) {
            synchronized (PreferenceDataStore.class) {
                if (instance == null) {
                    instance = new PreferenceDataStore(context);
                }
            }
        }
        return instance;
    }

    public final SharedPreferences preferences(String classId) {
        return context.getSharedPreferences("dt_store_" + classId, Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored objects of the class into memory, once. An entry that no longer parses is
     * skipped.
     */
    public final void ensureLoaded(Class<?> clazz) {
        String classId = classIdCache.getClassId(clazz);
        if (dataByClassId.containsKey(classId)) {
            return;
        }
        synchronized (this) {
            if (dataByClassId.containsKey(classId)) {
                return;
            }
            ConcurrentHashMap<String, Object> objects = new ConcurrentHashMap<>();
            for (Map.Entry<String, ?> entry : preferences(classId).getAll().entrySet()) {
                try {
                    Object value = gson.fromJson(String.valueOf(entry.getValue()), clazz);
                    if (value != null) {
                        objects.put(entry.getKey(), value);
                    }
                } catch (RuntimeException ignored) {
                }
            }
            // Published only after the whole file is read, so a caller passing the unlocked
            // containsKey check never sees a half-filled map.
            dataByClassId.put(classId, objects);
        }
    }

    public final void put(String key, Object value) {
        Class<?> clazz = value.getClass();
        // Loading first guarantees dataByClassId holds a map for this class id, so the get below
        // cannot return null.
        ensureLoaded(clazz);
        String classId = classIdCache.getClassId(clazz);
        dataByClassId.get(classId).put(key, value);
        // apply writes to disk asynchronously; memory already holds the new value.
        preferences(classId).edit().putString(key, gson.toJson(value)).apply();
    }
}
