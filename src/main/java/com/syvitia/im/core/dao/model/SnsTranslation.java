/*
 * Holds only id, translation and timestamp, so the id is the only field that links a translation
 * to what it translates.
 */
package com.syvitia.im.core.dao.model;

/**
 * A cached translation of a moment text.
 */
public class SnsTranslation {

    private Long id;
    private String translation;
    /**
     * A Long set by whoever writes the record. This class neither fills nor compares it, so
     * deciding whether a cached translation is too old is left to callers.
     */
    private Long timestamp;

    public SnsTranslation() {
    }

    public SnsTranslation(Long id, String translation, Long timestamp) {
        this.id = id;
        this.translation = translation;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
