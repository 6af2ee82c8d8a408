package com.syvitia.im.core.api.model;

import com.syvitia.im.core.api.model.base.ByteBuff;

/**
 * Plain data holder for one import item: a creation time, two string identifiers and a ByteBuff
 * descriptor list.
 */
public class SnsImportItem {

    public long       CreateTime;

    public String     Id;

    public String     ClientId;

    public ByteBuff   ObjectDescList;

}
