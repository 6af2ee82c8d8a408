/*
 * Gives empty bodies for the reconnect, login result, status, server info and notice callbacks, so
 * a subclass can override only the events it handles.
 */
package com.syvitia.im.core.callback;

import com.syvitia.im.core.module.account.model.ServerNotify;

public class ServerNotifyAdapter implements ServerNotifyCallback
{
	public void onReconnect() {}
	public void onResult(int errType, String strSessionId) {}
	public void onStatusChange(int keepAlive, int lSvrKick, int error) {}
	public void onServerInfo(String title, int action, String MD5,
			String url, String text, String version) {}
	public void onNotifyMessage(int uMsgNote, String strTips) {}
	public void onServerNotify(ServerNotify serverNotify) {}
}
