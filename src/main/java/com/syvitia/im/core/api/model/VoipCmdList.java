/*
 * Groups voip command items, with Count given beside the List array.
 */
package com.syvitia.im.core.api.model;

public class VoipCmdList {
    public int Count;
    public VoipCmdItem[] List;
}
