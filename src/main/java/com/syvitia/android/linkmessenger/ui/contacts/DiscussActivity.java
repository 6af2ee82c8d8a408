/*
 * Shows the user's discussion groups with a search box that filters them, and lets the user open a
 * group's chat or start creating a new group. Data moves through the GroupPresenter, which this
 * activity drives through the GroupView interface and which answers through the GroupView.Callback
 * methods. Each resume or group change asks for a full load. onGroupsLoaded stores the result in
 * allGroups and copies it into list. Each text change asks the presenter to filter allGroups, and
 * onGroupsFiltered replaces only list.
 */
package com.syvitia.android.linkmessenger.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.DiscussListAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateDiscussionGroupTypeActivity;
import com.syvitia.android.linkmessenger.ui.contacts.view.GroupView;
import com.syvitia.android.linkmessenger.ui.contacts.presenter.GroupPresenter;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组
 */
public class DiscussActivity extends BaseActivity implements GroupView.Callback {

    @Override
    protected Presenter createPresenter() {
        // The presenter is also cast to GroupView elsewhere in this class to call loadGroups and
        // filterGroups, so the object returned here must implement that interface.
        return new GroupPresenter(this);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, DiscussActivity.class);
        context.startActivity(intent);
    }

    private ListView listView;
    private View emptyView;
    private DiscussListAdapter groupAdapter;
    /**
     * The same list object is passed to DiscussListAdapter in onCreate, so both load and filter
     * callbacks clear and refill it in place rather than assigning a new list.
     */
    private List<GroupInfo> list = new ArrayList<GroupInfo>();
    /**
     * Holds the unfiltered result of the last load; searches always filter this list, so narrowing
     * the keyword never has to reload from the presenter.
     */
    private List<GroupInfo> allGroups = new ArrayList<GroupInfo>();

    private EditText searchEditText;
    private TextView cancelText;
    private ImageView clearIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);

        initTitleBar();
        setTitle(R.string.contact_groupchat_title_total);
        listView = (ListView)findViewById(R.id.lv_content);
        // The presenter is handed to the adapter as a GroupView, so the adapter can call back into
        // the same presenter the activity uses.
        groupAdapter = new DiscussListAdapter(DiscussActivity.this, list, (GroupView) getPresenter());
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(itemClickListener);

        searchEditText = (EditText) findViewById(R.id.et_search_txt);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        clearIcon = (ImageView) findViewById(R.id.iv_delete);
        searchEditText.setHint(R.string.contact_groupchat_search_txt_keyword);
        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnFocusChangeListener(focusChangeListener);
        cancelText.setOnClickListener(clickListener);
        clearIcon.setOnClickListener(clickListener);

        setTitleRightImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateDiscussionGroupTypeActivity.start(DiscussActivity.this);
            }
        });
        // The title-bar image button and the empty-state create button (handled in clickListener)
        // both open CreateDiscussionGroupTypeActivity; only the empty-state path logs a statistics
        // event.
        setTitleRightImage(R.drawable.ic_message_menu_sel);

        emptyView = findViewById(R.id.ll_empty);
        TextView emptyTitleView = (TextView)findViewById(R.id.tv_content_lb);
        TextView emptyContentView = (TextView)findViewById(R.id.tv_content);
        TextView createView = (TextView)findViewById(R.id.iv_accept);
        emptyTitleView.setText(R.string.contact_groupchat_txt_null1);
        emptyContentView.setText(R.string.contact_groupchat_txt_null2);
        createView.setText(R.string.chat_button_create_groupchat);
        createView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                // Cancel and clear share one action: emptying the text fires afterTextChanged,
                // which hides both controls and re-filters allGroups with an empty keyword.
                case R.id.iv_delete:
                    searchEditText.setText("");
                    break;
                case R.id.iv_accept:
                    //埋点
                    StatisticsAgent.getInstance().onEvent("03000015");
                    CreateDiscussionGroupTypeActivity.start(DiscussActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the ListView's own adapter, so the position maps into the
            // currently filtered list, not into allGroups.
            GroupInfo data = (GroupInfo) parent.getAdapter().getItem(position);
            ChatModeManager.getInstance().openChat(DiscussActivity.this, data.getGroupUserName());
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Dropping focus when leaving means that tapping the search box after returning gains
        // focus again and logs the focus statistics event again.
        searchEditText.clearFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((GroupView) getPresenter()).loadGroups();
    }

    @Override
    public void onGroupsChanged() {
        ((GroupView) getPresenter()).loadGroups();
    }

    @Override
    public void onGroupsLoaded(List<GroupInfo> groupInfos) {
        allGroups.clear();
        allGroups.addAll(groupInfos);
        list.clear();
        list.addAll(allGroups);
        groupAdapter.notifyDataSetChanged();
        // The title count reflects the full load, not later filtering. For example, 5 loaded
        // groups give the title text followed by "(5)", while 0 groups show the empty view and the
        // bare title.
        if (list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.contact_groupchat_title_total));
        } else {
            emptyView.setVisibility(View.GONE);
            setTitle(getString(R.string.contact_groupchat_title_total) + "(" + list.size() + ")");
        }
    }

    @Override
    public void onGroupsFiltered(List<GroupInfo> groupInfos) {
        list.clear();
        list.addAll(groupInfos);
        // Only the visible list changes here; allGroups, the title count and the empty view keep
        // the values from the last full load.
        groupAdapter.notifyDataSetChanged();
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                //埋点
                StatisticsAgent.getInstance().onEvent("03000014");
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence string, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence string, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (TextUtils.isEmpty(editable)) {
                cancelText.setVisibility(View.GONE);
                clearIcon.setVisibility(View.GONE);
            } else {
                cancelText.setVisibility(View.VISIBLE);
                clearIcon.setVisibility(View.VISIBLE);
            }
            // The adapter receives the keyword before filtering, so rows drawn after the filtered
            // callback can use the current search text.
            groupAdapter.keyword = editable.toString() ;
            ((GroupView) getPresenter()).filterGroups(allGroups, editable.toString());
        }
    };
}
