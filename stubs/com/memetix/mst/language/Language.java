package com.memetix.mst.language;

/**
 * Stand-in for the Microsoft Translator client's Language (the translator service is not rebuilt
 * here): the languages by their codes.
 */
public enum Language {
    /**
     * The list starts here with no AUTO_DETECT constant, unlike the Microsoft Translator client's
     * enum, whose first entry it is.
     */
    ARABIC("ar"),
    BULGARIAN("bg"),
    CHINESE_SIMPLIFIED("zh-CHS"),
    CHINESE_TRADITIONAL("zh-CHT"),
    CZECH("cs"),
    DANISH("da"),
    DUTCH("nl"),
    ENGLISH("en"),
    FINNISH("fi"),
    FRENCH("fr"),
    GERMAN("de"),
    GREEK("el"),
    HEBREW("he"),
    HINDI("hi"),
    HUNGARIAN("hu"),
    INDONESIAN("id"),
    ITALIAN("it"),
    JAPANESE("ja"),
    KOREAN("ko"),
    MALAY("ms"),
    NORWEGIAN("no"),
    PERSIAN("fa"),
    POLISH("pl"),
    PORTUGUESE("pt"),
    ROMANIAN("ro"),
    RUSSIAN("ru"),
    SPANISH("es"),
    SWEDISH("sv"),
    THAI("th"),
    TURKISH("tr"),
    UKRAINIAN("uk"),
    VIETNAMESE("vi");

    private final String language;

    Language(String code) {
        language = code;
    }

    /** The language with this code, or null. */
    public static Language fromString(String code) {
        for (Language l : values()) {
            if (l.language.equals(code)) {
                return l;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return language;
    }
}
