/*
 * Static helpers for comparing and hashing arrays, where null and empty arrays count as the same
 * and the Object[] variants ignore null elements. Each hashCode matches its equals, so arrays
 * judged equal also get equal hashes.
 */
package com.google.android.gms.internal;

import java.util.Arrays;

public final class bs {
    public static final Object asm;

    static {
        // A single Object is created once, when bs is loaded.
        asm = new Object();
    }

    public static boolean equals(int[] first, int[] second) {
        // For example, null and new int[0] compare equal. Otherwise Arrays.equals decides.
        return (first == null || first.length == 0) ? second == null || second.length == 0 : Arrays.equals(first, second);
    }

    // Compares two arrays element by element, skipping null entries in both.
    public static boolean equals(Object[] first, Object[] second) {
        int firstLength = first == null ? 0 : first.length;
        int secondLength = second == null ? 0 : second.length;
        int firstIndex = 0;
        int secondIndex = 0;
        while (true) {
            // Each pass advances past one null in first. Once first sits on a non-null element or
            // its end, the nulls in second are skipped.
            if (firstIndex < firstLength && first[firstIndex] == null) {
                firstIndex++;
            } else {
                while (secondIndex < secondLength && second[secondIndex] == null) {
                    secondIndex++;
                }
                boolean firstDone = firstIndex >= firstLength;
                boolean secondDone = secondIndex >= secondLength;
                if (firstDone && secondDone) {
                    return true;
                }
                // When neither array is done, both indexes point at non-null elements. If only one
                // array has elements left, the arrays differ. For example, {a, null, b} and {a, b}
                // compare equal.
                if (firstDone == secondDone && first[firstIndex].equals(second[secondIndex])) {
                    firstIndex++;
                    secondIndex++;
                } else {
                    break;
                }
            }
        }
        return false;
    }

    public static int hashCode(int[] array) {
        // Returns 0 for both null and empty arrays, as equals(int[], int[]) treats them the same.
        return (array == null || array.length == 0) ? 0 : Arrays.hashCode(array);
    }

    public static int hashCode(Object[] array) {
        int hash = 0;
        int length = array == null ? 0 : array.length;
        // For example, {a, null, b} and {a, b} both give a.hashCode() * 31 + b.hashCode(), which
        // matches equals.
        for (int i = 0; i < length; i++) {
            Object element = array[i];
            if (element != null) {
                hash = (hash * 31) + element.hashCode();
            }
        }
        return hash;
    }
}
