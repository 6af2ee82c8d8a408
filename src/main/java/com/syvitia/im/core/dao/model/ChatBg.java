/*
 * Plain holder for a chat background record, with one constructor that takes all twenty-one fields
 * in declaration order. Getters and setters copy values with no checks. Field names keep their
 * underscores, so the accessors are getOrg_url, getThumb_path and so on. Every field is a boxed
 * type, so any of them can be null when unset.
 */
package com.syvitia.im.core.dao.model;

/**
 * A chat background: names, image URLs and local paths, status, source, validity, the
 * bubble types and font colours it sets, and its version.
 */
public class ChatBg {

    private Long id;
    private String name;
    private String disc;
    /**
     * org_url and thumb_url hold the full image and thumbnail URLs, and org_path and thumb_path
     * hold their local paths. Each is set separately, so a path can be null while its URL is set.
     */
    private String org_url;
    private String thumb_url;
    private String org_path;
    private String thumb_path;
    /**
     * status is a Long while source is an Integer, so comparisons must use matching boxed types.
     * Long.equals on an Integer returns false even for the same number.
     */
    private Long status;
    private Integer source;
    /**
     * Kept as a Long number; whoever writes it decides the unit.
     */
    private Long create_time;
    private String author;
    /**
     * A String, not a number, so any limit it expresses must be parsed by the caller.
     */
    private String time_limit;
    /**
     * type1 to type6 are six separate Integer slots with no array behind them. Adding a seventh
     * needs a new field, a new constructor parameter and new accessors.
     */
    private Integer type1;
    private Integer type2;
    private Integer type3;
    private Integer type4;
    private Integer type5;
    private Integer type6;
    /**
     * font_color1 and font_color2 are text, so the colour format is whatever the writer stored.
     */
    private String font_color1;
    private String font_color2;
    /**
     * Integer, unlike status and create_time, which are Long.
     */
    private Integer version;

    public ChatBg() {
    }

    /**
     * The parameter order must match the field order exactly. Swapping two Integer or String
     * arguments still compiles but fills the wrong fields; for example, passing type2's value
     * first stores it in type1.
     */
    public ChatBg(Long id, String name, String disc, String org_url, String thumb_url, String org_path, String thumb_path, Long status, Integer source, Long create_time, String author, String time_limit, Integer type1, Integer type2, Integer type3, Integer type4, Integer type5, Integer type6, String font_color1, String font_color2, Integer version) {
        this.id = id;
        this.name = name;
        this.disc = disc;
        this.org_url = org_url;
        this.thumb_url = thumb_url;
        this.org_path = org_path;
        this.thumb_path = thumb_path;
        this.status = status;
        this.source = source;
        this.create_time = create_time;
        this.author = author;
        this.time_limit = time_limit;
        this.type1 = type1;
        this.type2 = type2;
        this.type3 = type3;
        this.type4 = type4;
        this.type5 = type5;
        this.type6 = type6;
        this.font_color1 = font_color1;
        this.font_color2 = font_color2;
        this.version = version;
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

    public String getDisc() {
        return disc;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    public String getOrg_url() {
        return org_url;
    }

    public void setOrg_url(String org_url) {
        this.org_url = org_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getOrg_path() {
        return org_path;
    }

    public void setOrg_path(String org_path) {
        this.org_path = org_path;
    }

    public String getThumb_path() {
        return thumb_path;
    }

    public void setThumb_path(String thumb_path) {
        this.thumb_path = thumb_path;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTime_limit() {
        return time_limit;
    }

    public void setTime_limit(String time_limit) {
        this.time_limit = time_limit;
    }

    public Integer getType1() {
        return type1;
    }

    public void setType1(Integer type1) {
        this.type1 = type1;
    }

    public Integer getType2() {
        return type2;
    }

    public void setType2(Integer type2) {
        this.type2 = type2;
    }

    public Integer getType3() {
        return type3;
    }

    public void setType3(Integer type3) {
        this.type3 = type3;
    }

    public Integer getType4() {
        return type4;
    }

    public void setType4(Integer type4) {
        this.type4 = type4;
    }

    public Integer getType5() {
        return type5;
    }

    public void setType5(Integer type5) {
        this.type5 = type5;
    }

    public Integer getType6() {
        return type6;
    }

    public void setType6(Integer type6) {
        this.type6 = type6;
    }

    public String getFont_color1() {
        return font_color1;
    }

    public void setFont_color1(String font_color1) {
        this.font_color1 = font_color1;
    }

    public String getFont_color2() {
        return font_color2;
    }

    public void setFont_color2(String font_color2) {
        this.font_color2 = font_color2;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
