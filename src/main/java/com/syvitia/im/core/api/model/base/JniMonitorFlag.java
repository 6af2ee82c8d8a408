/*
 * Holds four numeric switches, each a long, for a request's monitoring and channel choices.
 */
package com.syvitia.im.core.api.model.base;

public class JniMonitorFlag {
    /* 是否添加监控 */
    public long MonitorFlag0;
    /* 是否送测 */
    public long MonitorFlag1;
    /* 是否强制走ping信道 */
    public long MonitorFlag2;
    /* 是否强制走broadcast信道 */
    public long MonitorFlag3;
}
