/*
 * Describes one media item of a moment: ids, a local file path, small, big and original image
 * URLs, size and quality types, dimensions, status and time. Boxed getters map null to 0 or false,
 * and getRealImageUrl picks which image URL to show. Public fields such as isUpdate,
 * isLoadLargeImage, imgShowUrl and the size counters hold display state set outside the
 * constructor; the note on isUpdate says it is not saved to the database.
 */
package com.syvitia.im.core.dao.model;

import android.text.TextUtils;

public class MomentMedia {

    /** m_Id */
    private Long id;
    /** 动态分享ＩＤ */
    private String momentId;
    /** 媒体ＩＤ */
    private String mediaId;
    /** 本地消息ＩＤ */
    private String clientId;
    /** 本地上传文件路径或本地已下载文件存储路径 */
    private String filePath;
    /** 缩略URL */
    private String urlSmall;
    /** 高清URL */
    private String urlBig;
    /** 图片文件尺寸类型 */
    private Integer type;
    /** 状态 */
    private Integer status;
    /** 时间戳　 */
    private Long timestamp;
    /** 是否原图 */
    private Boolean isOriginal;
    /** 宽 */
    private Integer width;
    /** 高 */
    private Integer heigth;
    /** 原图 */
    private String urlOriginal;
    /** 图片画质类型 */
    private Integer qualityType;

    /**
     * 是否需要刷新UI显示，如下载完成，不保存到数据库
     */
    public boolean isUpdate = false;
    
    /**
     * Starts at -1 rather than 0, so an untouched object can be told apart from one given type 0.
     */
    public int fileType = -1;
    /**
     * 是否加载过大图，如果是加载过，看小图就不需要再去下载大图
     */
    public boolean isLoadLargeImage;
    /**
     * 是否为竖向长图
     */
    public boolean isLongImageByVertical;
    /**
     *  视频 动态相册 共享照片数目
     */
    public int mediaCount;
    /**
     * smallSize and mediumSize default to 0, and no constructor or setter in this class sets them.
     */
    public int smallSize;
    public int mediumSize;
    /**
     * 过滤过的图片路径
     */
    public String imgShowUrl;




	public MomentMedia() {
	}

    public MomentMedia(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the order of the private fields. The spelling heigth is shared by the
     * field, this parameter and its accessors, so renaming it means changing all of them.
     */
    public MomentMedia(Long id, String momentId, String mediaId, String clientId, String filePath, String urlSmall, String urlBig, Integer type, Integer status, Long timestamp, Boolean isOriginal, Integer width, Integer heigth, String urlOriginal, Integer qualityType) {
        this.id = id;
        this.momentId = momentId;
        this.mediaId = mediaId;
        this.clientId = clientId;
        this.filePath = filePath;
        this.urlSmall = urlSmall;
        this.urlBig = urlBig;
        this.type = type;
        this.status = status;
        this.timestamp = timestamp;
        this.isOriginal = isOriginal;
        this.width = width;
        this.heigth = heigth;
        this.urlOriginal = urlOriginal;
        this.qualityType = qualityType;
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

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrlSmall() {
        return urlSmall;
    }

    public void setUrlSmall(String urlSmall) {
        this.urlSmall = urlSmall;
    }

    public String getUrlBig() {
        return urlBig;
    }

    public void setUrlBig(String urlBig) {
        this.urlBig = urlBig;
    }

    public Integer getType() {
    	return type == null ? 0 : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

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

    /**
     * Null reads as false, so media whose original flag was never set are handled as not original.
     */
    public Boolean getIsOriginal() {
    	return isOriginal == null ? false : isOriginal;
    }

    public void setIsOriginal(Boolean isOriginal) {
        this.isOriginal = isOriginal;
    }

    public Integer getWidth() {
    	return width == null ? 0 : width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    /**
     * A null height reads as 0, and so does width, so a caller dividing by either for an aspect
     * ratio has to handle 0.
     */
    public Integer getHeigth() {
    	return heigth == null ? 0 : heigth;
    }

    public void setHeigth(Integer heigth) {
        this.heigth = heigth;
    }

    public String getUrlOriginal() {
        return urlOriginal;
    }

    public void setUrlOriginal(String urlOriginal) {
        this.urlOriginal = urlOriginal;
    }

    public Integer getQualityType() {
    	return qualityType == null ? 0 : qualityType;
    }

    public void setQualityType(Integer qualityType) {
        this.qualityType = qualityType;
    }
    /**
     * TextUtils.isEmpty is true for null or "", so the small URL wins whenever it has any text.
     * With urlSmall "" and urlBig set, urlBig is returned; with both null, the result is null.
     */
    public String getRealImageUrl(){
    	return (!TextUtils.isEmpty(urlSmall))?urlSmall:urlBig;
    }


}
