/*
 * Response holder for paging counts and a batch list that addEmoticonBatch appends to in order.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class EmoticonBatchListResponse extends BaseResponse {
	public int							iSkip;
	public int							iTotalCount;
	public ArrayList<EmoticonBatch>	emoticonBatchList	= new ArrayList<EmoticonBatch>();

	public void addEmoticonBatch(EmoticonBatch batch) {
		emoticonBatchList.add(batch);
	}
}
