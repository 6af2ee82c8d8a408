/*
 * Shows the built-in smileys in a grid and inserts the tapped one as its code text, covered by an
 * ImageSpan of its picture. The mode comes from the "sysemoji_flag" argument. In mode 0 the span
 * goes to the EmoticonSelectListener; any other mode edits the host activity's message field in
 * place, within a length cap. The thumbnail and code arrays from SmileyData are paired by
 * position, so one grid position picks both the picture and the inserted text.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.SmileyData;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemEmojiFragment extends BaseFragment {

	private GridView gridView;
	int[] emojiImages;
	String[] emojiNames;
	/**
	 * 0(默认):聊天框，1:留言墙回复
	 */
	public int emojiType;
	/**
	 * 输入框，当emojiType==1,2时生效
	 */
	EditText messageEdit;
	/**
	 * Set from outside this class; when it is null, taps in mode 0 insert nothing.
	 */
	EmoticonsFragment.EmoticonSelectListener emojiListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			emojiType = args.getInt("sysemoji_flag", 0);
		} else {
			emojiType = 0;
		}

		View inflatedView = null;
		// Only mode 1 uses the layout variant; every other mode, including 2, uses the default
		// panel layout.
		if (emojiType == 1) {
			inflatedView = inflater.inflate(R.layout.fragment_emoji_panel_with_height, null);
		} else {
			inflatedView = inflater.inflate(R.layout.fragment_emoji_panel, null);
		}

		gridView = (GridView) inflatedView.findViewById(R.id.gv_emoji);

		// Positions come from the image list built by getDataSourse, so emojiNames must be at
		// least as long as emojiImages.
		emojiImages = SmileyData.smileyThumbs;
		emojiNames = SmileyData.smileyCodes;

		gridView.setAdapter(new SimpleAdapter(getHostActivity(), getDataSourse(), R.layout.layout_emoji_item,
				new String[] { "image" }, new int[] { R.id.image }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Drawable d = null;
				// A missing drawable is logged and the tap ignored, so no text is inserted.
				try {
					d = getResources().getDrawable(emojiImages[position]);
				} catch (Exception e1) {
					AppLogger.logError("SysEmoji input", e1.getMessage());
					return;
				}
				ImageSpan span = new ImageSpan(d);

				SpannableString emoticon = new SpannableString(emojiNames[position]);
				// The span covers the whole code, so the code's characters are drawn as one
				// picture while the text still holds the code.
				emoticon.setSpan(span, 0, emojiNames[position].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (emojiType == 0) {
					// 聊天表情
					if (emojiListener != null) {
						emojiListener.insertEmoji(emoticon);
					}
				} else {
					int maxLength;
					// Mode 1 allows 5000 characters and any other non-zero mode 1000; e.g. with
					// 998 characters typed and a 3-character code, the total of 1001 exceeds 1000,
					// so a toast with the limit appears instead.
					if (1 == emojiType) {
						maxLength = 5000;
					} else {
						maxLength = 1000;
					}
					// 输入框
					if (messageEdit.getText().toString().length() + emoticon.length() <= maxLength) {
						// The text is rebuilt around the cursor, keeping the existing spans before
						// and after it, so the smiley lands at the selection start.
						Spannable spannable = messageEdit.getText();
						int index = messageEdit.getSelectionStart();
						SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
						stringBuilder.append(spannable.subSequence(0, index));// 光标前
						stringBuilder.append(emoticon);// 表情名
						stringBuilder.append(spannable.subSequence(index, spannable.length()));// 光标后
						messageEdit.setText(stringBuilder);

						// 把光标定位到表情的后面
						int editSelection = index + emoticon.length();
						// Clamped to the field's length so setSelection never receives an index
						// past the end.
						if (editSelection > messageEdit.length()) {
							editSelection = messageEdit.length();
						}
						messageEdit.setSelection(editSelection);
					} else {
						String lengthErrorString = String.format(getString(R.string.moment_comment_length_error),
								maxLength);
						Toast.makeText(getHostActivity(), lengthErrorString, Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		// Assigned after the click listener is set; the listener reads messageEdit only when a
		// cell is tapped, so this value is in place by then.
		messageEdit = (EditText) getHostActivity().findViewById(R.id.chat_view_media_etit_message);
		return inflatedView;
	}

	public static void prepare(int type) {
	}

	/**
	 * One map per thumbnail under the key "image", the key SimpleAdapter binds to R.id.image; list
	 * order equals array order, so a grid position indexes both arrays.
	 */
	private List<Map<String, Object>> getDataSourse() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < emojiImages.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", emojiImages[i]);
			listItems.add(listItem);
		}
		return listItems;
	}
}
