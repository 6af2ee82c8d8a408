/*
 * Plain record of a shared location: its display name and its link.
 */
package com.syvitia.im.core.module.chat.model;

public class LocInfo {
    public String     map_location_name;                    /* 位置名称 */
    public String     map_url;                      /* 位置链接地址 */
}
