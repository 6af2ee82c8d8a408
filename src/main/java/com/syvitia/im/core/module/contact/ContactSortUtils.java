/*
 * Maps a name to a sort key through firstChar, which trims the name, upper-cases its first
 * character and falls back to '#' on null, empty or blank input. letterToOrder and textToOrderRu
 * keep that character only when it is in their alphabet. Because the key is a character code,
 * sorting puts '#' (35) first, then A to Z (65 to 90), then Cyrillic А to Я (1040 to 1071), and
 * '★' (9733) last.
 */
package com.syvitia.im.core.module.contact;

import android.text.TextUtils;

/**
 * Letter order of contact names for the sorted contact list and its side bar. The order of a name
 * is the character code of its section letter: "★" for special friends, the upper-case first letter
 * of the name, or '#' (35, the default of firstLetterInt) for anything else. So the order sorts the
 * sections and also gives back their letter.
 */
public final class ContactSortUtils {

    private static final char STAR = '★';
    private static final char OTHER = '#';

    /**
     * English order: A to Z keep their letter, every other first character gives '#'. For
     * example, "bob" gives 'B' (66) and "Иван" gives '#'.
     */
    public static int letterToOrder(String text) {
        char c = firstChar(text);
        if (c == STAR || (c >= 'A' && c <= 'Z')) {
            return c;
        }
        return OTHER;
    }

    /**
     * Russian order: Cyrillic letters count as well as A to Z, and Ё sorts with Е. For example,
     * "иван" gives 'И' and "ёжик" gives 'Е'.
     */
    public static int textToOrderRu(String text) {
        char c = firstChar(text);
        // Ё (U+0401) lies outside the range А to Я (U+0410 to U+042F), so without this step names
        // starting with Ё would fall into '#'.
        if (c == 'Ё') {
            c = 'Е';
        }
        if (c == STAR || (c >= 'A' && c <= 'Z') || (c >= 'А' && c <= 'Я')) {
            return c;
        }
        return OTHER;
    }

    /**
     * The section letter of an order, for example 66 gives "B".
     */
    public static String orderToLetters(int order) {
        // Every order these methods return is a char code, so the cast always gives the section
        // letter back; for example 35 gives "#".
        return String.valueOf((char) order);
    }

    private static char firstChar(String text) {
        if (TextUtils.isEmpty(text)) {
            return OTHER;
        }
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return OTHER;
        }
        // Upper-casing here is why both orders only test capital ranges. The trim above means "
        // bob" still gives 'B', and a leading digit as in "2pac" gives '#'.
        return Character.toUpperCase(trimmed.charAt(0));
    }
}
