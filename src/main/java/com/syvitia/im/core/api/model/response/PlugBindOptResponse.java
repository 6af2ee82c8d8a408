package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//插件绑定操作
//10600005
public class PlugBindOptResponse extends JniResponse {

}
