/*
 * Tests any object for null or emptiness by checking what kind of value it is, one kind after
 * another.
 */
package com.syvitia.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class CheckUtils {
    /** True for null, and for an empty text, collection, map or array. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        // Primitive arrays are not Object[], so their length is read through reflection.
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        // Any other object counts as non-empty.
        return false;
    }
}
