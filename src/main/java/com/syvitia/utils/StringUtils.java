/*
 * Recognises and tidies chat text. Patterns for links, phone numbers, emoji and special characters
 * are compiled once and shared. isUrl is the common link test behind containsUrl and isValidUrl,
 * and normalizePhoneNumber feeds isValidPhoneNumber. The phone match filter works with the phone
 * pattern for Linkify.
 */
package com.syvitia.utils;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Patterns;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text checks and patterns: links, e-mail addresses, phone numbers and emoji.
 */
public final class StringUtils {
    private static final Pattern URL_PATTERN = Pattern.compile(
            "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!;*()]*[\\w\\-@?^=%&/~+#])?",
            Pattern.CASE_INSENSITIVE);
    /**
     * An optional '+', then 7 to 20 digits, dashes or spaces that start and end on a digit;
     * PHONE_MATCH_FILTER checks the digit count.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("\\+?\\d[\\d\\- ]{5,18}\\d");
    /**
     * Each match is one code point, so a run of several emoji code points is matched piece by
     * piece.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile(
            "[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2300}-\\x{23FF}\\x{2B00}-\\x{2BFF}\\x{FE0F}\\x{200D}\\x{20E3}]");
    private static final Pattern SPECIAL_CHAR_PATTERN = Pattern.compile("[\\p{P}\\p{S}\\s]");
    private static final int MIN_PHONE_DIGITS = 7;

    /** Accepts a phone match only when it holds at least 7 digits. */
    public static final Linkify.MatchFilter PHONE_MATCH_FILTER = new Linkify.MatchFilter() {
        @Override
        public boolean acceptMatch(CharSequence s, int start, int end) {
            int digits = 0;
            for (int i = start; i < end; i++) {
                if (Character.isDigit(s.charAt(i))) {
                    digits++;
                }
            }
            return digits >= MIN_PHONE_DIGITS;
        }
    };

    public static Pattern getUrlPattern() {
        return URL_PATTERN;
    }

    public static Pattern getWebUrlPattern() {
        return Patterns.WEB_URL;
    }

    public static Pattern getEmailPattern() {
        return Patterns.EMAIL_ADDRESS;
    }

    public static Pattern getPhonePattern() {
        return PHONE_PATTERN;
    }

    public static Pattern getEmojiPattern() {
        return EMOJI_PATTERN;
    }

    /** Punctuation, symbols and white space. */
    public static Pattern getSpecialCharPattern() {
        return SPECIAL_CHAR_PATTERN;
    }

    /** The whole text, trimmed, is one link. */
    public static boolean isUrl(String text) {
        // matches() needs the whole trimmed text to be the link, so a link with words around it
        // fails.
        return !TextUtils.isEmpty(text) && URL_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * The text is a link message: as isUrl, the whole text is one link. A chat row is made and
     * bound by this one meaning; a link among other words stays text (its link made clickable).
     */
    public static boolean containsUrl(String text) {
        return isUrl(text);
    }

    /** The first link in the text, or null. */
    public static String extractUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher m = URL_PATTERN.matcher(text);
        // find() scans the untrimmed text and returns only the first match.
        return m.find() ? m.group() : null;
    }

    /** An http or https address that can be fetched. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") || lower.startsWith("https://")) && isUrl(url);
    }

    /** Letters, digits and '_' make up the codes of text emoticons such as "(smile)". */
    public static boolean isCodeChar(char c) {
        // ASCII only: accented and other non-Latin letters do not count.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_';
    }

    /** The text consists of emoji only (white space aside). */
    public static boolean isEmojiText(String text) {
        // The first find rejects text with no emoji at all, such as blank text, which would
        // otherwise pass the emptiness test below.
        if (TextUtils.isEmpty(text) || !EMOJI_PATTERN.matcher(text).find()) {
            return false;
        }
        return EMOJI_PATTERN.matcher(text).replaceAll("").trim().length() == 0;
    }

    /**
     * Keeps the digits of a phone number and a leading '+': "+86 (10) 1234-5678" gives
     * "+861012345678".
     */
    public static String normalizePhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String trimmed = number.trim();
        StringBuilder sb = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // A '+' is kept only while nothing has been kept yet, so in "1+2" it is dropped.
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String formatPhoneNumber(String number) {
        return normalizePhoneNumber(number);
    }

    /**
     * A phone number is valid when, without separators, it has only digits, 5 to 15 of them, and
     * with the country code no more than the 15 digits an international number may have.
     */
    public static boolean isValidPhoneNumber(String countryCode, String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        String national = normalizePhoneNumber(number);
        // A number written with '+' is refused, and 5 to 15 digits must remain.
        if (national.startsWith("+") || national.length() < 5 || national.length() > 15) {
            return false;
        }
        // The raw text may hold only digits and the separators space, '-', '(' and ')'; a letter
        // would otherwise vanish during normalizing and the number would pass.
        for (char c : number.trim().toCharArray()) {
            if (!Character.isDigit(c) && c != ' ' && c != '-' && c != '(' && c != ')') {
                return false;
            }
        }
        String code = countryCode == null ? "" : normalizePhoneNumber(countryCode).replace("+", "");
        // A null code counts as 0 digits; the code "+44" with 10 national digits gives 12, which
        // is within 15.
        return code.length() + national.length() <= 15;
    }

    /** URL-decodes UTF-8 text; text that is not encoded comes back as given. */
    public static String decode(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // URLDecoder also turns '+' into a space, and a malformed % sequence throws, so the
            // text comes back unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
