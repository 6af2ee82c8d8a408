/*
 * Lists a group's members, with the current user's entry removed, for the user to pick one.
 * loadMembers queries the members on a background task into the shared members field and fills the
 * adapter. filterMembers narrows the adapter to members whose nick name contains the filter or
 * whose getQuanPin value starts with it, minus members passed as removed; when nothing is cached
 * it starts a load instead. Selection, scrolling, loaded and empty outcomes reach the caller
 * through OnMemberSelectListener. onFinishInflate wires the list and loading views, so it must run
 * before loading or filtering.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.chat.adapter.GroupMemberAdapter;
import com.syvitia.android.linkmessenger.utils.helper.LoadHelper;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;
import com.syvitia.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class AtSelectGroupMemberView extends LinearLayout {
    private final String TAG = "AtSelectGroupMemberView";
    /**
     * filterMembers sets its keyWord and clears its dataList directly.
     */
    GroupMemberAdapter adapter;
    Animation slideInAnimation;
    private ListView memberListView;
    private LoadingView loadingView;
    private Animation slideOutAnimation;
    /**
     * Last non-empty filter applied; the same filter again while the view is visible returns
     * early.
     */
    public String lastFilter;
    private long groupId;
    /**
     * Assigned by the background work in loadMembers. It is null until a load has run and never
     * null afterward, since a null query result becomes an empty list.
     */
    private List<GroupMemberInfo> members;
    private boolean loadPending = true;
    private LoadHelper loadHelper;
    OnMemberSelectListener memberSelectListener;

    public AtSelectGroupMemberView(Context context) {
        super(context);
    }

    public AtSelectGroupMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtSelectGroupMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public final boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        memberListView = findViewById(R.id.room_member_listview);
        loadingView = findViewById(R.id.room_loading_view);
        adapter = new GroupMemberAdapter(getContext());
        loadHelper = new LoadHelper();
        memberListView.setAdapter(adapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or past the adapter count are ignored before getMember is called.
                if (position < adapter.getCount()) {
                    GroupMemberInfo member = adapter.getMember(position);
                    if (memberSelectListener != null) {
                        memberSelectListener.onMemberSelected(member);
                    }
                }
            }
        });
        memberListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll-state change, including the return to idle, notifies the listener.
                if (memberSelectListener != null) {
                    memberSelectListener.onScrolled();
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadingView.setVisibility(View.GONE);
        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_in_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_out_bottom);
    }

    /**
     * Runs the query on a background task and applies it in onPostExecute; callers get no result
     * back, only listener callbacks.
     */
    public final void loadMembers() {
        CustomAsyncTask<String, Integer, Integer> customAsyncTask = new CustomAsyncTask<String, Integer, Integer>() {
            @Override
            protected final Integer doInBackground(String... params) {
                return queryMembers(params);
            }

            @Override
            protected final void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // When logged in, a result of 1 or an empty list only clears loadPending and
                // leaves the adapter as it was. Otherwise a non-empty list replaces the adapter
                // contents with no keyword and fires onLoaded, and an empty one fires onEmpty.
                // Example: logged in with every nick name set gives result 0 and a filled adapter.
                if (CoreManager2.getInstance().getLoginModule().isLogined()
                        && (result.intValue() != 0 || members.size() == 0)) {
                    loadPending = false;
                } else if (members != null && members.size() > 0) {
                    adapter.keyWord = null;
                    adapter.setMembers(members);
                    if (memberSelectListener != null) {
                        memberSelectListener.onLoaded();
                    }
                } else if (memberSelectListener != null) {
                    memberSelectListener.onEmpty();
                }
            }

            private Integer queryMembers(String... params) {
                // The removal below edits the list returned by the group member module in place.
                members = CoreManager2.getInstance().getGroupMemberModule().getGroupMembers(Long.valueOf(groupId));
                if (members != null) {
                    int size = members.size();
                    Logger.log("AtSelectGroupMemberView", "init size = " + size);
                    String myUserName = CoreManager2.getInstance().getCurrentUser().getUserName();
                    int i = 0;
                    // Removes the current user from the list
                    while (i < size) {
                        try {
                            if (!myUserName.equals(members.get(i).getUserName())) {
                                i++;
                                continue;
                            }
                            // Only the first entry matching the current user's name is removed,
                            // then the scan stops; an exception while comparing also stops it.
                            members.remove(i);
                        } catch (Exception e) {
                        }
                        break;
                    }
                    // Checked from the end; the first empty nick name found yields 1.
                    int index = members.size() - 1;

                    // 1 when any member still lacks a nick name
                    while (index >= 0) {
                        if (TextUtils.isEmpty(members.get(index).getNickName())) {
                            return 1;
                        }
                        index--;
                    }
                    return 0;
                }
                // An empty list keeps the size checks in onPostExecute from failing.
                members = new ArrayList<>();
                return 0;
            }
        };
        // Uses the shared pool executor when DeviceUtils allows, otherwise the default execute.
        if (DeviceUtils.canUseThreadPool()) {
            customAsyncTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            customAsyncTask.execute();
        }
    }

    @SuppressLint("DefaultLocale")
    public final boolean filterMembers(String filterStr, List<GroupMemberInfo> removedMembers) {
        Logger.log("AtSelectGroupMemberView", "filterStr:" + filterStr);
        boolean showList;
        if (members == null || members.size() == 0) {
            loadMembers();
            showList = true;
        } else {
            String[] removedUserNames = null;
            // Only removed members with flag -1 supply names for matching by user name: flags -1
            // and 0 for users a and b build "a,", which splits to just [a].
            if ((removedMembers != null) && (removedMembers.size() > 0)) {
                int sizeRemoved = removedMembers.size();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < sizeRemoved; i++) {
                    GroupMemberInfo member = removedMembers.get(i);
                    if ((member.getFlag()).intValue() == -1) {
                        stringBuilder.append(member.getUserName());
                        stringBuilder.append(",");
                    }
                }

                if (stringBuilder.length() > 0) {
                    removedUserNames = stringBuilder.toString().split(",");
                }
            }

            // Set before the early return, so the adapter keyword always follows the latest
            // filter.
            adapter.keyWord = filterStr;
            if (TextUtils.isEmpty(filterStr)) {
                if ((removedMembers != null) && (removedMembers.size() > 0)) {
                    List<GroupMemberInfo> tmpArray = new ArrayList<>();
                    tmpArray.addAll(members);
                    // removeAll drops entries equal to a removed member; removeUsers then drops
                    // the first entry left with each flagged user name.
                    tmpArray.removeAll(removedMembers);
                    removeUsers(removedUserNames, tmpArray);
                    adapter.setMembers(tmpArray);
                } else {
                    adapter.setMembers(members);
                }
            } else {
                // The same non-empty filter while visible returns true at once, skipping the scan
                // and the empty check.
                if (isVisible() && lastFilter != null && lastFilter.equals(filterStr)) {
                    return true;
                }
                lastFilter = filterStr;
                List<GroupMemberInfo> filterArray = new ArrayList<>();
                // Nick names match case-insensitively anywhere; the getQuanPin value must start
                // with the lowercased filter and is compared as stored. Filter "Li" matches nick
                // "Ali"; members with an empty nick name never match.
                String filterString = filterStr.toLowerCase();

                // An exception mid-scan is swallowed, keeping the matches found so far.
                try {
                    int size = members.size();
                    for (int i = 0; i < size; i++) {
                        GroupMemberInfo userInfo = members.get(i);
                        String nickName = userInfo.getNickName();
                        if (!TextUtils.isEmpty(nickName)) {
                            if ((nickName.toLowerCase().indexOf(filterString) != -1) ||
                                    (!TextUtils.isEmpty(userInfo.getQuanPin()) && userInfo.getQuanPin().startsWith(filterString))) {
                                filterArray.add(userInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                }

                // Removed members are taken out after matching, so the adapter may receive an
                // empty list here, which the count check below then reports.
                if (filterArray.size() > 0) {
                    adapter.dataList.clear();
                    adapter.notifyDataSetChanged();
                    if ((removedMembers != null) && (removedMembers.size() > 0)) {
                        filterArray.removeAll(removedMembers);
                        removeUsers(removedUserNames, filterArray);
                    }
                    adapter.setMembers(filterArray);
                }
            }
            if (adapter.getCount() == 0) {
                if (memberSelectListener != null) {
                    memberSelectListener.onEmpty();
                    showList = false;
                } else {
                    showList = true;
                }
            } else {
                showList = true;
            }
        }
        return showList;
    }

    /**
     * For each name only the first entry with that user name is removed; breaking right after
     * remove avoids stepping over the shifted element.
     */
    private static void removeUsers(String[] removedUserNames, List<GroupMemberInfo> tmpArray) {
        if (removedUserNames != null) {
            for (int i = 0; i < removedUserNames.length; i++) {
                for (int j = 0; j < tmpArray.size(); j++) {
                    if (removedUserNames[i].equals(tmpArray.get(j).getUserName())) {
                        tmpArray.remove(j);
                        break;
                    }
                }
            }
        }
    }

    public void setOnItemClickMemberListener(
            OnMemberSelectListener OnMemberSelectListener) {
        memberSelectListener = OnMemberSelectListener;
    }

    /**
     * Receives item selection, any scroll-state change, a completed non-empty load, and empty
     * results from loading or filtering.
     */
    public interface OnMemberSelectListener {
        void onMemberSelected(GroupMemberInfo member);

        void onScrolled();

        void onEmpty();

        void onLoaded();
    }
}
