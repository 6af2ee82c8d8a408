/*
 * Holds id, transid, translation and timestamp. They are set through the full constructor in that
 * order or through setters, with no checks.
 */
package com.syvitia.im.core.dao.model;

/**
 * A cached translation of a moment or comment text, keyed by the translated item's id.
 */
public class MomentTranslation {

    private Long id;
    /**
     * transid is a String kept separate from the Long id, so the item key and the row key are
     * never the same field.
     */
    private String transid;
    private String translation;
    /**
     * SnsTranslation has the same fields except transid; this class adds transid alongside its
     * Long id.
     */
    private Long timestamp;

    public MomentTranslation() {
    }

    public MomentTranslation(Long id, String transid, String translation, Long timestamp) {
        this.id = id;
        this.transid = transid;
        this.translation = translation;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTransid() {
        return transid;
    }

    public void setTransid(String transid) {
        this.transid = transid;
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
