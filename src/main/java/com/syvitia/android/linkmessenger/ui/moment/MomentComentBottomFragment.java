/*
 * Runs the comment input bar under a moment: a text field, a send button, emoji and keyboard
 * toggles, and a bottom panel that hosts an emoji fragment. A text watcher tracks "@" mentions.
 * Text typed after an open "@" filters an external contact list, picking a friend appends it to
 * atFriends and inserts its name, and deleting a tab-terminated mention drops that friend again.
 * Drafts are keyed by the moment id and the reply comment id: updateHint restores them, while
 * resetInput and sendMomentComment save them. The host sets moment, the reply comment, the contact
 * list, listener and mHandler, and gets each sent comment through listener.onCommentSubmitted.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.emoji.NSystemEmojiFragment;
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.android.linkmessenger.utils.SpanUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.MomentCommentDraftDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentCommentDraft;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.logging.KeyboardUtil;
import com.syvitia.logging.Logger;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * State is shared between the view callbacks and the public methods the host calls, so most
 * methods assume onCreateView has already run and created the views and atFriends.
 */
public class MomentComentBottomFragment extends Fragment implements View.OnClickListener {

    public EditText inputEditText;
    TextView sendButton;
    ImageButton emojiButton;
    /**
     * Comment target; while null, no draft is read or written and the send button does nothing.
     */
    public Moment moment;
    /**
     * Comment being replied to, or null for a top-level comment; a comment id of -1 marks an "@"
     * reply whose author is prepended as a mention when sending.
     */
    MomentComment replyComment;
    private int replyCommentId;
    /**
     * Must be set before sending, because sendMomentComment calls onCommentSubmitted without a
     * null check.
     */
    CommentListener listener;
    /** 底布局 **/
    FrameLayout bottomLayout;

    /** 表情面板 **/
    private NSystemEmojiFragment emojiFragment;

    private FragmentManager childFragmentManager;
    /**
     * Friends mentioned in the field, in insertion order; getAtUserNames and saveDraft read them
     * in this same order.
     */
    List<Friend> atFriends;
    ContactListLayout contactListLayout;
    View mView;
    /**
     * Must be non-null before the emoji button is clicked, since that click posts through it.
     */
    Handler mHandler;
    private RelativeLayout commentBar;
    /**
     * True after showInput and false after hideKeyboard; resetInput only saves and clears when it
     * is true.
     */
    public boolean inputShown = false;
    ImageButton keyboardButton;
    /**
     * Guards sendMomentComment against a second submission while one is being built.
     */
    private boolean sending = false;

    /** 评论输入回调 */
    public interface CommentListener {
        void onInputClicked();

        void onCommentSubmitted(MomentComment comment);

        void onInputReset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached so the emoji fragment can later be placed into the bottom frame.
        childFragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_moment_comment, null);

        sendButton = (TextView) mView.findViewById(R.id.btn_send);
        // Send stays disabled until afterTextChanged sees non-empty text.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(false);

        inputEditText = (EditText) mView.findViewById(R.id.chat_view_media_etit_message);
        inputEditText.setOnClickListener(this);

        emojiButton = (ImageButton) mView.findViewById(R.id.chat_view_emoji_btn);
        keyboardButton = (ImageButton) mView.findViewById(R.id.btn_edit_keybord);
        emojiButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        /** 底布局 **/
        bottomLayout = (FrameLayout) mView.findViewById(R.id.fl_bottom);
        commentBar = (RelativeLayout) mView.findViewById(R.id.rl_comment_bar);

