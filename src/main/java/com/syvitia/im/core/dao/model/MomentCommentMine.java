/*
 * Carries one of the user's own comments on a moment, together with a copy of that moment's data
 * (author, thumbnail URL, text, XML, @-members) and the details of any comment it replies to.
 * Boxed fields are filled by the full constructor or by setters, and most numeric getters map null
 * to 0. Public fields for translation, the referenced Moment and the split @-arrays sit outside
 * the constructor and accessors, so they must be assigned directly. getMomentComment copies the
 * comment-related part into a new MomentComment.
 */
package com.syvitia.im.core.dao.model;

public class MomentCommentMine {

    /** id */
    private Long id;
    /** m_sId 动态ID */
    private String momentId;
    /** PC消息ID */
    private String pcClientId;
    /** 评论ID */
    private Integer commentId;
    /** 用户名 */
    private String userName;
    /** 用户昵称　 */
    private String nickName;
    /** 内容　 */
    private String content;
    /** 评论类型(0.普通评论，1.回复评论)　 */
    private Integer type;
    /** 回复的评论id　 */
    private Integer replyId;
    /** 回复id用户名 */
    private String replyUserName;
    /** 回复id昵称 */
    private String replyNickName;
    /** 回复类型　 */
    private Integer replyType;
    /** 多个@用户的用户名 */
    private String atUser;
    /** 发送状态 */
    private Integer status;
    /** 动态缩略图 */
    private String momentUrl;
    /** 动态内容 */
    private String momentContent;
    /** 动态用户名 */
    private String momentUsername;

    /** 回复内容 */
    private String replyContent;
    /**  时间 */
    private Long timestamp;
    /** 本地消息id */
    private String clientId;
    /** @动态用户成员 */
    private String momentAtUser;
    /** @动态用户昵称 */
    private String momentNickname;
    /** 动态@类型(0:该动态可见更新 1:该动态可见不更新2：该动态不可见) */
    private Integer notifyType;
    /** 动态用户年龄 */
    private Integer age;
    /** 动态用户性别 */
    private Integer sex;
    /** 动态xml */
    private String momentXml;
    /**
     * 是否显示翻译（或者原文）
     */
    public boolean isTranslationShow;
    /**
     * 翻译内容
     */
    public String translation;
    /**
     * 被评论的动态
     */
    public Moment referMoment;
    /**
     * 内容@的用户列表
     */
    public String atUsers[] = null;
    /**
     * 内容@的用户昵称列表
     */
    public String atNickNames[] = null;
    /**
     * 解析过的动态@用户列表
     */
    public String momentAtUsers[] = null;

    /**
     * Holds nicknames alongside momentAtUsers. Like the other public arrays it starts null, and no
     * constructor or accessor here fills it.
     */
    public String momentAtNickNames[] = null;
	/**
	 * Leaves every field null, yet the getters for commentId, type, replyId, replyType, status,
	 * timestamp, notifyType, age and sex still report 0.
	 */
	public MomentCommentMine() {
	}

