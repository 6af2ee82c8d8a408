/*
 * Pairs an integer voip command id with that command's raw bytes.
 */
package com.syvitia.im.core.api.model;

import com.syvitia.im.core.api.model.base.ByteBuff;

public class VoipCmdItem {
    public int CmdId;
    public ByteBuff CmdBuf;
}
