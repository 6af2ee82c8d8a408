/*
 * Runs a screen where the user types text to find contacts, lists the matches, and then either
 * opens a profile or offers an SMS invite. Every text change starts an incremental search through
 * the presenter. The IME search key or a tap on the prompt row starts a contact search by the
 * typed text, and tapping a listed entry searches by that entry's pcMobile. The presenter answers
 * through the listener callbacks below, which close the wait dialog and update the list or act on
 * the single friend result. Before each search, isKeywordSearch, keyword and selectedFriend are
 * set, and they decide what happens when no friend comes back.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.SearchResultAdapter;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.ContactSearchPresenter2;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.KeyboardUtil;
import com.syvitia.logging.Logger;

import java.util.ArrayList;

public class SearchContactActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ContactSearchPresenter2.ContactSearchListener {

    /**
     * Page size passed with every contact search; the constructor sets it to 20, and each request
     * starts at offset 0.
     */
    private int           pageSize;

    EditText              searchInput;

    private TextView cancelButton;

    ListView              resultList;
    SearchResultAdapter  resultAdapter;

    TextView              blankView;
    TextView              promptText;
    ImageView             deleteButton;
    View promptLayout;

    /**
     * Label plus ": " shown before the typed text in the prompt row. It is assigned at the end of
     * onCreate, and the text watcher reads it on every change.
     */
    String promptPrefix;
    int    searchOffset;

    /**
     * Raw text of the last explicit search, used in the not-found dialog message.
     */
    private String       keyword;
    /**
     * Entry tapped in the result list. The invite branch of onFriendResult reads its pcMobile, so
     * it must be set before a non-keyword search.
     */
    private Friend      selectedFriend;

    /**
     * 是否是搜索关键字，还是pc号
     */
    private boolean isKeywordSearch = false;

    /**
     * Presenter
     **/
    @Override
    protected final Presenter createPresenter() {
        return new ContactSearchPresenter2(this);
    }

    public SearchContactActivity() {
        pageSize = 20;
    }

    /**
     * Starts this screen from the given activity with a plain explicit intent and no extras.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchContactActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_search_contact);
        this.resultList = (ListView) findViewById(R.id.lv_searchlist);
        this.searchInput = (EditText) findViewById(R.id.et_search_txt);
        this.cancelButton = (TextView) findViewById(R.id.tv_cancel);
        this.cancelButton.setVisibility(View.GONE);
        this.blankView = (TextView) findViewById(R.id.tv_blank);
        this.blankView.setVisibility(View.GONE);

        this.promptText = (TextView) findViewById(R.id.tv_prompt);
        this.promptLayout = findViewById(R.id.rl_prompt);
        this.promptLayout.setVisibility(View.GONE);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        deleteButton.setVisibility(View.GONE);

        this.findViewById(R.id.search_bar_back).setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.promptLayout.setOnClickListener(this);

        this.promptText.setText("");
        // Returns true only for the IME search action, so other editor actions keep their default
        // handling.
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Gaining focus shows the prompt row only when there is text, and shows the list only
            // when the adapter has rows. Losing focus hides all three views, and onStop clears
            // focus so they are hidden while stopped.
            public final void onFocusChange(View view, boolean focus) {
                if (focus) {
                    StatisticsAgent.getInstance().onEvent("03000102");
                    if (SearchContactActivity.this.searchInput.getText().length() > 0) {
                        SearchContactActivity.this.promptLayout.setVisibility(View.VISIBLE);
                    }
                    if (SearchContactActivity.this.resultAdapter.getCount() > 0) {
                        SearchContactActivity.this.resultList.setVisibility(View.VISIBLE);
                        SearchContactActivity.this.blankView.setVisibility(View.VISIBLE);
                    }
                } else {
                    SearchContactActivity.this.promptLayout.setVisibility(View.GONE);
                    SearchContactActivity.this.blankView.setVisibility(View.GONE);
                    SearchContactActivity.this.resultList.setVisibility(View.GONE);
                }
            }
        });
        this.resultAdapter = new SearchResultAdapter(this);
        this.resultList.setAdapter(this.resultAdapter);
        this.resultList.setOnItemClickListener(this);
        this.searchInput.addTextChangedListener(new TextWatcher() {

            private ForegroundColorSpan colorSpan;

            public final void onTextChanged(CharSequence charSequence, int i, int j, int k) {
            }

            public final void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
            }

            // The text is trimmed before use, so whitespace-only input counts as empty. Only the
            // prefix is colored black: if the prefix is "Search: " (8 chars) and the input is
            // "ann", the span covers 0 to 8 and "ann" keeps the view's default color.
            public final void afterTextChanged(Editable editable) {
                String str = editable.toString().trim();
                // The span is created once and reused, since each change builds a fresh
                // SpannableString.
                if (colorSpan == null) {
                    colorSpan = new ForegroundColorSpan(Color.BLACK);
                }
                SpannableString spannableText = new SpannableString(promptPrefix + str);
                spannableText.setSpan(colorSpan, 0, promptPrefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                promptText.setText(spannableText);
                if (TextUtils.isEmpty(str)) {
                    resultList.setVisibility(View.GONE);
                    SearchContactActivity.this.blankView.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    SearchContactActivity.this.promptLayout.setVisibility(View.GONE);
                    // Clears the adapter's list directly, so notifyDataSetChanged is needed for
                    // the ListView to drop the old rows.
                    resultAdapter.searchResults.clear();
                    resultAdapter.notifyDataSetChanged();
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                    SearchContactActivity.this.promptLayout.setVisibility(View.VISIBLE);
                    // A new text restarts paging from the beginning.
                    searchOffset = 0;
                    // The wait dialog appears only when the presenter reports that it actually
                    // started a search for this text.
                    if (((ContactSearchPresenter2) getPresenter()).searchByText(str)) {
                        showWaitDialog(R.string.msg_waiting, true);
                    }
                }
            }
        });
        // Focus is requested only after resultAdapter exists, because the focus listener calls
        // resultAdapter.getCount().
        this.searchInput.requestFocus();
        promptPrefix = getString(R.string.add_btn_searchbtn) + ": ";

        ((ContactSearchPresenter2) getPresenter()).loadContacts();
    }

    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-focusing after the clearFocus in onStop makes the focus listener show the prompt and
        // results again if text or rows remain.
        searchInput.requestFocus();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_bar_back:
                finish();
                break;
            case R.id.iv_delete:
                // Clearing the text fires the watcher's empty branch, which hides the list, prompt
                // and delete button and empties the adapter.
                searchInput.setText("");
                return;
            case R.id.rl_prompt:
                search();
                break;
            default:
                return;
        }
    }


    /**
     * Uses the untrimmed text, unlike the watcher, and does nothing on empty input or when
     * checkNetwork fails. Setting isKeywordSearch to true means a miss in onFriendResult shows the
     * not-found dialog instead of an SMS invite.
     */
    final void search() {
        StatisticsAgent.getInstance().onEvent("03000117");
        String txt = searchInput.getText().toString();
        keyword = txt;
        if (!TextUtils.isEmpty(txt)) {
            isKeywordSearch = true;
            String keyword_ = keyword;
            if (checkNetwork(true)) {
                showWaitDialog(R.string.new_friend_msg_search_friend, true);
                String s = (new StringBuilder("searchContact-key:")).append(txt).append(",start:0").toString();
                Logger.info("SearchContactActivity", s);
                ((ContactSearchPresenter2) getPresenter()).searchContact(keyword_, 0, pageSize);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        searchInput.clearFocus();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN gets special handling. Other actions go to the window and then to
        // onTouchEvent, as the base Activity does.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean closeKeyboard = false;
            View v = getCurrentFocus();
            if (v != null && v instanceof EditText) {
                int[] location = new int[2];
                v.getLocationInWindow(location);
                int top = location[1];
                int bottom = top + v.getHeight();
                int left = location[0];
                int right = left + v.getWidth();
                // Compares the touch coordinates with the focused field's position in the window
                // to detect a tap outside it.
                if (ev.getX() <= 0 || ev.getX() >= right
                        || ev.getY() <= top || ev.getY() >= bottom) {
                    // 点击了EditText以外的区域
                    closeKeyboard = true;
                }
            }

            if(closeKeyboard) {
                KeyboardUtil.hideKeyboard(v);
                // With text present, the tap is still delivered so list rows and buttons keep
                // working. With an empty field, focus is cleared, which makes the focus listener
                // hide the prompt, list and blank view, and the tap is not passed on.
                if(!TextUtils.isEmpty(((EditText) v).getText())) {
                    return super.dispatchTouchEvent(ev);
                }else{
                    v.clearFocus();
                    return false;
                }
            }else {
                return super.dispatchTouchEvent(ev);
            }
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        // Any exception while reading the tapped item or starting the search is caught and only
        // its message is logged.
        try {
            if (checkNetwork(true)) {
                StatisticsAgent.getInstance().onEvent("03000118");
                SearchBean searchBean = (SearchBean) adapterview.getItemAtPosition(i);
                if (searchBean != null && searchBean.friend != null) {
                    selectedFriend = searchBean.friend;
                    // Marks the search as a phone lookup for this entry, so a miss leads to the
                    // SMS invite branch in onFriendResult.
                    isKeywordSearch = false;
                    ((ContactSearchPresenter2) getPresenter()).searchContact(selectedFriend.getPcMobile(), 0, pageSize);
                }
            }
        } catch (Exception e) {
            Logger.error("SearchContactActivity", e.getMessage());
        }
    }

    @Override
    public final void onFriendResult(int searchBy, int searchType, int resultCount, Friend friend) {
        // Every branch first checks that the activity is not finishing, then dismisses the wait
        // dialog.
        if(!isFinishing()) {
            updateWaitDialog(null, false);
            if (friend != null) {
                StatisticsAgent.getInstance().onEvent("03000115");
                // A found friend opens the profile with request code 107, whatever the kind of
                // search.
                ProfileNavigator.openProfile(this, friend.getUserName(), friend.getNickName(), 107);

            } else {
                if (isKeywordSearch) {
                    String message;
                    message = getString(R.string.add_txt_search_null, keyword);

                    View dlgcontent = View.inflate(this, R.layout.dialog_search_hint, null);
                    ((TextView) dlgcontent.findViewById(R.id.dialog_txtmsg)).setText(message);
                    DialogUtils.showViewDialog(this, null, getString(R.string.dlg_title_notice), dlgcontent, R.string.btn_ok, 0, null, null).show();
                    StatisticsAgent.getInstance().onEvent("03000116");
                } else {
                    StatisticsAgent.getInstance().onEvent("03000116");
                    // Builds an SMS view intent addressed to the tapped entry's pcMobile.
                    String pcMobile = selectedFriend.getPcMobile();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.putExtra("address", pcMobile);
                    String smsBody = null;
                    // Math.random() is in [0, 1), so the cast yields 0 to 3. For example, 0.6
                    // gives 2.4, which becomes 2 and selects invite_sms3. The default case is
                    // unreachable and shares sms1 with case 0.
                    int type = (int) (Math.random() * 4D);
                    switch (type) {
                        case 1:
                            smsBody = getResources().getString(R.string.add_txt_invite_sms4);
                            break;
                        case 2:
                            smsBody = getResources().getString(R.string.add_txt_invite_sms3);
                            break;
                        case 3:
                            smsBody = getResources().getString(R.string.add_txt_invite_sms2);
                            break;
                        case 0:
                        default:
                            smsBody = getResources().getString(R.string.add_txt_invite_sms1);
                            break;
                    }

                    // If no activity can handle the SMS intent, the exception is caught and no
                    // invite is shown.
                    try {
                        intent.putExtra("sms_body", smsBody);
                        intent.setType("vnd.android-dir/mms-sms");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        }
    }

    @Override
    public final void onSearchError(int searchBy, String errorMsg, String searchText) {
        if(!isFinishing()) {
            // Shows the presenter's error text as a toast before closing the wait dialog.
            ToastUtils.show(errorMsg);
            updateWaitDialog(null, false);
        }
    }

    @Override
    public final void onSearchFinished() {
        if(!isFinishing()) {
            updateWaitDialog(null, false);
        }
    }

    @Override
    public final void onSearchResult(ArrayList<SearchBean> searchBeans) {
        // This callback has no isFinishing check, unlike the others.
        updateWaitDialog(null, false);
        if (searchBeans != null && searchBeans.size() > 0) {
            // A non-empty list shows the rows, the blank view and the prompt row.
            resultAdapter.setSearchResults(searchBeans);
            resultList.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(View.VISIBLE);
        } else {
            // A null or empty result is still handed to the adapter and hides the list and blank
            // view, but the prompt row stays as it was so the user can run an explicit search.
            resultAdapter.setSearchResults(searchBeans);
            resultList.setVisibility(View.GONE);
            blankView.setVisibility(View.GONE);
        }
    }

}
