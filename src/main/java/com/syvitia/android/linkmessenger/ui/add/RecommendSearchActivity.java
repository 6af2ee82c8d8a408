/*
 * Runs a type-ahead search over contact lists that start leaves in the PossibleFriendManager
 * singleton, then returns them to the caller with request code 110. onCreate copies those lists
 * into its own fields and builds the adapter that matches the type. Each non-empty edit starts a
 * new SearchThread that matches names in the background and hands results to the UI thread unless
 * a newer edit cancelled it; emptying the field cancels and clears the results. Item callbacks are
 * forwarded to the listener held by the singleton. For any type but 0, finish writes the selected
 * names back to the singleton for the caller to read.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.ContactAdapter;
import com.syvitia.android.linkmessenger.adapter.InviteFriendAdapter;
import com.syvitia.android.linkmessenger.adapter.InviteFriendAdapter2;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.add.search.PossibleFriendManager;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.logging.KeyboardUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Search screen over contact lists handed in through the PossibleFriendManager singleton rather
 * than the intent. Type 0 uses InviteFriendAdapter2 with local and recommended sections. Any other
 * type uses InviteFriendAdapter with recommended contacts only.
 */
public class RecommendSearchActivity extends BaseActivity<Presenter> implements View.OnClickListener, InviteFriendAdapter.OnSelectListener, InviteFriendAdapter2.Listener {
    protected RelativeLayout searchBarLayout;

    protected EditText searchEditText;
    protected ImageView backButton;
    protected LinearLayout mainLayout;
    protected TextView cancelButton;

    protected ExpandableListView contactListView;
    protected ContactAdapter listAdapter;
    private SearchThread searchThread;
    /**
     * Set in onDestroy and read only at the start of SearchThread.run, so a search already under
     * way still finishes its loops.
     */
    protected boolean isDestroyed;
    private LinearLayout noMoreDataLayout;

    /**
     * Filled from the singleton in onCreate and scanned by every SearchThread.
     */
    public ArrayList<SearchBean> localContacts = new ArrayList<>();
    public ArrayList<SearchBean> recommendContacts = new ArrayList<>();
    /**
     * Replaced as a whole by each search result on the UI thread and cleared in place when the
     * text becomes empty.
     */
    private ArrayList<SearchBean> matchedLocalContacts = new ArrayList<>();
    private ArrayList<SearchBean> matchedRecommendContacts = new ArrayList<>();

    private PossibleFriendManager dataHolder;

    /**
     * 0 selects InviteFriendAdapter2; any other value selects InviteFriendAdapter.
     */
    private int type;


