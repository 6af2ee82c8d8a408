/*
 * Pairs an integer command id with the raw bytes of that command.
 */
package com.syvitia.im.core.api.model;

import com.syvitia.im.core.api.model.base.ByteBuff;

public class CmdItem {
    public int CmdId;
    public ByteBuff CmdBuf;
}
