/*
 * Reads stashed events back from the shared PreferenceDataStore. getStashEvents has the store load
 * the StashEvent data, finds that data's map by the id ClassIdCache gives, and copies the values
 * into a new list.
 */
package com.tencent.qqlive.module.videoreport.storage.preference;

import android.content.Context;
import android.util.Pair;

import com.tencent.qqlive.module.videoreport.staging.data.StashEvent;
import com.tencent.qqlive.module.videoreport.storage.annotation.ClassIdCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PreferenceStorage {
    public static volatile PreferenceStorage instance;
    public PreferenceDataStore store;

    public PreferenceStorage(Context context) {
        this.store = PreferenceDataStore.getInstance(context);
        // Creates the shared ClassIdCache up front; the returned instance is not kept.
        ClassIdCache.getInstance();
    }

    /**
     * 读取缓存中的全部StashEvent
     */
    public final <T> List<T> getStashEvents(Class<T> clazz) {
        PreferenceDataStore dataStore = this.store;
        // Runs before the lookup below, which reads the store's entries under the same class id.
        dataStore.ensureLoaded(StashEvent.class);
        String classId = dataStore.classIdCache.getClassId(StashEvent.class);
        ConcurrentHashMap<String, Object> storedEvents = dataStore.dataByClassId.get(classId);
        LinkedList pairs = new LinkedList();
        Iterator it = storedEvents.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // cast throws ClassCastException for any stored value that is not a StashEvent. Keys
            // are paired here, but only the values are returned.
            pairs.add(new Pair(entry.getKey(), StashEvent.class.cast(entry.getValue())));
        }
        ArrayList<T> events = new ArrayList<>();
        Iterator pairIterator = pairs.iterator();
        while (pairIterator.hasNext()) {
            events.add((T) ((Pair) pairIterator.next()).second);
        }
        return events;
    }
}
