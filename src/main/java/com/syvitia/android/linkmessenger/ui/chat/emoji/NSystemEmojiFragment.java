/*
 * Shows a paged grid of built-in emoji and turns each tap into an image span laid over the emoji's
 * text code. onCreateView builds the view only once and keeps it in mView. Later calls only detach
 * it from its old parent, so the adapter, pager and list survive view re-creation. The
 * sysemoji_flag argument decides where a tapped emoji goes: with 0 it is handed to listener,
 * otherwise it is spliced into the host activity's message box under a length cap. attachIndicator
 * binds an outside page indicator, but until onCreateView has built the adapter it only stores it.
 */
package com.syvitia.android.linkmessenger.ui.chat.emoji;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvitia.common.AppLogger;
import com.syvitia.common.DisplayUtil;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.chat.emoji.EmojiAdapter;
import com.syvitia.android.linkmessenger.global.SmileyData;
import com.syvitia.android.linkmessenger.model.EmojiChat;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class NSystemEmojiFragment extends BaseFragment {
	private View mView = null;

	private ViewPager pager;
	private EmojiAdapter adapter;
	// 0 passes emojis to the listener; any other value inserts them into the message box
	public int emojiFlag = 0;
	private CirclePageIndicator pageIndicator;
	private boolean pendingRefresh;
	public NEmoticonsFragment.EmoticonListener listener;

	private ArrayList<EmojiChat> emojiChats;

	/**
	 * Looked up from the host activity at the end of onCreateView, so it is null until the first
	 * view is built; the click handler relies on it whenever emojiFlag is not 0.
	 */
	EditText messageEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A repeat call reuses the cached view; a view can have only one parent, so it must leave
		// its old container before it is returned again.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			Bundle bundle = getArguments();
			int pageStatus = 0;
			if (bundle != null) {
				emojiFlag = bundle.getInt("sysemoji_flag", 0);
			} else {
				emojiFlag = 0;
			}
			mView = inflater.inflate(R.layout.layout_emoji_page, null);
			pager = (ViewPager) mView.findViewById(R.id.pager);
			// Embedded mode: a fixed 192dp pager height, a small top margin and the layout's own
			// indicator; pageStatus 28 reaches the adapter only in this mode.
			if (emojiFlag != 0) {
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pager.getLayoutParams();
				linearParams.topMargin = getResources().getDimensionPixelSize(R.dimen.MiniMargin);
				linearParams.height = DisplayUtil.dpToPx(192.0F);
				pageIndicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);
				pageIndicator.setVisibility(View.VISIBLE);
				pageStatus = 28;
			}
			int[] emjioIds = SmileyData.smileyThumbs;
			String[] emjioMsgs = SmileyData.smileyCodes;
			if (emojiChats == null) {
				emojiChats = new ArrayList<EmojiChat>();
				// Pairs thumbnails and codes by index; the loop runs over the thumbnail array, so
				// the code array must be at least as long.
				for (int i = 0; i < emjioIds.length; i++) {
					EmojiChat emojiChat = new EmojiChat();
					emojiChat.emojiResId = emjioIds[i];
					emojiChat.emojiName = emjioMsgs[i];
					emojiChats.add(emojiChat);
				}
			}
			adapter = new EmojiAdapter(emojiChats, 1, getHostActivity(), pageStatus);
			pager.setAdapter(adapter);

			adapter.onEmojiClickListener = new EmojiAdapter.OnEmojiClickListener() {
				@Override
				public void onEmojiClick(EmojiChat emojiChat, int pos) {
					Drawable drawable = null;
					ImageSpan imgSpan = null;
					try {
						drawable = getResources().getDrawable(emojiChat.emojiResId);
					} catch (Exception e) {
						AppLogger.error("SysEmoji input", e.getMessage());
						return;
					}
					// The span covers the whole code, so the field draws the picture while the
					// underlying text stays the code; a 4-character code gets a span from 0 to 4.
					imgSpan = new ImageSpan(drawable);
					SpannableString spannableString = new SpannableString(emojiChat.emojiName);
					spannableString.setSpan(imgSpan, 0, emojiChat.emojiName.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					if (emojiFlag == 0) {
						if (listener != null) {
							listener.insertEmoji(spannableString);
						}
					} else {
						int maxLength = 0;
						// Flag 1 allows 5000 characters; every other non-zero flag allows 1000.
						if (1 == emojiFlag) {
							maxLength = 5000;
						} else {
							maxLength = 1000;
						}

						// Existing length plus code length must fit the cap: with 1000, 998
						// characters plus a 2-character code gives 1000 and is inserted, while 999
						// plus 2 is refused with a toast.
						if ((messageEdit.getText().toString().length() + spannableString.length()) <= maxLength) {
							Spannable keyWord = messageEdit.getText();
							int start = messageEdit.getSelectionStart();
							SpannableStringBuilder newWord = new SpannableStringBuilder();
							// Rebuilds the text as before-caret, emoji, after-caret, so the emoji
							// lands at the caret rather than at the end.
							newWord.append(keyWord.subSequence(0, start));
							newWord.append(spannableString);
							newWord.append(keyWord.subSequence(start, keyWord.length()));
							messageEdit.setText(newWord);
							// set the cursor;
							int position = start + spannableString.length();
							if (position > messageEdit.length()) {
								position = messageEdit.length();
							}
							messageEdit.setSelection(position);
						} else {
							String notice = String.format(getString(R.string.moment_comment_length_error), maxLength);
							Toast.makeText(MyApplication.getContext(), notice, Toast.LENGTH_SHORT).show();
						}
					}
				}
			};

			if (adapter.pageCount > 0) {
				pager.setCurrentItem(0);
			}
			AppLogger.debug("Emo - sys new");

			if (pageIndicator != null) {
				pageIndicator.setViewPager(pager);
				if (adapter.pageCount > 1)// show the page dots only when there is more than one page
				{
					pageIndicator.setVisibility(View.VISIBLE);
				} else {
					pageIndicator.setVisibility(View.INVISIBLE);
				}
			}

			pendingRefresh = false;
			messageEdit = (EditText) getHostActivity().findViewById(R.id.chat_view_media_etit_message);
		}
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public static void setPanelHeight(int currentEmojiPage) {
	}

	public final void attachIndicator(CirclePageIndicator indicator, int orientation) {
		pageIndicator = indicator;
		// The indicator is stored even on the early return; a later onCreateView binds it, unless
		// embedded mode replaces it with the layout's own.
		if (adapter == null || indicator == null)
			return;
		// Orientation 2 jumps to the first page and 3 to the last; any other value keeps the
		// current page.
		switch (orientation) {
		case 2:
			pager.setCurrentItem(0);
			break;
		case 3:
			pager.setCurrentItem(adapter.pageCount - 1);
			break;
		}
		indicator.setViewPager(pager);
		indicator.setCurrentItem(pager.getCurrentItem());
		if (adapter.pageCount > 1)// show the page dots only when there is more than one page
		{
			indicator.setVisibility(View.VISIBLE);
		} else {
			// GONE here, unlike the INVISIBLE used in onCreateView, so a single page also frees
			// the indicator's space.
			indicator.setVisibility(View.GONE);
		}
		indicator.invalidate();
	}
}
