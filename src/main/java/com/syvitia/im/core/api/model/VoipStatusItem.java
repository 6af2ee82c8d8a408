/*
 * Holds one member's uid, name, status and sequence, and is Serializable for use inside
 * VoipRoomInfo.
 */
package com.syvitia.im.core.api.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class VoipStatusItem implements Serializable {
    public long UId;
    public String Username;
    public int Status;
    public int Sequence;
}
