/*
 * Request to bind or unbind a third-party ID, where the field comments give the meaning of each
 * code.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

public class PlugBindOptRequest extends JniRequest {
    public int OptCode;  //绑定或解绑  0：绑定，1:解绑
    public String PlugID;  //绑定或解绑的第三方ID，比如微信ID,facebookid
    public int PlugType;   //绑定或解绑的第三方类型  0：微信，1:facebook,2:厘米
}
