/*
 * Groups command items, with Count given alongside the List array of items.
 */
package com.syvitia.im.core.api.model;

public class CmdList {
    public int Count;
    public CmdItem[] List;
}
