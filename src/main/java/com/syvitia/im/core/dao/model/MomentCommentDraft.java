/*
 * Holds one unsent comment on a moment: the moment it targets, which screen it came from, an
 * optional comment id, the text, an @-mention target and a time. Fields are filled by one of three
 * constructors or by setters. The Integer and Long getters turn an unset value into 0 instead of
 * null.
 */
package com.syvitia.im.core.dao.model;

public class MomentCommentDraft {

	/**
	 * 来自动态时间线
	 */
	public static final int FLAG_TIMELINE = 0;

	/**
	 * 来自用户资料页面
	 */
	public static final int FLAG_USERPAGE = 1;

	/**
	 * 来自动态大图页面
	 */
	public static final int FLAG_DETAIL = 2;

	/**
	 * 来自我的评论
	 */
	public static final int FLAG_MYCOMMENT = 3;


    /**
     * Stays null under the no-argument constructor, and its getter, unlike the numeric ones,
     * passes null through unchanged.
     */
    private Long id;

    /** 动态Id */
    private String momentid;
    /**  来源，取值见 FLAG_* 常量 */
    private Integer flag;
    /** 评论id */
    private Integer commentid;
    /** 评论内容 */
    private String content;
    /** 时间 */
    private Long timestamp;
    /** @谁 */
    private String atUserName;
    /** @谁昵称 */
    private String atNickName;
	public MomentCommentDraft() {
	}

    public MomentCommentDraft(Long id) {
        this.id = id;
    }

    public MomentCommentDraft(Long id, String momentid, Integer flag, Integer commentid, String content, Long timestamp, String atUserName, String atNickName) {
        this.id = id;
        this.momentid = momentid;
        this.flag = flag;
        this.commentid = commentid;
        this.content = content;
        this.timestamp = timestamp;
        this.atUserName = atUserName;
        this.atNickName = atNickName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMomentid() {
        return momentid;
    }

    public void setMomentid(String momentid) {
        this.momentid = momentid;
    }

    /**
     * Null reads as 0, which equals FLAG_TIMELINE, so a draft whose source was never set is
     * treated as coming from the timeline.
     */
    public Integer getFlag() {
    	return flag == null ? 0 : flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    /**
     * Returns 0 for an unset commentid, so callers cannot tell a stored 0 from a missing value.
     */
    public Integer getCommentid() {
    	return commentid == null ? 0 : commentid;
    }

    public void setCommentid(Integer commentid) {
        this.commentid = commentid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getTimestamp() {
    	return timestamp == null ? 0 : timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAtUserName() {
        return atUserName;
    }

    public void setAtUserName(String atUserName) {
        this.atUserName = atUserName;
    }

    public String getAtNickName() {
        return atNickName;
    }

    public void setAtNickName(String atNickName) {
        this.atNickName = atNickName;
    }

}
