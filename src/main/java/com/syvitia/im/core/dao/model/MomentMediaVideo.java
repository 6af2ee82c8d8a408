/*
 * Records one video of a moment: its local path, the URL it downloads from, download progress as
 * current and total length, a status and a time. The Integer and Long getters map null to 0, so
 * unknown progress reads as 0 of 0.
 */
package com.syvitia.im.core.dao.model;

public class MomentMediaVideo {

    /** m_id */
    private Long id;
    /** 动态分享ＩＤ */
    private String momentId;
    /** 本地消息ＩＤ */
    private String client_id;
    /** 视频下载ＩＤ */
    private String media_id;
    /** 视频本地路径 */
    private String video_path;
    /** 视频下载URL */
    private String video_url;
    /** 视频下载进度当前已下载长度 */
    private Integer current_len;
    /** 视频下载进度总长度 */
    private Integer max_len;
    /** 视频下载状态 */
    private Integer status;
    /** 时间戳　 */
    private Long timestamp;
	public MomentMediaVideo() {
	}

    public MomentMediaVideo(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the order of the private fields. The snake_case names carry through to the
     * accessors, as in getClient_id and setMax_len.
     */
    public MomentMediaVideo(Long id, String momentId, String client_id, String media_id, String video_path, String video_url, Integer current_len, Integer max_len, Integer status, Long timestamp) {
        this.id = id;
        this.momentId = momentId;
        this.client_id = client_id;
        this.media_id = media_id;
        this.video_path = video_path;
        this.video_url = video_url;
        this.current_len = current_len;
        this.max_len = max_len;
        this.status = status;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMomentId() {
        return momentId;
    }

    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * current_len and max_len both read 0 when unset, so a progress ratio needs max_len checked
     * for 0 first. For example, 512 of 2048 gives a quarter only in floating point; int division
     * yields 0.
     */
    public Integer getCurrent_len() {
    	return current_len == null ? 0 : current_len;
    }

    public void setCurrent_len(Integer current_len) {
        this.current_len = current_len;
    }

    public Integer getMax_len() {
    	return max_len == null ? 0 : max_len;
    }

    public void setMax_len(Integer max_len) {
        this.max_len = max_len;
    }

    /**
     * A null status reads as 0, the same as a stored 0.
     */
    public Integer getStatus() {
    	return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTimestamp() {
    	return timestamp == null ? 0 : timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
