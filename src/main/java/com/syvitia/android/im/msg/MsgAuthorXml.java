/*
 * Plain holder with no behavior: every field is text except LinkFlag, an int, so ImgLength stays
 * an unparsed string and a reader converts it itself.
 */
package com.syvitia.android.im.msg;

/**
 * The "system" element of a message sent by an official account.
 */
public class MsgAuthorXml {
	public String	title;
	public String	text;
	public String	ImgUrl;
	public String	ImgLength;
	public String	ExtenalUrl;
	public String	JumpPage;
	public String	JumpParam1;
	public String	JumpParam2;
	public String	MoreText;
	public int		LinkFlag;
}
