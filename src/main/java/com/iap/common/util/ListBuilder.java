/*
 * Builds an unmodifiable list from exactly five non-null elements.
 */
package com.iap.common.util;

import java.util.List;

public class ListBuilder {
    public static List listOf(Object obj1,Object obj2,Object obj3,Object obj4,Object obj5) {
        return UnmodifiableLists.toUnmodifiableList(new Object[]{obj1, obj2, obj3, obj4, obj5});
    }
}
