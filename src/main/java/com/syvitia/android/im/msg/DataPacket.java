/*
 * Holds IDs, a JSON string and an index-addressed list of byte buffers.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class DataPacket {
	public long					iMMFuncID;
	public long					iRequestCmdID;							// 执行组件的函数ID
	public long					iResponseCmdID;
	public String				strJson;								// json内容
	public ArrayList<byte[]>	bufferList								= new ArrayList<byte[]>();
	public String				strRequestStructName;
	public String				strResponseStructName;

	/**
	 * 获取指定位置的buffer结构
	 */
	public byte[] getBufferFromList(int aRequestPos) {
		// A position at or past the end returns null instead of throwing.
		if (aRequestPos >= bufferList.size()) {
			return null;
		}

		return bufferList.get(aRequestPos);
	}

	/**
	 * 获取带传参结构在数组中的位置
	 */
	public int getBufferPos(byte[] aBuffer) {
		// Appends, then returns that item's index: 0 for the first add on an empty list.
		bufferList.add(aBuffer);
		return bufferList.size() - 1;
	}

	/**
	 * 添加传参结构到数组
	 */
	public void addBufferToList(byte[] aBuffer) {
		bufferList.add(aBuffer);

	}

	/**
	 * 获取最后一个传参结构的下标
	 */
	public int getBufferLenth() {
		// Returns the last index, not the count, so an empty list gives -1.
		int iLenth = bufferList.size() - 1;
		return iLenth;
	}

}
