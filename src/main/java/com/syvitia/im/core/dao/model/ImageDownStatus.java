/*
 * Plain holder with id, type, url, status and time. The full constructor takes them in that order,
 * and the accessors copy values directly.
 */
package com.syvitia.im.core.dao.model;

/**
 * Download state of one image URL, with its type and the time of the last change.
 */
public class ImageDownStatus {

    private Long id;
    private Integer type;
    /**
     * This class does not stop two records from sharing a url; any uniqueness depends on where the
     * records are written.
     */
    private String url;
    private Integer status;
    /**
     * A Long number that stays null until set; its unit is decided by the writer.
     */
    private Long time;

    public ImageDownStatus() {
    }

    public ImageDownStatus(Long id, Integer type, String url, Integer status, Long time) {
        this.id = id;
        this.type = type;
        this.url = url;
        this.status = status;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
