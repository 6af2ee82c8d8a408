/*
 * Plain data holder for a group's room type, name and topic, with public fields and no logic.
 */
package com.syvitia.im.core.api.model;

public class SimpleGroupInfo {

    public long    RoomType;
    public String  GroupName;
    public String  Topic;

}
