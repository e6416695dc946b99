/*
 * Copies an array into a read-only list, rejecting null elements.
 */
package com.iap.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class UnmodifiableLists {
    public static List toUnmodifiableList(Object[] argsCopy) {
        ArrayList<Object> arrayList = new ArrayList<>(argsCopy.length);
        for (Object obj : argsCopy) {
            // A null element throws NullPointerException before any list is returned.
            Objects.requireNonNull(obj);
            arrayList.add(obj);
        }
        return Collections.unmodifiableList(arrayList);
    }
}