    /**
     * Null contact lists are replaced by empty ones so onCreate can addAll them, but keywords and
     * listener are stored as given and may be null. The result comes back under request code 110.
     */
    public static void start(Activity activity, ArrayList<SearchBean> localContacts, ArrayList<SearchBean> recommendContacts, ArrayList<String> keywords, String hint, int type, PossibleFriendManager.PossibleFriendListener listener) {
        PossibleFriendManager dataHolder = PossibleFriendManager.getInstance();
        if (localContacts == null) {
            localContacts = new ArrayList<>();
        }
        if (recommendContacts == null) {
            recommendContacts = new ArrayList<>();
        }
        dataHolder.contacts = localContacts;
        dataHolder.recommendations = recommendContacts;
        dataHolder.keywords = keywords;
        dataHolder.listener = listener;

        Intent intent = new Intent(activity, RecommendSearchActivity.class);
        intent.putExtra("hint", hint);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 110);
    }

    /**
     * Returns "" when the extra is missing, so the caller always gets a non-null hint.
     */
    private String getHintText() {
        String hintText = getIntent().getStringExtra("hint");
        if (hintText == null) {
            hintText = "";
        }
        return hintText;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_reco_friend);


        dataHolder = PossibleFriendManager.getInstance();
        // The contents are copied into this activity's own lists, so a later reassignment of the
        // singleton fields does not change what is searched.
        localContacts.addAll(dataHolder.contacts);
        recommendContacts.addAll(dataHolder.recommendations);
        contactListView = (ExpandableListView) findViewById(R.id.invite_friend_listview);
        noMoreDataLayout = (LinearLayout) findViewById(R.id.ll_no_more_data);

        searchBarLayout = (RelativeLayout) findViewById(R.id.rl_searchbar);

        backButton = (ImageView) findViewById(R.id.search_bar_back);
        backButton.setVisibility(View.VISIBLE);

        searchEditText = (EditText) findViewById(R.id.et_search_txt);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setVisibility(View.GONE);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        if (getHintText() != null) {
            searchEditText.setHint(getHintText());
        }
        // A missing extra defaults to 0, which selects InviteFriendAdapter2.
        type = getIntent().getIntExtra("type", 0);

        // Losing focus leaves search mode and shows the full lists for type 0 or the last matches
        // for other types; gaining focus enters search mode and hides the no-data view.
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (type == 0) {
                        listAdapter.setSearchMode(false);
                        ((InviteFriendAdapter2) listAdapter).setRecommendFriends(recommendContacts);
                        ((InviteFriendAdapter2) listAdapter).setSearchFriends(localContacts);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        listAdapter.setSearchMode(false);
                        listAdapter.setSearchResults(matchedRecommendContacts);
                        listAdapter.notifyDataSetChanged();
                    }

                } else {
                    listAdapter.setSearchMode(true);
                    noMoreDataLayout.setVisibility(View.GONE);
                    contactListView.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the trimmed text decides whether the field is empty, while a new
                // SearchThread gets the untrimmed text, so " ab" searches for the keyword " ab"
                // with its space.
                final String searchText = s.toString().trim();
                if (TextUtils.isEmpty(searchText)) {
                    // Flagging the running thread stops it from posting stale matches after the
                    // field was cleared.
                    if (searchThread != null) {
                        searchThread.cancelled = true;
                        searchThread = null;
                    }
                    // The lists are cleared in place and then handed to the adapter, so the
                    // adapter shows nothing.
                    matchedRecommendContacts.clear();
                    matchedLocalContacts.clear();
                    if (type == 0) {
                        ((InviteFriendAdapter2) listAdapter).setRecommendFriends(matchedRecommendContacts);
                        ((InviteFriendAdapter2) listAdapter).setSearchFriends(matchedLocalContacts);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        ((InviteFriendAdapter) listAdapter).setSearchResults(matchedRecommendContacts);
                        listAdapter.notifyDataSetChanged();
                    }
                    // Text made only of spaces trims to empty but still has length, so typing "  "
                    // shows the no-data view.
                    if (matchedRecommendContacts.size() + matchedLocalContacts.size() <= 0 && searchEditText.getText().length() > 0) {
                        noMoreDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMoreDataLayout.setVisibility(View.GONE);
                    }
                    showWaiting(null, false);
                } else {
                    // Cancel a running search before starting a new one
                    if (searchThread == null) {
                        searchThread = new SearchThread(searchEditText.getText().toString());
                        searchThread.start();
                    } else {
                        // The old thread is only flagged, not stopped; it checks the flag between
                        // items and again before touching the UI.
                        searchThread.cancelled = true;
                        searchThread = new SearchThread(searchEditText.getText().toString());
                        searchThread.start();
                    }

                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendSearchActivity.this.finish();
            }
        });

        // listAdapter must be assigned before the requestFocus call below, because that call fires
        // the focus listener, which uses the adapter.
        if (type == 0) {
            listAdapter = new InviteFriendAdapter2(this);
            ((InviteFriendAdapter2) listAdapter).setListener(this);
            ((InviteFriendAdapter2) listAdapter).setSearchMode(true);
        } else {
            listAdapter = new InviteFriendAdapter(this);
            ((InviteFriendAdapter) listAdapter).setListener(this);
            // Names selected earlier by the caller are marked as selected in the new adapter.
            if (PossibleFriendManager.getInstance().keywords != null) {
                ((InviteFriendAdapter) listAdapter).setSelectedNames(PossibleFriendManager.getInstance().keywords);
            }
        }
        listAdapter.setSearchMode(true);
        contactListView.setItemsCanFocus(true);
        contactListView.setGroupIndicator(null);
        contactListView.setAdapter(listAdapter);
        // Expands every group present right after setAdapter.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            contactListView.expandGroup(i);
        }
        // Consuming group clicks keeps every group expanded.
        contactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Gaining focus here runs the focus listener with hasFocus true, which puts the adapter in
        // search mode.
        searchEditText.requestFocus();


    }


    /**
     * Forwards to the listener from start; nothing happens when the caller passed null, as
     * InviteMutiContactFriendActivity does.
     */
    @Override
    public final void onItemSelected(PossibleFriend bean) {
        if (PossibleFriendManager.getInstance().listener != null) {
            PossibleFriendManager.getInstance().listener.onDetail(this, bean);
        }
    }

    @Override
    public final void onAddFriend(PossibleFriend bean) {
        if (PossibleFriendManager.getInstance().listener != null) {
            PossibleFriendManager.getInstance().listener.onAdd(this, bean);
        }
    }

    @Override
    public final void onItemClick(PossibleFriend bean) {
        if (PossibleFriendManager.getInstance().listener != null) {
            PossibleFriendManager.getInstance().listener.onInvite(this, bean);
        }
    }

    @Override
    public final void onInvite() {

    }

    @Override
    public final void onSelectChanged(PossibleFriend friend, boolean isChecked) {

    }

    /**
     * One thread per edit; cancelled is set by the UI thread and read both in the loops and inside
     * the task posted to the UI.
     */
    private final class SearchThread extends Thread implements Runnable {

        public String keyword;
        public boolean cancelled;

        public SearchThread(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public final void run() {
            if (isDestroyed) {
                return;
            }
            final ArrayList<SearchBean> localMatches = new ArrayList<>();
            final ArrayList<SearchBean> recommendMatches = new ArrayList<>();
            // The loop stops at the first null entry, so entries after it are not searched.
            for (SearchBean searchBean : localContacts) {
                if (cancelled) {
                    break;
                }
                if (searchBean == null) {
                    break;
                }
                // Case-sensitive substring match, e.g. keyword "an" in "Daniel" gives keyIndex 1
                // and a highlight over characters 1 to 3.
                int keyIndex = searchBean.headString.indexOf(keyword);
                if (keyIndex >= 0) {
                    SpannableString displayNameBySearch = new SpannableString(searchBean.headString);
                    displayNameBySearch.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coffee_deep)), keyIndex, keyIndex + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The highlight is stored on the shared SearchBean itself, so it stays on that
                    // bean until a later match overwrites it.
                    searchBean.displayNameBySearch = displayNameBySearch;
                    localMatches.add(searchBean);
                }
            }
            for (SearchBean searchBean : recommendContacts) {
                if (cancelled) {
                    break;
                }
                if (searchBean == null) {
                    break;
                }
                int keyIndex = searchBean.headString.indexOf(keyword);
                if (keyIndex >= 0) {
                    SpannableString displayNameBySearch = new SpannableString(searchBean.headString);
                    displayNameBySearch.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.coffee_deep)), keyIndex, keyIndex + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    searchBean.displayNameBySearch = displayNameBySearch;
                    recommendMatches.add(searchBean);
                }
            }
            // The flag is checked again inside the task because the user may type between posting
            // and running.
            if (!cancelled) {
                Task.call(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        if (cancelled) {
                            return null;
                        }
                        // The fresh lists replace the matched fields before the adapter is given
                        // them.
                        matchedLocalContacts = localMatches;
                        matchedRecommendContacts = recommendMatches;
                        if (type == 0) {
                            ((InviteFriendAdapter2) listAdapter).setRecommendFriends(matchedRecommendContacts);
                            ((InviteFriendAdapter2) listAdapter).setSearchFriends(matchedLocalContacts);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            ((InviteFriendAdapter) listAdapter).setSearchResults(matchedRecommendContacts);
                            listAdapter.notifyDataSetChanged();
                        }
                        if (matchedRecommendContacts.size() + matchedLocalContacts.size() <= 0 && searchEditText.getText().length() > 0) {
                            noMoreDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noMoreDataLayout.setVisibility(View.GONE);
                        }
                        showWaiting(null, false);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }

    }


    /**
     * On a press outside the focused EditText the keyboard is hidden. If the field is empty it
     * also loses focus and the press is not dispatched. Bounds are taken in window coordinates: a
     * field at (16,100) sized 300x48 counts a press at (200,120) as inside and one at (200,200) as
     * outside. The x test runs from 0, not from the field's left edge.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            boolean needHide = false;
            if (v != null && v instanceof EditText) {
                int[] l = {searchEditText.getLeft(), 0};
                // getLocationInWindow overwrites both slots of l, so its starting values are not
                // used.
                v.getLocationInWindow(l);
                int top = l[1];
                int bot = top + v.getHeight();
                int right = l[0] + v.getWidth();
                if (ev.getX() > 0 && ev.getX() < right && ev.getY() > top && ev.getY() < bot) {
                    needHide = false;
                } else {
                    needHide = true;
                }
            } else {
                needHide = false;
            }
            if (needHide) {
                KeyboardUtil.hideKeyboard(v);
                String text = ((EditText) v).getText().toString();
                if (!TextUtils.isEmpty(text)) {

                    return super.dispatchTouchEvent(ev);
                } else {
                    v.clearFocus();
                    return false;
                }

            } else {

                return super.dispatchTouchEvent(ev);
            }
        }
        // Events other than the initial press go to the window first, then to onTouchEvent, as in
        // default activity dispatch.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    /**
     * For any type but 0 the adapter's selected names go back to the singleton, where
     * InviteMutiContactFriendActivity reads them on request code 110.
     */
    @Override
    public void finish() {
        super.finish();
        if (type != 0) {
            dataHolder.keywords = ((InviteFriendAdapter) listAdapter).getSelectedNames();
        }
    }


    /**
     * A result from a child screen is passed straight on: the request code is added to the data
     * and this screen finishes with the same result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            data = new Intent();
        }
        data.putExtra("request", requestCode);
        setResult(resultCode, data);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * Leaving the screen while in search mode empties the field and drops its focus, which leaves
     * search mode through the focus listener.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (listAdapter.isSearchMode()) {
            searchEditText.setText("");
            searchEditText.clearFocus();
        }
    }

    /**
     * Back with no repeat first leaves search mode and only finishes when search mode is already
     * off. super.onKeyDown is never called, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (listAdapter.isSearchMode()) {
                searchEditText.setText("");
                searchEditText.clearFocus();
            } else {
                this.finish();
            }

        }
        return false;
    }
}
