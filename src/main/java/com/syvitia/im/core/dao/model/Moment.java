/*
 * Holds one moments post: persisted columns such as content, counts, location and shared-link
 * data, plus public fields for display (author Friend, media list, likers, comments, translation
 * text and prepared spannables) that the full constructor never sets. Every numeric getter except
 * getId maps null to 0, with Double columns read as 0.0. The image helpers prefer the first media
 * item and fall back to htmlImage, so a non-empty media list always wins over the link image.
 */
package com.syvitia.im.core.dao.model;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.List;

/** entity class 个人的朋友圈
 **/
public class Moment {

    /**
     * Translation state lives only on the object; no constructor or getter reads or writes it.
     */
    public String translation;
    public boolean isTranslationShow = false;

    /**
     * Prepared spannables for the likes line; nothing in this class builds or clears them.
     */
    public SpannableStringBuilder likesSpannable;
    public SpannableString likeMoreSpannable;

    public Friend friend;
    public boolean isJustRePost = false;
    public String appName;
    public String appDownUrl;
    public String appPackage;
    public String[] atUserArr;
    public String[] atNickNameArr;
    /**
     * Drives isExistMedias and both image helpers, which treat a null list and an empty list
     * alike.
     */
    public List<MomentMedia> medias;
    /**
     * Likers reuse the MomentComment type, so a like and a comment share one shape.
     */
    public List<MomentComment> likers;//点赞的用户
    public List<MomentComment> comments;
    public boolean isParseHtml = false;

    /**
     * Row key, returned as is; null until set.
     */
    private Long id;
    /** 朋友圈id */
    private String momentId;
    /** 发布ID */
    private String clientId;
    /** 用户名(朋友圈圈主) */
    private String userName;
    /** 昵称 */
    private String nickName;
    /** 文字内容（朋友圈文字内容） */
    private String content;
    /** 媒体数量 */
    private Integer mediaCount;
    /** 评论数量 */
    private Integer commentCount;
    /** 点赞数量 */
    private Integer likeCount;
    /** 是否本人已点赞 */
    private Integer likeFlag;
    /** 隐私权限 */
    private Integer privacy;
    /** 状态 */
    private Integer status;
    /** 时间戳 */
    private Long timestamp;
    /** 经度 */
    private Double longitude;
    /** 纬度 */
    private Double latitude;
    /** 地址（详细地址） */
    private String address;
    /** 提醒用户 */
    private String atUser;
    /** 类型 */
    private Integer type;
    /** 阅读次数 */
    private Integer readCount;
    /** 机型 */
    private String mobileType;
    /** 网络情况 */
    private Integer network;
    /** 性别 */
    private Integer sex;
    /** 年龄 */
    private Integer age;
    /** HTML地址 */
    private String htmlUrl;
    /** HTML内容标题 */
    private String htmlTitle;
    /** HTML内容图片 */
    private String htmlImage;
    /** 群ID */
    private String groupId;
    /** 应用信息 */
    private String shareAppInfo;
    private String htmlHost;

    public Moment() {
    }

    public Moment(Long id) {
        this.id = id;
    }

