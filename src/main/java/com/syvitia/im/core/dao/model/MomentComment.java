/*
 * Holds one like or comment on a moments post: persisted columns for author, reply target, content
 * and status, plus public fields for display (Friend objects, name spannables, @-user arrays,
 * translation) that the full constructor leaves empty. A reply draft is kept in cacheContent and
 * mirrored in SnsDraftCache under the key momentId + commentId; getCacheContent fills the field
 * from the cache on the first hit, and saveCacheContent writes both places. Every numeric getter
 * except getId maps null to 0.
 */
package com.syvitia.im.core.dao.model;

import android.text.SpannableStringBuilder;

import com.syvitia.im.core.module.sns.SnsDraftCache;

/** entity class 朋友圈点赞和评论
 **/
public class MomentComment {

    public String translation;
    public boolean isTranslationShow = false;

    public Friend friend;
    public Friend replyFriend;
    public SpannableStringBuilder displayNameSpann;
    public SpannableStringBuilder replyDispayNameSpann;
    public SpannableStringBuilder postErrSpann;
    /**
     * In-memory copy of the draft; null means none found yet, so the next getCacheContent asks the
     * cache again.
     */
    private CharSequence cacheContent;
    /**
     * Held apart from the atUser column; nothing in this class parses one into the other.
     */
    public String[] atUsers;
    public String[] atNickNames;

    private Long id;
    /** 朋友圈组件id */
    private String momentId;
    /** 评论id */
    private Integer commentId;
    /** 用户名 */
    private String userName;
    /** 昵称 */
    private String nickName;
    /** 文字内容（评论文字内容） */
    private String content;
    /** 类型 */
    private Integer type;
    /** 回复ID */
    private Integer replyId;
    /** 回复用户名 */
    private String replyUserName;
    /** 回复昵称 */
    private String replyNickName;
    /** 提醒用户 */
    private String atUser;
    /** 状态 */
    private Integer status;
    /** 朋友圈圈主名称 */
    private String momentUsername;
    /** 被回复的内容 */
    private String replyContent;
    /** 时间戳 */
    private Long timestamp;
    /** 客户端ID */
    private String clientId;
    /** 提醒用户 */
    private String momentAtUser;

    public MomentComment() {
    }

    public MomentComment(Long id) {
        this.id = id;
    }

    /**
     * Fills every persisted column; display fields and the draft copy stay null.
     */
    public MomentComment(Long id, String momentId, Integer commentId, String userName, String nickName, String content, Integer type, Integer replyId, String replyUserName, String replyNickName, String atUser, Integer status, String momentUsername, String replyContent, Long timestamp, String clientId, String momentAtUser) {
        this.id = id;
        this.momentId = momentId;
        this.commentId = commentId;
        this.userName = userName;
        this.nickName = nickName;
        this.content = content;
        this.type = type;
        this.replyId = replyId;
        this.replyUserName = replyUserName;
        this.replyNickName = replyNickName;
        this.atUser = atUser;
        this.status = status;
        this.momentUsername = momentUsername;
        this.replyContent = replyContent;
        this.timestamp = timestamp;
        this.clientId = clientId;
        this.momentAtUser = momentAtUser;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** 朋友圈组件id */
    public String getMomentId() {
        return momentId;
    }

    /** 朋友圈组件id */
    public void setMomentId(String momentId) {
        this.momentId = momentId;
    }

    /** 评论id */
    public Integer getCommentId() {
        // Null maps to 0 here, but the draft key reads the raw field, so the two disagree for an
        // unset commentId.
        return commentId == null ? 0 : commentId;
    }

    /** 评论id */
    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    /** 用户名 */
    public String getUserName() {
        return userName;
    }

    /** 用户名 */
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

    /** 文字内容（评论文字内容） */
    public String getContent() {
        return content;
    }

    /** 文字内容（评论文字内容） */
    public void setContent(String content) {
        this.content = content;
    }

    /** 类型 */
    public Integer getType() {
        return type == null ? 0 : type;
    }

    /** 类型 */
    public void setType(Integer type) {
        this.type = type;
    }

    /** 回复ID */
    public Integer getReplyId() {
        return replyId == null ? 0 : replyId;
    }

    /** 回复ID */
    public void setReplyId(Integer replyId) {
        this.replyId = replyId;
    }

    /** 回复用户名 */
    public String getReplyUserName() {
        return replyUserName;
    }

    /** 回复用户名 */
    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    /** 回复昵称 */
    public String getReplyNickName() {
        return replyNickName;
    }

    /** 回复昵称 */
    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    /** 提醒用户 */
    public String getAtUser() {
        return atUser;
    }

    /** 提醒用户 */
    public void setAtUser(String atUser) {
        this.atUser = atUser;
    }

    /** 状态 */
    public Integer getStatus() {
        return status == null ? 0 : status;
    }

    /** 状态 */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /** 朋友圈圈主名称 */
    public String getMomentUsername() {
        return momentUsername;
    }

    /** 朋友圈圈主名称 */
    public void setMomentUsername(String momentUsername) {
        this.momentUsername = momentUsername;
    }

    /** 被回复的内容 */
    public String getReplyContent() {
        return replyContent;
    }

    /** 被回复的内容 */
    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    /** 时间戳 */
    public Long getTimestamp() {
        return timestamp == null ? 0 : timestamp;
    }

    /** 时间戳 */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /** 客户端ID */
    public String getClientId() {
        return clientId;
    }

    /** 客户端ID */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /** 提醒用户 */
    public String getMomentAtUser() {
        return momentAtUser;
    }

    /** 提醒用户 */
    public void setMomentAtUser(String momentAtUser) {
        this.momentAtUser = momentAtUser;
    }

    public CharSequence getCacheContent(SnsDraftCache snsDraftCache){
        CharSequence text = null;
        // Once set, the memory copy is returned without asking the cache again, so a later change
        // made directly in SnsDraftCache is not seen through this object.
        if (cacheContent != null) {
            text = cacheContent;
        } else {
            // The key joins the raw fields: momentId "m8" with commentId 12 gives "m812"; a null
            // commentId appends the text "null", not 0.
            text = snsDraftCache.getText(momentId + commentId);
            // Only a non-null result is kept, so a missing draft causes a cache lookup on every
            // call.
            if (text != null) {
                cacheContent = text;
            }
        }
        return text;
    }

    public void saveCacheContent(SnsDraftCache snsDraftCache, CharSequence text){
        // Memory and cache are written together under the same key getCacheContent reads; passing
        // null clears the memory copy, so the next read goes back to the cache.
        cacheContent = text;
        snsDraftCache.setText(text, momentId + commentId);
    }
}
