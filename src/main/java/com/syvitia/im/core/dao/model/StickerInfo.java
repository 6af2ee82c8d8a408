/*
 * Holds one sticker pack's record as plain mutable fields, with one getter and one setter per
 * field. Every numeric getter except getId maps a null field to zero, so reading through getters
 * cannot tell an unset number from a stored zero. getId and every String getter return the field
 * exactly as stored, null included. The full constructor fills every field except limitTime and
 * remark, which can only be set through their setters.
 */
package com.syvitia.im.core.dao.model;

public class StickerInfo {

    /**
     * getId is the only numeric getter in this class that returns null instead of zero, so callers
     * can still test this value against null.
     */
    private Long id;
    private String name;
    private Long stickId;
    private String displayName;
    private String iconPath;
    private Integer state;
    private String url;
    private String desc;
    private String condition;
    private Integer format;
    private Integer type;
    private String author;
    private Double price;
    private Integer size;
    private Integer source;
    private Long createtime;
    private Long importTime;
    private String version;
    private String coverMd5;
    private Integer isMine;
    private Integer sort;
    private Long status;
    private Integer count;
    private String thumbs;
    private Integer isFromstore;
    private String iconActiveUrl;
    private String iconInactiveUrl;
    private String pcEmojiIconUrlPrefix;
    private Integer isHide;
    /**
     * The server's time limit of the pack ("0" or empty: none).
     */
    private String limitTime;
    /**
     * The server's reserve text, a JSON object of task details (see StickerInfoCopy.parseRemark).
     */
    private String remark;

    /**
     * Leaves every field null, so the numeric getters read zero and the String getters read null
     * until setters run.
     */
    public StickerInfo() {
    }

    /**
     * Sets only id; every other field, limitTime and remark included, stays null until its setter
     * is called.
     */
    public StickerInfo(Long id) {
        this.id = id;
    }

    /**
     * Assigns 29 fields in declaration order. limitTime and remark have no parameter here, so a
     * copy built with this constructor loses them unless their setters are called afterwards. Many
     * neighbouring parameters share a type, such as iconActiveUrl, iconInactiveUrl and
     * pcEmojiIconUrlPrefix. Arguments passed in the wrong order therefore still compile and land
     * in the wrong field.
     */
    public StickerInfo(Long id, String name, Long stickId, String displayName, String iconPath, Integer state, String url, String desc, String condition, Integer format, Integer type, String author, Double price, Integer size, Integer source, Long createtime, Long importTime, String version, String coverMd5, Integer isMine, Integer sort, Long status, Integer count, String thumbs, Integer isFromstore, String iconActiveUrl, String iconInactiveUrl, String pcEmojiIconUrlPrefix, Integer isHide) {
        this.id = id;
        this.name = name;
        this.stickId = stickId;
        this.displayName = displayName;
        this.iconPath = iconPath;
        this.state = state;
        this.url = url;
        this.desc = desc;
        this.condition = condition;
        this.format = format;
        this.type = type;
        this.author = author;
        this.price = price;
        this.size = size;
        this.source = source;
        this.createtime = createtime;
        this.importTime = importTime;
        this.version = version;
        this.coverMd5 = coverMd5;
        this.isMine = isMine;
        this.sort = sort;
        this.status = status;
        this.count = count;
        this.thumbs = thumbs;
        this.isFromstore = isFromstore;
        this.iconActiveUrl = iconActiveUrl;
        this.iconInactiveUrl = iconInactiveUrl;
        this.pcEmojiIconUrlPrefix = pcEmojiIconUrlPrefix;
        this.isHide = isHide;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStickId() {
        // The int literal widens to long, so null yields 0L, and a stored value is unboxed and
        // reboxed. For example, after setStickId(null) this returns 0, and after setStickId(7L) it
        // returns 7.
        return stickId == null ? 0 : stickId;
    }

    public void setStickId(Long stickId) {
        // Stores null as given, since the zero default is applied only by the getter. Inside this
        // class the field itself can therefore still be null.
        this.stickId = stickId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public Integer getState() {
        // A null state reads as 0, the same as a state explicitly set to 0.
        return state == null ? 0 : state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Integer getFormat() {
        return format == null ? 0 : format;
    }

    public void setFormat(Integer format) {
        this.format = format;
    }

    public Integer getType() {
        return type == null ? 0 : type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Double getPrice() {
        // Uses 0.0 so both branches are double: null gives 0.0, and a stored 2.5 gives 2.5.
        return price == null ? 0.0 : price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getSize() {
        return size == null ? 0 : size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getSource() {
        return source == null ? 0 : source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Long getCreatetime() {
        // createtime and importTime both read 0 when unset, so an absent time cannot be told apart
        // from a stored 0.
        return createtime == null ? 0 : createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public Long getImportTime() {
        return importTime == null ? 0 : importTime;
    }

    public void setImportTime(Long importTime) {
        this.importTime = importTime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCoverMd5() {
        return coverMd5;
    }

    public void setCoverMd5(String coverMd5) {
        this.coverMd5 = coverMd5;
    }

    public Integer getIsMine() {
        return isMine == null ? 0 : isMine;
    }

    public void setIsMine(Integer isMine) {
        this.isMine = isMine;
    }

    public Integer getSort() {
        return sort == null ? 0 : sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Long getStatus() {
        // status is a Long while state is an Integer; both fall back to zero on null.
        return status == null ? 0 : status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public Integer getCount() {
        return count == null ? 0 : count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getThumbs() {
        return thumbs;
    }

    public void setThumbs(String thumbs) {
        this.thumbs = thumbs;
    }

    public Integer getIsFromstore() {
        // The Integer flags isFromstore and isHide read 0 when null, so an unset flag behaves like
        // a stored 0.
        return isFromstore == null ? 0 : isFromstore;
    }

    public void setIsFromstore(Integer isFromstore) {
        this.isFromstore = isFromstore;
    }

    public String getIconActiveUrl() {
        return iconActiveUrl;
    }

    public void setIconActiveUrl(String iconActiveUrl) {
        this.iconActiveUrl = iconActiveUrl;
    }

    public String getIconInactiveUrl() {
        return iconInactiveUrl;
    }

    public void setIconInactiveUrl(String iconInactiveUrl) {
        this.iconInactiveUrl = iconInactiveUrl;
    }

    public String getPcEmojiIconUrlPrefix() {
        return pcEmojiIconUrlPrefix;
    }

    public void setPcEmojiIconUrlPrefix(String pcEmojiIconUrlPrefix) {
        this.pcEmojiIconUrlPrefix = pcEmojiIconUrlPrefix;
    }

    public Integer getIsHide() {
        return isHide == null ? 0 : isHide;
    }

    public void setIsHide(Integer isHide) {
        this.isHide = isHide;
    }

    public String getLimitTime() {
        // Returned as stored, with no default. It is null when the record came from the full
        // constructor and setLimitTime was never called.
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public String getRemark() {
        // Like limitTime, this has no default and is never filled by a constructor, so it is null
        // until setRemark runs.
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
