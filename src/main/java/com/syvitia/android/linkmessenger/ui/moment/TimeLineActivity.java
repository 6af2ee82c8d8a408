/*
 * Shows one user's moments timeline by hosting a TimeLineFragment list and a
 * MomentComentBottomFragment comment bar that share this activity's handler and callbacks.
 * onCreate reads the user's identity from the intent on first creation or from saved state, then
 * wires the two fragments together: the adapter callback sends comment taps either into the
 * comment bar or into a delete/resend dialog, and the comment fragment reports back to the
 * timeline fragment through its listener. A global layout listener records the soft keyboard
 * height in a static field. Results from the add-moment and moment detail screens are fed back
 * into the list, but an open photo browser fragment gets first claim on both results and the back
 * key.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter3.MomentListAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoBrowserFragment;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.contact.FriendFlags;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.InputMethodUtil;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.widget.ResizeRelativeLayout;
import com.syvitia.widget.dialog.ArrayDialog;

public class TimeLineActivity extends BaseActivity implements View.OnClickListener {


    private final String TAG = TimeLineActivity.class.getSimpleName();

    /**
     * Holds the comment fragment; its visibility is how the comment input is shown and hidden, so
     * onBackPressed and updateCommentBar test it before acting.
     */
    FrameLayout commentBar;
    /**
     * Recreated in every onCreate and also handed to the timeline fragment as its bottomFragment,
     * so both sides always point at the same instance.
     */
    public MomentComentBottomFragment commentFragment;
    TimeLineFragment timeLineFragment;
    /**
     * userName picks the timeline's owner and must be non-null, since onCreate calls equals on it;
     * nickName is replaced by the friend's display name when a Friend record exists.
     */
    private String userName, nickName;
    String smallImageUrl;
    int userSex;

    AccountInfo accountInfo;
    private FragmentManager fragmentManager;

    /**
     * Passed to the timeline fragment as flag_is_friend; onCreate sets it only when a Friend
     * record exists and FriendFlags.isVerifiedFriend is false for that record.
     */
    private boolean isFriend = false;
    /**
     * Created with the activity on the UI thread and shared with the comment fragment.
     */
    private Handler mHandler = new Handler();
    private ResizeRelativeLayout rootLayout;

    /**
     * Static, so the value survives this activity and is readable by other classes; it holds the
     * last measured keyboard height and stays 0 until a layout pass measures more than 100 px.
     */
    public static int lastKeyboardHeight;
    public static int bottomBarState = 0;

    /**
     * The extra keys used here must match the ones onCreate reads; FLAG_ACTIVITY_CLEAR_TOP reuses
     * a running instance of this activity in the task and closes the activities above it.
     */
    public static void start(Activity activity, String username, String nickName, String smallImgUrl, int userSex) {
        Intent intent = new Intent(activity, TimeLineActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extrs_username", username);
        intent.putExtra("extrs_nickname", nickName);
        intent.putExtra("extrs_smallimgurl", smallImgUrl);
        intent.putExtra("extrs_usersex", userSex);
        activity.startActivity(intent);
    }

    /**
     * Only username and nickname are passed, so onCreate gets a null small image URL and sex 0;
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
     */
    public static void startFromContext(Context context, String username, String nickname) {
        Intent intent = new Intent(context, TimeLineActivity.class);
        intent.putExtra("extrs_username", username);
        intent.putExtra("extrs_nickname", nickname);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line);
        // Resize mode shrinks the visible window frame when the keyboard opens, which is what lets
        // the layout listener below measure the keyboard as a height difference.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A null bundle means first creation, so values come from the launching intent; otherwise
        // they come back from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            userName = getIntent().getStringExtra("extrs_username");
            nickName = getIntent().getStringExtra("extrs_nickname");
            smallImageUrl = getIntent().getStringExtra("extrs_smallimgurl");
            userSex = getIntent().getIntExtra("extrs_usersex", 0);

        } else {
            userName = savedInstanceState.getString("extrs_username");
            nickName = savedInstanceState.getString("extrs_nickname");
            smallImageUrl = savedInstanceState.getString("extrs_smallimgurl");
            userSex = savedInstanceState.getInt("extrs_usersex");
        }

        accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        fragmentManager = getSupportFragmentManager();
        commentBar = (FrameLayout) findViewById(R.id.fl_comment_bar);

        rootLayout = (ResizeRelativeLayout) findViewById(R.id.container);
        // Runs on every layout pass. Example: root view height 1920, visible frame top 72 and
        // bottom 1100 gives 1920 - 1028 = 892, which is recorded. Differences of 100 or less are
        // ignored, so the last real keyboard height survives after the keyboard closes.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Rect r = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rootLayout.getRootView().getHeight();
                    int heightDifference = screenHeight - (r.bottom - r.top);
                    if (heightDifference > 100) {
                        lastKeyboardHeight = heightDifference;
                    }
                } catch (Exception e) {
                    AppLogger.errorLink(e.getMessage());
                }

            }
        });

        setBackClickListener(this);
        setTitleClickListener(this);
        setTitle(getString(R.string.dynamic_user));

        // On the signed-in user's own timeline the title bar gets an add-moment button routed to
        // onClick; on anyone else's timeline the title shows that person's cleaned display name.
        if (userName.equals(accountInfo.getUserName())) {
            setTitleRightImage(R.drawable.ic_add_moment);
            setRightButtonClickListener(this);
            setTitle(getString(R.string.dynamic_user));
        } else {
            Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(userName);
            if (friend != null && !FriendFlags.isVerifiedFriend(friend)) {
                isFriend = true;
            }
            if (friend != null) {
                nickName = ContactNameUtil.getFriendDisplayName(friend);
            }
            // Brackets are stripped whether nickName came from the Friend record or from the
            // intent.
            nickName = ContactNameUtil.stripBrackets(nickName);
            setTitle(nickName);
        }

        // A new comment fragment replaces whatever fl_comment_bar holds, including one restored
        // after recreation, so the references wired below always target the live instance.
        commentFragment = new MomentComentBottomFragment();
        commentFragment.mHandler = mHandler;
        commentFragment.setContactListLayout((ContactListLayout) findViewById(R.id.contact_layout));
        fragmentManager.beginTransaction().replace(R.id.fl_comment_bar, commentFragment).commit();

        // After recreation the timeline fragment is found by its tag, so arguments are built only
        // the first time; bottomFragment and both callbacks are still reassigned afterwards
        // because they must point at this activity and its new comment fragment.
        timeLineFragment = (TimeLineFragment) fragmentManager.findFragmentByTag("tab_user_timeline");
        if (timeLineFragment == null) {
            timeLineFragment = new TimeLineFragment();

            Bundle arg = new Bundle();
            arg.putInt("extra_flag_tab", 1);
            arg.putBoolean("flag_is_friend", isFriend);
            arg.putString("extrs_username", userName);
            arg.putString("extrs_smallimgurl", smallImageUrl);
            arg.putInt("extrs_usersex", userSex);
            timeLineFragment.setArguments(arg);
            timeLineFragment.bottomFragment = commentFragment;

            fragmentManager.beginTransaction().add(R.id.fl_container, timeLineFragment, "tab_user_timeline").commit();
        }
        timeLineFragment.bottomFragment = commentFragment;

        timeLineFragment.momentCallback = new MomentListAdapter.MomentActionListener() {
            @Override
            public void onMomentsScrolledStart() {
                // Quit comment input mode
                updateCommentBar(true);
            }

            @Override
            public void onMomentsScrolledEnd() {
            }

            // A commentPosition of -1 means a reply to the moment itself. The method returns true
            // only after showing the own-comment dialog; a missing moment returns false without
            // touching the input.
            @Override
            public boolean onCommentClicked(int momentPosition, int commentPosition) {
                Moment moment = timeLineFragment.adapter.getMoment(momentPosition);
                if (moment == null) {
                    return false;
                }

                MomentComment momentComment = null;
                if (commentPosition != -1) {
                    momentComment = moment.comments.get(commentPosition);
                }

                // Clearing the input before retargeting keeps a draft typed for one moment from
                // being sent to another.
                commentFragment.clearInput();
                commentFragment.moment = moment;
                final MomentComment comment = momentComment;
                if (comment != null) {
                    // A comment by another user becomes the reply target; tapping your own comment
                    // opens a dialog and never opens the input.
                    if (!comment.getUserName().equals(accountInfo.getUserName())) {
                    	// Comment to others
                        commentFragment.setReplyComment(comment);
                    } else {
                    	// Remove own comment
                        final int status = comment.getStatus();
                        String[] items;
                        // The two status values checked here get the two-item resend/delete array,
                        // and every other status gets the one-item delete array; the switch
                        // positions in the click handler must follow the item order of those
                        // arrays.
                        if (status == 13 || status == 15) {
                        	// Remove failed comment
                        	items = getResources().getStringArray(R.array.moment_resend_del);
                        } else {
                        	// Remove normal comment
                            items = getResources().getStringArray(R.array.moment_del);
                        }
                        
                        ArrayDialog dialog = new ArrayDialog(TimeLineActivity.this, items);
                        // The keyboard is hidden before the dialog opens so it does not stay up
                        // behind the list dialog.
                        InputMethodUtil.hideKeyboard(commentFragment.inputEditText);
                        DialogUtils.showListDialog(TimeLineActivity.this, null, dialog, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (status == 13 || status == 15) {
                                    switch (position) {
                                        case 0:
                                        	// Stop uploading comment
                                            if (NetworkUtils.isNetworkAvailable(TimeLineActivity.this)) {
                                                StatisticsAgent.getInstance().onEvent("09000020");
                                            }
                                        	// Item 0 passes the comment back through
                                        	// onCommentSubmitted; the statistics event is logged
                                        	// only when a network is available, but the call
                                        	// happens either way.
                                        	timeLineFragment.onCommentSubmitted(comment);
                                            break;
                                        case 1:
                                        	// Confirm to remove comment
                                        	timeLineFragment.deleteComment(comment);
                                            break;
                                        default:
                                    }
                                } else {
                                    switch (position) {
                                        case 0:
                                        	// Confirm to remove comment
                                        	timeLineFragment.deleteComment(comment);
                                            break;
                                        default:
                                    }
                                }
                            }
                        }).show();
                        // Returning here skips the listener and comment bar setup below, so the
                        // input stays closed while the dialog is showing.
                        return true;
                    }
                } else {
                	// Comment to a moment
                    commentFragment.setReplyComment((MomentComment) null);
                }
                // Submitted comments go back to the timeline fragment through this listener.
                commentFragment.listener = timeLineFragment;

                if (commentBar.getVisibility() != View.VISIBLE) {
                    commentBar.setVisibility(View.VISIBLE);
                }
                // Focus is requested before showInput so the keyboard opens on the comment field.
                commentFragment.inputEditText.requestFocus();
                commentFragment.showInput();
                return false;
            }

            @Override
            public void onContentLongClicked(final int position) {
                // The content is captured before the dialog opens; the click handler's own
                // position parameter is the dialog item index, and only index 0 copies the text.
                final String text = timeLineFragment.adapter.getMoment(position).getContent();
                String[] items = TimeLineActivity.this.getResources().getStringArray(R.array.moment_copy_cancel);
                ArrayDialog dialog = new ArrayDialog(TimeLineActivity.this, items);
                DialogUtils.showListDialog(TimeLineActivity.this, null, dialog, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                IntentHelper.copyToClipboard(TimeLineActivity.this, text);
                                break;
                            default:
                        }
                    }
                }).show();
            }

            @Override
            public void onLikeClicked(int position) {
                timeLineFragment.onLikeClick(position);
            }

            @Override
            public void onCommentsClicked(View commentBar) {
                timeLineFragment.scrollToView(commentBar);
            }

            @Override
            public void onMomentDetailRequested(boolean isReply, String momentId) {
                if (!TextUtils.isEmpty(momentId)) {
                    // An empty or null moment id opens nothing.
                    MomentDetailActivity.start(TimeLineActivity.this, momentId, 1, smallImageUrl, userSex);
                }
            }

            @Override
            public void onAvatarClicked(int position) {
                Moment moment = timeLineFragment.adapter.getMoment(position);
                if (moment == null) {
                    return;
                }
                ProfileNavigator.openProfile(TimeLineActivity.this, moment.getUserName(), moment.getNickName(), 102);
            }
        };

        // The timeline fragment calls this when it clears its state, so the keyboard bound to the
        // comment field is closed.
        timeLineFragment.clearListener = new TimeLineFragment.ClearListener() {
            @Override
            public void onClear() {
                InputMethodUtil.hideKeyboard(commentFragment.inputEditText);
            }
        };

        // A launch that carries a newly added moment's client id loads that moment into the list
        // at once.
        String clientId = (String) getIntent().getSerializableExtra("extra_clientid_add");
        if (!TextUtils.isEmpty(clientId)) {
            loadMoment(clientId);
        }
    }

    /**
     * Flags MomentFragment for a refresh, then reads the moment and its media from the database on
     * a ThreadManager task; the clientId passed to the task constructor comes back as param. A
     * null result leaves the list unchanged.
     */
    private void loadMoment(String clientId) {
        MomentFragment.needsRefresh = true;
        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread(clientId) {
            @Override
            public Object computeResult(Object param) {
                ImCoreProvider.getInstance().getSnsManager();
                return SnsDbManager.getMomentWithMedia((String) param);
            }

            @Override
            public void onResult(Object data) {
                Moment moment = (Moment) data;
                if (moment != null) {
                    timeLineFragment.rePostMoment(moment);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys onCreate restores from; nickName here is the already resolved and
        // bracket-stripped title.
        outState.putString("extrs_username", userName);
        outState.putString("extrs_nickname", nickName);
        outState.putString("extrs_smallimgurl", smallImageUrl);
        outState.putInt("extrs_usersex", userSex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. When a photo browser fragment is attached, it alone receives
        // the result and the request-code switch is skipped.
        if (resultCode == RESULT_OK) {
        	// Delegate to photo browser
        	Fragment fragment = fragmentManager.findFragmentByTag(PhotoBrowserFragment.class.getSimpleName());
            if (fragment != null) {
            	fragment.onActivityResult(requestCode, resultCode, data);
            } else {
	            switch (requestCode) {
	            // Request code 1 matches the one onClick passes to
	            // MomentAddActivity.startFromActivity.
	            case 1:
	                // From add moment
	                if (data != null) {
	                    String clientId = (String) data.getSerializableExtra("extra_clientid_add");
	                    if (!TextUtils.isEmpty(clientId)) {
	                        loadMoment(clientId);
	                    }
	                }
	                break;
	            // A deleted moment is removed by id at once; when it was liked or commented, its
	            // detail is re-read in the background and the adapter entry is replaced, and a
	            // null detail changes nothing.
	            case 3:
	                if (data != null) {
	                    final boolean isDeleted = data.getBooleanExtra("result_is_delete", false);
	                    boolean isLiked = data.getBooleanExtra("result_is_liked", false);
	                    boolean isCommented = data.getBooleanExtra("result_is_commented", false);
	                    final String momentId = data.getStringExtra("extrs_moment_id");
	                    if (isDeleted) {
	                    	// Remove the moment that is deleted by user
	                    	timeLineFragment.adapter.removeMomentById(momentId);
	                    }
	
	                    if (isLiked || isCommented) {
	                        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread(momentId) {
	                            @Override
	                            public Object computeResult(Object param) {
	                                return ImCoreProvider.getInstance().getSnsManager().momentStore.getMomentDetail((String) param);
	                            }
	
	                            @Override
	                            public void onResult(Object data) {
	                                Moment moment = (Moment) data;
	                                if (moment != null) {
	                                    timeLineFragment.adapter.updateMoment(moment);
	                                }
	                            }
	                        });
	                    }
	                }
	                break;
	            default:
	            }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back resets and hides the comment input before finishing, the title scrolls the list to
        // the top, and the right button, shown only on your own timeline, opens the add-moment
        // screen.
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                commentFragment.resetInput(true);
                finish();
                break;
            case R.id.title_bar_title:
                timeLineFragment.scrollToTop();
                break;
            case R.id.title_bar_right_btn:
                MomentAddActivity.startFromActivity(this, 1);
                StatisticsAgent.getInstance().onEvent("02015000");
                break;
        }
    }

    /**
     * Called with true when the list starts scrolling and with false from onPause; the input is
     * reset first and the bar is then hidden if it is showing.
     */
    final void updateCommentBar(boolean hideInput) {
        commentFragment.resetInput(hideInput);
        if (commentBar.getVisibility() == View.VISIBLE) {
            commentBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open comment bar; the next one finishes the
        // activity.
        if (commentBar.getVisibility() == View.VISIBLE) {
            commentBar.setVisibility(View.GONE);
            commentFragment.resetInput(true);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Collapse comment input
        super.onPause();
        // Collapses the bar when the activity leaves the foreground, passing false as the hide
        // flag to resetInput.
        updateCommentBar(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean retHint = false;
        // Only the first back key event is intercepted, so auto-repeated events go straight to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
            // Pass to PhotoBrowserFragment for removing itself
            Fragment fragment = fragmentManager.findFragmentByTag(PhotoBrowserFragment.class.getSimpleName());
            if (fragment != null) {
            	// A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry at once,
            	// not just the photo browser's.
            	fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return retHint;
            } else if (timeLineFragment.menuView.isShowing()) {
            	timeLineFragment.menuView.setVisibility(View.GONE);
                return retHint;
            }
        }
        retHint = super.onKeyDown(keyCode, keyEvent);
        return retHint;
    }
}