    public MomentCommentMine(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the order of the private fields. The public translation, referMoment and
     * array fields are not among them and keep their defaults of false or null.
     */
    public MomentCommentMine(Long id, String momentId, String pcClientId, Integer commentId, String userName, String nickName, String content, Integer type, Integer replyId, String replyUserName, String replyNickName, Integer replyType, String atUser, Integer status, String momentUrl, String momentContent, String momentUsername, String replyContent, Long timestamp, String clientId, String momentAtUser, String momentNickname, Integer notifyType, Integer age, Integer sex, String momentXml) {
        this.id = id;
        this.momentId = momentId;
        this.pcClientId = pcClientId;
        this.commentId = commentId;
        this.userName = userName;
        this.nickName = nickName;
        this.content = content;
        this.type = type;
        this.replyId = replyId;
        this.replyUserName = replyUserName;
        this.replyNickName = replyNickName;
        this.replyType = replyType;
        this.atUser = atUser;
        this.status = status;
        this.momentUrl = momentUrl;
        this.momentContent = momentContent;
        this.momentUsername = momentUsername;
        this.replyContent = replyContent;
        this.timestamp = timestamp;
        this.clientId = clientId;
        this.momentAtUser = momentAtUser;
        this.momentNickname = momentNickname;
        this.notifyType = notifyType;
        this.age = age;
        this.sex = sex;
        this.momentXml = momentXml;
    }

    /**
     * Unlike the Integer getters, this returns null when id is unset.
     */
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

    public String getPcClientId() {
        return pcClientId;
    }

    public void setPcClientId(String pcClientId) {
        this.pcClientId = pcClientId;
    }

    /**
     * A null commentId reads as 0 here, but getMomentComment copies the raw field and so can hand
     * null on.
     */
    public Integer getCommentId() {
    	return commentId == null ? 0 : commentId;
    }

    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Per the field's note, 0 is a normal comment and 1 is a reply, so an unset type reads as a
     * normal comment.
     */
    public Integer getType() {
    	return type == null ? 0 : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getReplyId() {
    	return replyId == null ? 0 : replyId;
    }

    public void setReplyId(Integer replyId) {
        this.replyId = replyId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    /**
     * Null reads as 0. replyType is not carried over by getMomentComment.
     */
    public Integer getReplyType() {
    	return replyType == null ? 0 : replyType;
    }

    public void setReplyType(Integer replyType) {
        this.replyType = replyType;
    }

    public String getAtUser() {
        return atUser;
    }

    public void setAtUser(String atUser) {
        this.atUser = atUser;
    }

    public Integer getStatus() {
    	return status == null ? 0 : status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMomentUrl() {
        return momentUrl;
    }

    public void setMomentUrl(String momentUrl) {
        this.momentUrl = momentUrl;
    }

    public String getMomentContent() {
        return momentContent;
    }

    public void setMomentContent(String momentContent) {
        this.momentContent = momentContent;
    }

    public String getMomentUsername() {
        return momentUsername;
    }

    public void setMomentUsername(String momentUsername) {
        this.momentUsername = momentUsername;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    /**
     * An unset time reads as 0. In the conditional, the int 0 and the Long are unboxed to long,
     * and the result is boxed back to Long for the return.
     */
    public Long getTimestamp() {
    	return timestamp == null ? 0 : timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMomentAtUser() {
        return momentAtUser;
    }

    public void setMomentAtUser(String momentAtUser) {
        this.momentAtUser = momentAtUser;
    }

    public String getMomentNickname() {
        return momentNickname;
    }

    public void setMomentNickname(String momentNickname) {
        this.momentNickname = momentNickname;
    }

    /**
     * Null reads as 0, the first case in the field's note (moment visible and updated).
     */
    public Integer getNotifyType() {
    	return notifyType == null ? 0 : notifyType;
    }

    public void setNotifyType(Integer notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * Null reads as 0 for both age and sex, so an unknown value and a stored 0 look the same to
     * callers.
     */
    public Integer getAge() {
    	return age == null ? 0 : age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getSex() {
    	return sex == null ? 0 : sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getMomentXml() {
        return momentXml;
    }

    public void setMomentXml(String momentXml) {
        this.momentXml = momentXml;
    }

    /**
     * Builds a new MomentComment from 16 fields by direct field access rather than through the
     * getters, so nulls pass on unchanged. It does not copy id, pcClientId, replyType, momentUrl,
     * momentContent, momentNickname, notifyType, age, sex, momentXml or any public field, so those
     * are absent from the result.
     */
    public MomentComment getMomentComment(){
    	MomentComment comment=new MomentComment();
    	comment.setAtUser(atUser);
    	comment.setClientId(clientId);
    	comment.setCommentId(commentId);
    	comment.setContent(content);
    	comment.setMomentAtUser(momentAtUser);
    	comment.setMomentId(momentId);
    	comment.setMomentUsername(momentUsername);
    	comment.setNickName(nickName);
    	comment.setReplyContent(replyContent);
    	comment.setReplyId(replyId);
    	comment.setReplyNickName(replyNickName);
    	comment.setReplyUserName(replyUserName);
    	comment.setStatus(status);
    	comment.setTimestamp(timestamp);
    	comment.setType(type);
    	comment.setUserName(userName);
    	return comment;
    	
    }
}
