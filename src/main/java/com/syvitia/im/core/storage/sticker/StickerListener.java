/*
 * Sticker callback contract covering end, result, info and state reports by category, a list of
 * flags, and update and detail reports that carry a position; every method is abstract.
 */
package com.syvitia.im.core.storage.sticker;

import com.syvitia.im.core.storage.Callback;

public interface StickerListener extends Callback {
	public void onStickerEnd();

	public void onStickerResult(int errCode, String category);

	public void onStickerInfo(int errCode, String category);
	public void onStickerState(int errCode, String category);

	public void onStickerList(int errCode, String[] flag);

	public void onStickerUpdate(int errCode, int update, int position);

	public void onStickerDetail(int errCode, int update, int position);

}
