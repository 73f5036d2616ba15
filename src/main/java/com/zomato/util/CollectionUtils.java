/*
 * Null-safe emptiness check for lists: it returns true for null or for a list with no elements.
 */
package com.zomato.util;

import java.util.List;

public class CollectionUtils {
    public static boolean isNullOrEmpty(List dataList) {
        return (dataList == null || dataList.isEmpty());
    }
}
