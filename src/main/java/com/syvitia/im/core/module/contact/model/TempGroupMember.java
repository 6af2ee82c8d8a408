/*
 * Public fields and no behavior. An instance is handed to MsgContentParser's temp-group parse
 * methods, and any field not assigned keeps its default of null or 0.
 */
package com.syvitia.im.core.module.contact.model;

/**
 * A member entering or leaving a face-to-face (temporary) group, as parsed from a group system
 * message. opt is "enter" for a join; the short form of the message carries the group number in it.
 */
public class TempGroupMember {
    public String optusername;
    public String optnickname;
    public long groupid;
    public String opt;
    public String smallheadimgurl;
}