    /**
     * Fills every persisted column; the public display fields stay at their defaults, with null
     * lists and false flags.
     */
    public Moment(Long id, String momentId, String clientId, String userName, String nickName, String content, Integer mediaCount, Integer commentCount, Integer likeCount, Integer likeFlag, Integer privacy, Integer status, Long timestamp, Double longitude, Double latitude, String address, String atUser, Integer type, Integer readCount, String mobileType, Integer network, Integer sex, Integer age, String htmlUrl, String htmlTitle, String htmlImage, String groupId, String shareAppInfo, String htmlHost) {
        this.id = id;
        this.momentId = momentId;
        this.clientId = clientId;
        this.userName = userName;
        this.nickName = nickName;
        this.content = content;
        this.mediaCount = mediaCount;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.likeFlag = likeFlag;
        this.privacy = privacy;
        this.status = status;
        this.timestamp = timestamp;
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
        this.atUser = atUser;
        this.type = type;
        this.readCount = readCount;
        this.mobileType = mobileType;
        this.network = network;
        this.sex = sex;
        this.age = age;
        this.htmlUrl = htmlUrl;
        this.htmlTitle = htmlTitle;
        this.htmlImage = htmlImage;
        this.groupId = groupId;
        this.shareAppInfo = shareAppInfo;
        this.htmlHost = htmlHost;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** 朋友圈id */
    public String getMomentId() {
        return momentId;
    }

    /** 朋友圈id */
    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    /** 发布ID */
    public String getClientId() {
        return clientId;
    }

    /** 发布ID */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /** 用户名(朋友圈圈主) */
    public String getUserName() {
        return userName;
    }

    /** 用户名(朋友圈圈主) */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** 昵称 */
    public String getNickName() {
        return nickName;
    }

    /** 昵称 */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** 文字内容（朋友圈文字内容） */
    public String getContent() {
        return content;
    }

    /** 文字内容（朋友圈文字内容） */
    public void setContent(String content) {
        this.content = content;
    }

    /** 媒体数量 */
    public Integer getMediaCount() {
        return mediaCount == null ? 0 : mediaCount;
    }

    /** 媒体数量 */
    public void setMediaCount(Integer mediaCount) {
        this.mediaCount = mediaCount;
    }

    /** 评论数量 */
    public Integer getCommentCount() {
        return commentCount == null ? 0 : commentCount;
    }

    /** 评论数量 */
    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    /** 点赞数量 */
    public Integer getLikeCount() {
        return likeCount == null ? 0 : likeCount;
    }

    /** 点赞数量 */
    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    /** 是否本人已点赞 */
    public Integer getLikeFlag() {
        return likeFlag == null ? 0 : likeFlag;
    }

    /** 是否本人已点赞 */
    public void setLikeFlag(Integer likeFlag) {
        this.likeFlag = likeFlag;
    }

    /** 隐私权限 */
    public Integer getPrivacy() {
        return privacy == null ? 0 : privacy;
    }

    /** 隐私权限 */
    public void setPrivacy(Integer privacy) {
        this.privacy = privacy;
    }

    /** 状态 */
    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    /** 状态 */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /** 时间戳 */
    public Long getTimestamp() {
        return timestamp == null ? 0 : timestamp;
    }

    /** 时间戳 */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /** 经度 */
    public Double getLongitude() {
        // The int 0 is promoted to double, so a null longitude is reported as 0.0; callers cannot
        // tell a missing location from the point 0.0, and the same holds for latitude.
        return longitude == null ? 0 : longitude;
    }

    /** 经度 */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /** 纬度 */
    public Double getLatitude() {
        return latitude == null ? 0 : latitude;
    }

    /** 纬度 */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /** 地址（详细地址） */
    public String getAddress() {
        return address;
    }

    /** 地址（详细地址） */
    public void setAddress(String address) {
        this.address = address;
    }

    /** 提醒用户 */
    public String getAtUser() {
        return atUser;
    }

    /** 提醒用户 */
    public void setAtUser(String atUser) {
        this.atUser = atUser;
    }

    /** 类型 */
    public Integer getType() {
        return type == null ? 0 : type;
    }

    /** 类型 */
    public void setType(Integer type) {
        this.type = type;
    }

    /** 阅读次数 */
    public Integer getReadCount() {
        return readCount == null ? 0 : readCount;
    }

    /** 阅读次数 */
    public void setReadCount(Integer readCount) {
        this.readCount = readCount;
    }

    /** 机型 */
    public String getMobileType() {
        return mobileType;
    }

    /** 机型 */
    public void setMobileType(String mobileType) {
        this.mobileType = mobileType;
    }

    /** 网络情况 */
    public Integer getNetwork() {
        return network == null ? 0 : network;
    }

    /** 网络情况 */
    public void setNetwork(Integer network) {
        this.network = network;
    }

    /** 性别 */
    public Integer getSex() {
        return sex == null ? 0 : sex;
    }

    /** 性别 */
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /** 年龄 */
    public Integer getAge() {
        return age == null ? 0 : age;
    }

    /** 年龄 */
    public void setAge(Integer age) {
        this.age = age;
    }

    /** HTML地址 */
    public String getHtmlUrl() {
        return htmlUrl;
    }

    /** HTML地址 */
    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    /** HTML内容标题 */
    public String getHtmlTitle() {
        return htmlTitle;
    }

    /** HTML内容标题 */
    public void setHtmlTitle(String htmlTitle) {
        this.htmlTitle = htmlTitle;
    }

    /** HTML内容图片 */
    public String getHtmlImage() {
        return htmlImage;
    }

    /** HTML内容图片 */
    public void setHtmlImage(String htmlImage) {
        this.htmlImage = htmlImage;
    }

    /** 群ID */
    public String getGroupId() {
        return groupId;
    }

    /** 群ID */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /** 应用信息 */
    public String getShareAppInfo() {
        return shareAppInfo;
    }

    /** 应用信息 */
    public void setShareAppInfo(String shareAppInfo) {
        this.shareAppInfo = shareAppInfo;
    }

    public String getHtmlHost() {
        return htmlHost;
    }

    public void setHtmlHost(String htmlHost) {
        this.htmlHost = htmlHost;
    }


    /**
     * 是否存在图片和视频
     */
    public boolean isExistMedias() {
        // True only for a non-null, non-empty list; mediaCount is not consulted, so a post whose
        // count is 3 but whose list was never filled reports false.
        return medias != null && medias.size() > 0;
    }


    /**
     * Example: with medias holding two items, returns item 0's getUrlBig even if that is null;
     * with medias null and htmlImage "x.jpg", returns "x.jpg"; with no media and an empty
     * htmlImage, returns null.
     */
    public String getFirstImageBigUrl() {
        String url = null;
        if (medias != null && medias.size() > 0) {
            MomentMedia mm = medias.get(0);
            url = mm.getUrlBig();
        } else if (!TextUtils.isEmpty(htmlImage)) {
            url = htmlImage;
        }
        return url;
    }

    /**
     * Same selection as getFirstImageBigUrl but reads getUrlSmall from the first media item.
     */
    public String getFirstImageSmallUrl() {
        String url = null;
        if (medias != null && medias.size() > 0) {
            MomentMedia mm = medias.get(0);
            url = mm.getUrlSmall();
        } else if (!TextUtils.isEmpty(htmlImage)) {
            url = htmlImage;
        }
        return url;
    }
}
