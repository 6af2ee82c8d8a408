/*
 * Serializable carrier for an operation's outcome: type, return code, message, URL, a private list
 * and flags. isSuccess treats retCode zero as success, so any nonzero code counts as failure.
 */
package com.syvitia.im.core.thread;

import java.io.Serializable;
import java.util.List;

public class DataBean<T> implements Serializable {

	private static final long serialVersionUID = -8088037237008750931L;
	public long operType;
	public int retCode;
	public String message;
	public String url;

	private List<T> list;
	public Class _class;

	public long runTime;

	public boolean snsIsFirstAdd = false;
	public int snsCount = 0;
	
	public boolean result = false;

	public final boolean isSuccess() {
		return retCode == 0;
	}
	

}
