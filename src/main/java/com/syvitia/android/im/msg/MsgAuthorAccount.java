/*
 * Bundles an AddMsg, its MsgAuthorXml, an XML string and a command id.
 */
package com.syvitia.android.im.msg;

public class MsgAuthorAccount {
	public AddMsg msg;
	public MsgAuthorXml msgxml;
	public String MsgLinkTextXML;
	public int nCmdID;
}
