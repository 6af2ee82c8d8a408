/*
 * Common header for requests: session key, user id, client version, device type and ID, scene,
 * sequence, reserve and monitor flags.
 */
package com.syvitia.im.core.api.model.base;

public class JniBaseRequest {
    /**
     * Created eagerly, so MonitorFlag is non-null on any new instance.
     */
    public JniMonitorFlag MonitorFlag = new JniMonitorFlag();
    public int          SessionKey;
    /* 用户唯一标识 */
    public long         Uin;
    /* 客户端版本号 */
    public int          ClientVersion;
    /* 设备类型  IOS,IPAD,AND等*/
    public int          DeviceType;
    /* 设备唯一标识 */
    public int          DeviceID;
    public long         Scene;
    /* 序列号 */
    public long         Seq;
    /* 保留字段*/
    public StringBuff   Reserve;
}
