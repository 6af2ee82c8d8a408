/*
 * Lists time choices for one friend and saves the chosen one through the presenter. onCreate looks
 * up the friend, reads its current value through getFriendStatus and builds one SecretChatTimeBean
 * per entry of the secret_chat_time_int resource array. Each entry whose number equals that value
 * is marked selected. A tap on an unselected row moves the selection to it, sends statistics
 * events, stores that row's string through setFriendAlias and hands the list back to the adapter
 * to redraw.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.SecretChatTimeAdapter;
import com.syvitia.android.linkmessenger.model.SecretChatTimeBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.view.FriendView;
import com.syvitia.android.linkmessenger.ui.chat.presenter.ChatPresenterImpl;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;

/**
 * 秘聊阅后即焚时间
 */
public class SecretChatTimeActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, FriendView.ChatCallback {

    private String friendName;
    private ListView timeListView;
    private SecretChatTimeAdapter timeAdapter;
    /**
     * List given to the adapter. Its index is the list-view position that onItemClick switches on,
     * and onItemClick edits it and passes it again.
     */
    private ArrayList<SecretChatTimeBean> timeBeans;
    private Friend friend;

    @Override
    protected final Presenter createPresenter() {
        return new ChatPresenterImpl(this);
    }

    public static void launch(Context context, String friendName) {
        Intent intent = new Intent();
        intent.setClass(context, SecretChatTimeActivity.class);
        intent.putExtra("friendName", friendName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_chat_time);
        if (savedInstanceState == null) {
            friendName = getIntent().getStringExtra("friendName");
        } else {
            friendName = savedInstanceState.getString("friendName");
        }
        setTitle(R.string.chat_txt_secretchat_time);

        timeListView = (ListView) findViewById(R.id.lv_secret_time);
        timeAdapter = new SecretChatTimeAdapter(this);
        timeListView.setAdapter(timeAdapter);
        timeListView.setOnItemClickListener(this);
        initPresenter();
        friend = ((FriendView) getPresenter()).findFriend(friendName);
        // Current setting for this friend as an int, compared below against the numeric resource
        // array.
        int timer = ((FriendView) getPresenter()).getFriendStatus(friend);
        // Initial capacity 9 matches the nine cases in onItemClick. The list still grows if the
        // array is longer.
        timeBeans = new ArrayList<SecretChatTimeBean>(9);
        // The two arrays are read in parallel: entry i gets label times[i] and is selected only if
        // array[i] equals timer. For example, if timer equals array[2], only bean 2 starts
        // selected. times must be at least as long as array, or the loop throws an index error.
        int[] array =  getResources().getIntArray(R.array.secret_chat_time_int);
        String[] times =  getResources().getStringArray(R.array.secret_chat_time);
        for(int i = 0; i < array.length; i++){
            SecretChatTimeBean bean ;
            if(array[i] == timer ){
                bean = new SecretChatTimeBean(times[i],true);
            }else{
                bean = new SecretChatTimeBean(times[i],false);
            }
            timeBeans.add(bean);
        }
        timeAdapter.setData(timeBeans);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("friendName", friendName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The selected flag is read from the tapped row's ViewHolder tag, so each row view must
        // carry a SecretChatTimeAdapter.ViewHolder tag. Tapping the row already selected does
        // nothing.
        if (!((SecretChatTimeAdapter.ViewHolder)view.getTag()).isSelect) { // 当前无选中状态，执行事件

            // After this loop exactly one bean is selected: the tapped one is set and every other
            // index is cleared.
            timeBeans.get(position).isSelect = true;
            for (int count = 0; count < timeBeans.size(); count++) {
                if (count != position) {
                    timeBeans.get(count).isSelect = false;
                }
            }
            // This general event is sent for every change. Most positions also send their own
            // event, but position 2 sends none.
            StatisticsAgent.getInstance().onEvent("01000063");
            // The position picks the stored string. Position 0 stores "30" and position 1 stores
            // "60", labelled thirty seconds and one minute by their comments, and position 8
            // stores "-1". Positions past 8 change the selection but store nothing.
            switch (position) {
                case 0://三十秒
                    ((FriendView) getPresenter()).setFriendAlias(friend, "30");
                    StatisticsAgent.getInstance().onEvent("01000063-0001");
                    break;
                case 1://一分钟
                    ((FriendView) getPresenter()).setFriendAlias(friend, "60");
                    StatisticsAgent.getInstance().onEvent("01000063-0002");
                    break;
                case 2://三分钟
                    ((FriendView) getPresenter()).setFriendAlias(friend, "180");
                    break;
                case 3:
                    ((FriendView) getPresenter()).setFriendAlias(friend, "600");
                    StatisticsAgent.getInstance().onEvent("01000063-0003");
                    break;
                case 4:
                    ((FriendView) getPresenter()).setFriendAlias(friend, "1800");
                    StatisticsAgent.getInstance().onEvent("01000063-0004");
                    break;
                case 5:
                    ((FriendView) getPresenter()).setFriendAlias(friend, "3600");
                    StatisticsAgent.getInstance().onEvent("01000063-0005");
                    break;
                case 6:
                    ((FriendView) getPresenter()).setFriendAlias(friend, "86400");
                    StatisticsAgent.getInstance().onEvent("01000063-0006");
                    break;
                case 7:
                    ((FriendView) getPresenter()).setFriendAlias(friend, "604800");
                    StatisticsAgent.getInstance().onEvent("01000063-0007");
                    break;
                case 8:
                    ((FriendView) getPresenter()).setFriendAlias(friend, "-1");
                    StatisticsAgent.getInstance().onEvent("01000063-0008");
                    break;
                default:
                    break;
            }
            // Passing the edited list again lets the adapter redraw the new selection.
            timeAdapter.setData(timeBeans);
        }
    }

    @Override
    public void onClick(View v) {
        // The switch has no cases, so any click reaching this listener does nothing.
        switch (v.getId()) {

        }
    }

}