        // A view keeps only one click listener, so this one replaces the listener set above: a tap
        // hides the bottom panel, shows the emoji toggle and notifies the host.
        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomLayout();
                keyboardButton.setVisibility(View.GONE);
                emojiButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onInputClicked();
                }
            }
        });
        // Gaining focus closes the emoji panel so that it and the keyboard are not shown together.
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideBottomLayout();
                }
            }
        });
        // Caps input at 1000 characters, the same figure afterTextChanged uses for its length
        // toast.
        inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });

        inputEditText.clearFocus();

        // Mention tracking: onTextChanged records where the edit ended, beforeTextChanged records
        // what was removed, and afterTextChanged uses both to update atFriends and the contact
        // list filter.
        inputEditText.addTextChangedListener(new TextWatcher() {
            private String removedText;
            private int lastCount;
            private int charDelta;

            @Override
            public void onTextChanged(CharSequence arg0, int start, int before, int count) {
                // Index of the last inserted character. Typing one character at position 5 gives
                // 5, so the cursor is later taken as 6; a deletion at 5 (count 0) gives 4, so the
                // cursor is taken as 5.
                charDelta = start + count - 1;
                lastCount = count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                FragmentActivity ac = getActivity();
                if (ac != null) {
                    // Text about to be replaced; it is empty for a pure insertion.
                    removedText = s.toString().substring(start, start + count);
                    // The current input method id is handed to SpanUtils.handleDelete together
                    // with this watcher.
                    String id = Settings.Secure.getString(ac.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                    // after == 0 means the change only removes characters.
                    if (after == 0) {
                        try {
                            SpanUtils.handleDelete(ac, id, inputEditText, this);
                        } catch (Exception e) {
                            Logger.e("MomentComentBottomFragment", e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (sendButton != null) {
                    sendButton.setEnabled(inputEditText != null && !TextUtils.isEmpty(inputEditText.getText().toString()));
                }
                // The length filter stops input at 1000, so this toast fires once the field
                // reaches the cap.
                if (s.toString().length() >= 1000) {
                    ToastUtils.showToast(String.format(getString(R.string.moment_comment_length_error), 1000));
                }
                // The field grows to four lines once it has text and shrinks back to one when
                // empty.
                if (s.toString().length() > 0) {
                    inputEditText.setMaxLines(4);
                    sendButton.setEnabled(true);
                } else {
                    inputEditText.setMaxLines(1);
                    sendButton.setEnabled(false);
                }

                String editTextStr = inputEditText.getText().toString();
                // When name filtering changes the text, setText fires this watcher again with the
                // filtered string, so this pass returns and the mention logic runs on the next
                // one.
                String editTextStrResult = ContactNameUtil.filterName(editTextStr);
                if (!TextUtils.isEmpty(editTextStr) && !editTextStr.equals(editTextStrResult)) {
                    inputEditText.setText(editTextStrResult);
                    inputEditText.setSelection(inputEditText.length());
                    return;
                }

                String text = s.toString();
                boolean matchResult = true;
                // Inserting more than two characters at once is treated as a paste, which closes
                // the contact list.
                if (lastCount > 2) {
                    // paste
                    hideContactList();
                } else if (TextUtils.isEmpty(text)) {
                    // delete all
                    if (atFriends != null) {
                        atFriends.clear();
                    }
                    hideContactList();
                } else {
                    // Cursor position after the edit, clamped into the text. The text is then cut
                    // at the cursor so only an "@" before it counts.
                    int selectEnd = charDelta + 1;

                    if (selectEnd > text.length() || selectEnd < 0) {
                        selectEnd = text.length();
                    }

                    text = text.substring(0, selectEnd);
                    int atIndex = text.lastIndexOf("@");
                    // A mention is closed by a tab, so this is the last tab before the cursor.
                    int spaceIndex = text.lastIndexOf("\t");

                    // delete one
                    if ("\t".equals(removedText) && atIndex != -1) {
                        String name = s.toString().substring(atIndex + 1, selectEnd);
                        if (!TextUtils.isEmpty(name) && name.startsWith("\uaaaa")) {
                            name = name.replace("\uaaaa", "");
                        }
                        removeAtUser(name);
                        String headText = s.subSequence(0, atIndex).toString();
                        String footText = s.subSequence(selectEnd, s.length()).toString();

                        Spannable sp = null;
                        if (atFriends != null) {
                            // Spans for the remaining mentions are rebuilt over the joined text;
                            // plain text is used if no spannable comes back.
                            sp = SpanUtils.buildAtSpannable(getActivity(), headText + footText, atFriends, (int) inputEditText.getTextSize());
                        }
                        if (sp != null) {
                            inputEditText.setText(sp);
                        } else {
                            inputEditText.setText(headText + footText);
                        }
                        // The cursor moves to the end; setText already re-ran the watcher, so this
                        // pass stops.
                        inputEditText.setSelection(inputEditText.length());
                        return;
                    }

                    // An "@" glued to a non-separator character is traced back to an earlier "@".
                    // Without a tab, the first "@" in the text is used: "@x@y" moves atIndex from
                    // 2 to 0, so the filter becomes "x@y". With a tab, the first "@" after the
                    // last tab is used instead.
                    if (atIndex > 0) {
                        String beforeText = text.substring(atIndex - 1, atIndex);
                        if (!"\t".equals(beforeText) && !" ".equals(beforeText)) {
                            String beforeAtText = text.substring(0, atIndex);
                            int beforeAtIndex = beforeAtText.indexOf("@");
                            if (beforeAtIndex != -1) {
                                beforeAtText = beforeAtText.substring(beforeAtIndex, beforeAtText.length());

                                int tempIndex = text.lastIndexOf("\t");
                                if (tempIndex != -1) {
                                    atIndex = text.indexOf("@", tempIndex);
                                } else {
                                    atIndex = beforeAtIndex;
                                }
                            }
                        }
                    }

                    // A tab after the "@" means that mention is already closed.
                    if (spaceIndex > atIndex) {
                        atIndex = -1;
                    }

                    // no open "@" before the cursor, or a whole "@name\t" was removed
                    if (atIndex == -1 || (removedText.indexOf("@") == 0 && removedText.lastIndexOf("\t") == removedText.length() - 1)) {
                        // Deleting a lone "@" closes the list; deleting a whole "@name\t" block,
                        // for example a selection, drops that friend by its stripped name.
                        if ("@".equals(removedText)) {
                            hideContactList();
                        } else if (removedText.indexOf("@") == 0 && removedText.lastIndexOf("\t") == removedText.length() - 1) {
                            removeAtUser(removedText.replace("@", "").replace("\t", "").replace("\uaaaa", ""));
                        }
                        matchResult = false;
                    } else if (atIndex > 0) {
                        String preStr = text.substring(atIndex - 1, atIndex);
                        if ("\t".equals(preStr) || " ".equals(preStr) || "@".equals(preStr)) {
                            while (preStr != null && "@".equals(preStr)) {
                                atIndex--;
                                if (atIndex > 0) {
                                    preStr = text.substring(atIndex - 1, atIndex);
                                } else {
                                    preStr = null;
                                }
                            }
                        } else {
                            matchResult = false;
                        }
                    }

                    // The filter runs from after the "@" to the cursor and is null when the cursor
                    // sits on the "@". The list shows or hides itself through onSearchResultCount.
                    if (matchResult) {
                        String filter = null;
                        if (selectEnd > atIndex) {
                            filter = text.substring(atIndex + 1, text.length());
                        }
                        if (contactListLayout != null) {
                            contactListLayout.filterFriends(filter, atFriends);
                        }
                    }
                }
            }
        });

        // An empty click listener makes the bar consume taps so they do not fall through to views
        // underneath.
        commentBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Created only here, so any method touching atFriends needs onCreateView to have run
        // first.
        atFriends = new ArrayList<>();
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_view_media_etit_message:
                // 如果底部面板是打开状态 则关闭
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    hideBottomLayout();
                }
                break;
            case R.id.btn_send: {
                sendMomentComment();
            }
            break;
            case R.id.chat_view_emoji_btn:
                emojiButton.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.VISIBLE);
                // The panel appears 200 ms after the hideKeyboard call below starts closing the
                // keyboard.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomLayout.setVisibility(View.VISIBLE);

                        // The emoji fragment is created and committed once; later toggles only
                        // change the frame's visibility.
                        if (emojiFragment == null) {
                            emojiFragment = new NSystemEmojiFragment();
                            Bundle args = new Bundle();
                            args.putInt("sysemoji_flag", 2);
                            emojiFragment.setArguments(args);
                            childFragmentManager.beginTransaction().replace(R.id.fl_bottom, emojiFragment)
                                    .commit();
                        }
                    }
                }, 200);
                hideKeyboard();
                break;
            case R.id.btn_edit_keybord:
                keyboardButton.setVisibility(View.GONE);
                emojiButton.setVisibility(View.VISIBLE);
                KeyboardUtil.showKeyboard(inputEditText);
                hideBottomLayout();
                break;


            default:
                break;
        }
    }


    public final void hideBottomLayout() {
        // Before the view exists bottomLayout is still null, so the call is skipped.
        if (getView() != null)
            bottomLayout.setVisibility(View.GONE);
    }

    public final boolean isBottomLayoutShown() {
        return bottomLayout != null && (bottomLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Sets up the mention picker: checkboxes hidden, list hidden until a search has results, and
     * fed the cached friend list.
     */
    public final void setContactListLayout(ContactListLayout contactListLayout) {
        this.contactListLayout = contactListLayout;
        this.contactListLayout.setHideCheckBox(true);
        this.contactListLayout.setVisibility(View.GONE);

        ArrayList<Friend> friendListClear = CoreManager2.getInstance().getContactModule().getCachedFriendList();
        this.contactListLayout.setFriendListClear(friendListClear);
        this.contactListLayout.setContactViewListener(new ContactListLayout.ContactViewListener() {
            @Override
            public void onFriendSelected(Friend friend) {
                // The display name comes from the remark-based name when a remark exists,
                // otherwise from the nick name. This is the same pair removeAtUser checks, so
                // deleting the inserted text can find the friend again.
                String displayName = null;
                if (!TextUtils.isEmpty(friend.getRemark())) {
                    displayName = ContactNameUtil.getFriendDisplayName(friend);
                } else {
                    displayName = friend.getNickName();
                }
                if (!TextUtils.isEmpty(displayName)) {
                    displayName = ContactNameUtil.filterName(displayName);
                    atFriends.add(friend);
                    SpanUtils.insertText(inputEditText, displayName);
                }
                hideContactList();
            }

            @Override
            public void onListScrolled() {
                hideKeyboard();
            }

            @Override
            public void onSearchResultCount(int count) {
                // The list is visible only while the current filter matches at least one friend.
                if (count == 0) {
                    hideContactList();
                } else {
                    MomentComentBottomFragment.this.contactListLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The keyboard is raised only if not already shown. updateHint also restores the draft, so
     * moment and the reply comment should be set first.
     */
    public final void showInput() {
        hideBottomLayout();
        if (!inputShown) {
            KeyboardUtil.showKeyboard(inputEditText);
        }
        emojiButton.setVisibility(View.VISIBLE);
        keyboardButton.setVisibility(View.GONE);
        updateHint();
        inputShown = true;
    }

    /**
     * An "@" reply (comment id -1) gets "@ name" as its hint, while other replies get the reply
     * string and name. The name comes from the contact's display name when the author is a known
     * friend, else from the comment's nick name.
     */
    public final void updateHint() {
        if (replyComment != null) {
            String hint;
            Friend tmepFriend = CoreManager2.getInstance().getContactModule().getFriend(replyComment.getUserName());
            if (tmepFriend != null) {
                hint = ContactNameUtil.getFriendDisplayName(tmepFriend);
            } else {
                hint = replyComment.getNickName();
            }
            hint = ContactNameUtil.filterName(hint);
            inputEditText.setHint((replyComment.getCommentId() == -1 ? "@" : getString(R.string.moment_reply)) + " " + hint);
        } else {
            inputEditText.setHint(getString(R.string.coment_leave_tips_txt));
        }

        // 恢复草稿
        restoreDraft();
    }

    /**
     * The host is notified even when the input is not shown. The draft is saved before clearInput
     * because clearInput nulls moment, which would leave saveDraft without a key.
     */
    public final void resetInput(boolean resetContent) {
        if (getActivity() != null) {
            if (listener != null) {
                listener.onInputReset();
            }
            if (inputShown) {
                saveDraft();
                hideKeyboard();
                if (resetContent) {
                    if (getActivity() != null) {
                        inputEditText.setHint(getString(R.string.coment_leave_tips_txt));
                    }
                    clearInput();
                }
                hideBottomLayout();
                if (contactListLayout != null) {
                    // Empties the contact list's data and refreshes its adapter and side bar.
                    contactListLayout.allFriends.clear();
                    contactListLayout.visibleFriends.clear();
                    contactListLayout.adapter.notifyDataSetChanged();
                    contactListLayout.updateSideBar();
                }
            }
        }
    }

    /**
     * Resets the moment and reply targets as well as the text, so a later saveDraft writes nothing
     * until a new moment is set.
     */
    public final void clearInput() {
        inputEditText.setText("");
        replyComment = null;
        replyCommentId = 0;
        moment = null;
        atFriends.clear();
    }

    public final void hideKeyboard() {
        KeyboardUtil.hideKeyboard(inputEditText);
        inputShown = false;
    }

    public final void setReplyComment(MomentComment replyComment) {
        this.replyComment = replyComment;
        if (this.replyComment != null) {
            this.replyCommentId = this.replyComment.getCommentId();
        } else {
            this.replyCommentId = 0;
        }
    }

    /**
     * Returns null rather than an empty array when nothing is mentioned; callers check for that.
     */
    private String[] getAtUserNames() {
        int size = atFriends.size();
        String[] content = null;
        if (size != 0) {
            content = new String[size];
            for (int i = 0; i < size; i++) {
                content[i] = atFriends.get(i).getUserName();
            }
        }
        return content;
    }

    public final void hideContactList() {
        if (contactListLayout != null)
            contactListLayout.setVisibility(View.GONE);
    }

    public final boolean isContactListShown() {
        return contactListLayout != null && contactListLayout.isShown();
    }

    /**
     * Matches on nick name or the inserted remark-based display name and removes only the last
     * matching entry.
     */
    final void removeAtUser(String name) {
        // Scanning from the end and breaking after the first hit means a friend mentioned twice
        // keeps one entry.
        if (!TextUtils.isEmpty(name) && atFriends != null) {
            for (int i = atFriends.size() - 1; i >= 0; i--) {
                Friend f = atFriends.get(i);
                if (name.equals(f.getNickName()) || (!TextUtils.isEmpty(f.getRemark())
                        && name.equals(ContactNameUtil.filterName(ContactNameUtil.getFriendDisplayName(f))))) {
                    atFriends.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 恢复草稿
     */
    private void restoreDraft() {
        // Top-level comments use comment id 0, the same key saveDraft writes under.
        final int commentId = replyComment == null ? 0 : replyComment.getCommentId();
        final String momentId = moment == null ? null : moment.getMomentId();
        CoreManager2.getInstance().getSnsModule();
        MomentCommentDraft momentCommentDraft = null;
        if (!TextUtils.isEmpty(momentId)) {
            // Looks up the draft for this moment and comment id and uses the first row found.
            List list = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDraftDao())
                    .where(MomentCommentDraftDao.Properties.MomentId.eq(momentId),
                            new WhereCondition[] { MomentCommentDraftDao.Properties.CommentId.eq(Integer.valueOf(commentId)) })
                    .build().list();
            if (list != null && list.size() > 0) {
                momentCommentDraft = (MomentCommentDraft) list.get(0);
                Logger.d("SnsDBMng", "getMomentCommentDraft_atNickName:" + momentCommentDraft.getAtNickName());
            }
        }
        // An empty stored draft leaves the field as it is.
        if (momentCommentDraft != null && !TextUtils.isEmpty(momentCommentDraft.getContent())) {
            inputEditText.setText(momentCommentDraft.getContent());
            String[] atUserNames = null;
            String[] atNickNames = null;
            // user names and nick names are stored separated by "\r"
            if (!TextUtils.isEmpty(momentCommentDraft.getAtUserName())) {
                // Splits the "\r"-joined lists written by saveDraft: "u1\ru2" and "Ann\rBob"
                // rebuild two friends.
                atUserNames = momentCommentDraft.getAtUserName().split("\r");
            }
            if (!TextUtils.isEmpty(momentCommentDraft.getAtNickName())) {
                atNickNames = momentCommentDraft.getAtNickName().split("\r");
            }
            // atFriends is rebuilt only when both lists exist and have equal length. The rebuilt
            // Friend objects carry only the user name and nick name, so removeAtUser can match
            // them by nick name.
            if (atUserNames != null && atUserNames.length > 0 && atNickNames != null && atNickNames.length == atUserNames.length) {
                atFriends.clear();
                for (int i = 0; i < atUserNames.length; i++) {
                    Friend friend = new Friend();
                    friend.setUserName(atUserNames[i]);
                    friend.setNickName(atNickNames[i]);
                    atFriends.add(friend);
                }
            }
            SpanUtils.setAtText(getActivity(), -1, inputEditText, atUserNames, atNickNames);
            inputEditText.setSelection(inputEditText.length());
        }
    }

    /**
     * 保存草稿
     */
    public final void saveDraft() {
        // Writes under the same moment and comment key restoreDraft reads. Empty content deletes
        // the draft; otherwise the existing row is updated or a new one is inserted.
        final int commentId = replyComment == null ? 0 : replyComment.getCommentId();
        final String momentId = moment == null ? null : moment.getMomentId();
        CoreManager2.getInstance().getSnsModule();
        String content = inputEditText.getText().toString();
        String[] atUserNames = getAtUserNames();
        int size = atFriends.size();
        String[] atNickNames = null;
        if (size != 0) {
            atNickNames = new String[size];
            for (int i = 0; i < size; i++) {
                atNickNames[i] = ContactNameUtil.filterName(atFriends.get(i).getNickName());
            }
        }

        if (!TextUtils.isEmpty(momentId)) {
            if (TextUtils.isEmpty(content)) {
                // Removing the row keeps a cleared field from bringing back old text later.
                SnsDbManager.deleteCommentDraft(momentId, commentId);
            } else {
                String atUserNameStr = "";
                // Joins with "\r" and no trailing separator: ["u1","u2"] becomes "u1\ru2". An
                // empty list stores "".
                if (atUserNames != null && atUserNames.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < atUserNames.length; i++) {
                        sb.append(atUserNames[i]);
                        if (i != atUserNames.length - 1)
                            sb.append("\r");
                    }
                    atUserNameStr = sb.toString();
                }
                String atNickNameStr = "";
                if (atNickNames != null && atNickNames.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < atNickNames.length; i++) {
                        sb.append(atNickNames[i]);
                        if (i != atNickNames.length - 1)
                            sb.append("\r");
                    }
                    atNickNameStr = sb.toString();
                }
                Logger.d("SnsDBMng", "saveMomentCommentDraft_atNickNameStr:" + atNickNameStr + ",content:" + content);
                // Updates the first existing row for the key, or inserts a new one with flag 0 and
                // a millisecond timestamp.
                List list = QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDraftDao())
                        .where(MomentCommentDraftDao.Properties.MomentId.eq(momentId),
                                new WhereCondition[] { MomentCommentDraftDao.Properties.CommentId.eq(Integer.valueOf(commentId)) })
                        .build().list();
                if (list != null && list.size() > 0) {
                    MomentCommentDraft momentCommentDraft = (MomentCommentDraft) list.get(0);
                    momentCommentDraft.setContent(content);
                    momentCommentDraft.setAtUserName(atUserNameStr);
                    momentCommentDraft.setAtNickName(atNickNameStr);
                    SnsDbManager.getMomentCommentDraftDao().update(momentCommentDraft);
                } else {
                    MomentCommentDraft momentCommentDraft = new MomentCommentDraft();
                    momentCommentDraft.setFlag(0);
                    momentCommentDraft.setMomentid(momentId);
                    momentCommentDraft.setCommentid(commentId);
                    momentCommentDraft.setContent(content);
                    momentCommentDraft.setTimestamp(System.currentTimeMillis());
                    momentCommentDraft.setAtUserName(atUserNameStr);
                    momentCommentDraft.setAtNickName(atNickNameStr);
                    SnsDbManager.getMomentCommentDraftDao().insert(momentCommentDraft);
                }
            }
        }
    }

    /**
     * Does nothing without a moment. Whitespace-only text is refused with a toast.
     */
    private void sendMomentComment() {
        String commentContent;
        if (moment != null) {
            commentContent = inputEditText.getText().toString();
            if (commentContent.trim().length() == 0) {
                ToastUtils.showToast(R.string.dynamic_sendcomment_empty);
                return;
            }

            if (!sending) {
                sending = true;
                final AccountInfo accountInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
                MomentComment comment = new MomentComment();
                // The timestamp and comment id are in seconds and the client id is in
                // milliseconds: 12345678 ms gives 12345 and "12345678".
                comment.setTimestamp(System.currentTimeMillis() / 1000);
                comment.setCommentId((int) (System.currentTimeMillis() / 1000));
                comment.setClientId(String.valueOf(System.currentTimeMillis()));
                comment.setMomentId(moment.getMomentId());
                comment.setType(2);
                comment.setUserName(accountInfo.getUserName());
                comment.setNickName(accountInfo.getNickName());
                // Only a real reply, with an id other than -1, targets that comment's author;
                // top-level and "@" replies target the moment's author with reply id 0.
                if (replyComment != null && replyComment.getCommentId() != -1) {
                    comment.setReplyNickName(replyComment.getNickName());
                    comment.setReplyUserName(replyComment.getUserName());
                    comment.setReplyId(replyComment.getCommentId());
                } else {
                    comment.setReplyNickName(moment.getNickName());
                    comment.setReplyUserName(moment.getUserName());
                    comment.setReplyId(0);
                }

                comment.atUsers = getAtUserNames();
                // For an "@" reply, the replied author is prepended to the mentions and to the
                // text: mentions ["u2"] with author "u1" become ["u1","u2"], and "hi" becomes
                // "@Ann\thi" for nick name Ann.
                if (replyComment != null && replyComment.getCommentId() == -1) {
                    if (comment.atUsers != null) {
                        int len = comment.atUsers.length;
                        String[] atUserNames = new String[len + 1];
                        atUserNames[0] = replyComment.getUserName();
                        for (int k = 0; k < len; k++) {
                            atUserNames[k + 1] = comment.atUsers[k];
                        }
                        comment.atUsers = atUserNames;
                    } else {
                        comment.atUsers = new String[1];
                        comment.atUsers[0] = replyComment.getUserName();
                    }
                    commentContent = "@" + replyComment.getNickName() + "\t" + commentContent;
                }
                CoreManager2.getInstance().getSnsModule();
                comment.setAtUser(MomentModule.joinAtArray(comment.atUsers, (String[]) null));
                comment.setContent(commentContent);
                // The field is cleared before saveDraft, so that call deletes the stored draft for
                // this key.
                inputEditText.setText("");


                saveDraft();
                atFriends.clear();
                hideContactList();
                hideBottomLayout();
                keyboardButton.setVisibility(View.GONE);
                emojiButton.setVisibility(View.VISIBLE);
                // The comment reaches the host only here; sending is reset right after, so a
                // failure in the callback would leave sending set.
                listener.onCommentSubmitted(comment);
                sending = false;
            }
        }

    }
}
