/*
 * Hosts the moments timeline screen by attaching a TimeLineFragment to the activity's fragment
 * manager and a MomentComentBottomFragment comment input to this fragment's child manager, then
 * wiring the two together with callbacks. Adapter actions on a moment (comment, like, long press,
 * avatar, detail, scrolling) arrive through the MomentActionListener built in onCreateView, and
 * most are forwarded to the timeline only while currentTab is 0. Tapping a comment either opens
 * the comment bar for a reply or, for the user's own comment, shows a resend/delete menu. The
 * static needsRefresh flag and onActivityResult let other code make the timeline reload, or load
 * one moment, when the fragment comes back.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter3.MomentListAdapter;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.widget.ContactListLayout;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.InputMethodUtil;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.widget.dialog.ArrayDialog;

import java.util.List;

@SuppressLint("ValidFragment")
public class MomentFragment extends BaseFragment {

    private static final String TAG = MomentFragment.class.getSimpleName();

    /**
     * Shared by every instance; onResume clears it and reloads the timeline, but only after a
     * pause and only while on tab 0.
     */
    public static boolean needsRefresh = false;
    public static List<SelectPhotoBean> newPhotos;
    public TimeLineFragment timeLineFragment;

    AccountInfo accountInfo;

    /**
     * Restored from saved state in onCreateView, otherwise 0; nearly every forwarding path below
     * acts only when it is 0, so any other value turns those actions into no-ops.
     */
    public int currentTab;

    private FragmentManager childFragmentManager;

    public MomentComentBottomFragment commentFragment;
    public FrameLayout              commentBar;

    /**
     * Bound to the looper of the thread that constructs the fragment and lent to the comment
     * fragment in onCreateView.
     */
    private Handler mHandler = new Handler();
    /**
     * Static, so it holds the value from the last comment click of any instance; it is read from
     * the bar's measured height before the bar is made visible.
     */
    public static int commentBarHeight;
    /**
     * Called from onMomentsScrolledEnd when set; while null that event is ignored.
     */
    public OnCloseListener closeListener;

    public interface OnCloseListener {
        void onClose();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view itself.
        final View view = inflater.inflate(R.layout.fragment_moment, null);
        // Reads back the key onSaveInstanceState writes; a fresh start always begins on tab 0.
        if (savedInstanceState != null)
            currentTab = savedInstanceState.getInt("extra_flag_tab");
        else
            currentTab = 0;
        accountInfo = ImCoreProvider.getInstance().getCurrentAccount();
        childFragmentManager = getChildFragmentManager();

        // Created only while the field is null, so a recreated view keeps the same timeline
        // instance. A timeline the activity restored after a recreation is found by its tag and
        // reused rather than added a second time.
        if (timeLineFragment == null) {
            // The lookup uses the activity's fragment manager, not the child manager, because that
            // is where the timeline is added below.
            timeLineFragment = (TimeLineFragment) getActivity()
                    .getSupportFragmentManager().findFragmentByTag("TimeLineFragment");
        }
        if (timeLineFragment == null) {
            timeLineFragment = new TimeLineFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("extra_flag_tab", 0);
            timeLineFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.timeline_fragment, timeLineFragment, "TimeLineFragment");
            // commitAllowingStateLoss lets the add go through even after the activity's state was
            // saved; the transaction runs later, while the timeline's fields are set right away
            // below.
            fragmentTransaction.commitAllowingStateLoss();
        }

        commentBar = (FrameLayout) view.findViewById(R.id.fl_comment_bar);
        // The comment bar lives in the child manager, so after recreation it is restored there
        // under frag_comment and found here instead of being added twice.
        commentFragment = (MomentComentBottomFragment) childFragmentManager.findFragmentByTag("frag_comment");
        if (commentFragment == null) {
            commentFragment = new MomentComentBottomFragment();
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.add(R.id.fl_comment_bar, commentFragment, "frag_comment").commit();
        }
        // Applied on every onCreateView, so a restored comment fragment also gets this handler and
        // the newly inflated contact list layout.
        commentFragment.mHandler = mHandler;
        commentFragment
                .setContactListLayout((ContactListLayout) view.findViewById(R.id.contact_layout));

        // Asks the timeline to load its data when it is created; done only for tab 0.
        if (currentTab == 0) {
            timeLineFragment.needLoadOnCreate = true;
        }
        // The comment fragment and the callbacks below are reassigned each time the view is built,
        // so the timeline always points at this instance's views.
        timeLineFragment.bottomFragment = commentFragment;
        timeLineFragment.momentCallback = new MomentListAdapter.MomentActionListener() {
            @Override
            public final boolean onCommentClicked(int position, int comment) {
                // comment is an index into moment.comments, or -1 for commenting on the moment
                // itself. Returns true only when the menu for the user's own comment is shown;
                // every other path returns false, after opening the input bar when a moment
                // exists.
                Moment moment = timeLineFragment.adapter.getMoment(position);
                if (moment != null) {
                    commentBarHeight = commentBar.getMeasuredHeight();
                    MomentComment c = comment != -1 ? moment.comments.get(comment) : null;
                    // The draft is saved before the target moment is switched, so unsent text
                    // stays with the previous target.
                    commentFragment.saveDraft();
                    commentFragment.moment = moment;
                    if (c != null) {
                        // The user's own comment never opens the reply input; a menu is shown
                        // instead and the method returns early.
                        if (c.getUserName().equals(accountInfo.getUserName())) {
                            final MomentComment comment2 = c;
                            final int status = c.getStatus();
                            String[] array = null;
                            // These two status values select the longer resend/delete menu, where
                            // item 0 resubmits and item 1 deletes; with the plain menu item 0
                            // deletes.
                            if (status == 13 || status == 15) {
                                array = getResources().getStringArray(R.array.moment_resend_del);
                            } else {
                                array = getResources().getStringArray(R.array.moment_del);
                            }
                            ArrayDialog dialog = new ArrayDialog(getActivity(), array);
                            InputMethodUtil.hideSoftInput(commentFragment.inputEditText);
                            DialogUtils.showListDialog(getActivity(), null, dialog,
                                    new	AdapterView.OnItemClickListener() {
                                        @Override
                                        public final void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                                            if (status == 13 || status == 15) {
                                                if (position == 0) {
                                                    if (currentTab == 0) {
                                                        if (NetworkUtils.isNetworkAvailable(MomentFragment.this
                                                                .getAppContext())) {
                                                            // The statistics event is logged only when the
                                                            // network is available; the resubmission itself runs
                                                            // either way.
                                                            StatisticsAgent.getInstance().onEvent(
                                                                    "09000020");
                                                        }
                                                        timeLineFragment.onCommentSubmitted(comment2);
                                                    }
                                                } else if (position == 1) {
                                                    if (currentTab == 0)
                                                        timeLineFragment
                                                                .deleteComment(comment2);
                                                }
                                            } else {
                                                if (position == 0) {
                                                    if (currentTab == 0)
                                                        timeLineFragment
                                                                .deleteComment(comment2);
                                                }
                                            }
                                        }
                                    }).show();
                            return true;
                        } else {
                            // Another user's comment becomes the reply target; a null target, used
                            // when comment is -1, means a comment on the moment itself.
                            commentFragment.setReplyComment(c);
                        }
                    } else {
                        commentFragment.setReplyComment((MomentComment) null);
                    }
                    if (currentTab == 0) {
                        // Submissions from the bar then go to the timeline, which is assigned
                        // directly as the comment fragment's listener.
                        commentFragment.listener = timeLineFragment;
                    }
                    commentFragment.hideBottomLayout();
                    // Adjust-resize makes the window shrink above the soft keyboard, so the bar
                    // shown next stays above it.
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    commentBar.setVisibility(View.VISIBLE);
                    commentFragment.inputEditText.requestFocus();
                    commentFragment.showInput();
                    FragmentActivity activity = getActivity();
                    // The instanceof test already excludes null; the bottom bar is only toggled
                    // when the host is MainActivity.
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).setBottomBarVisible(true);
                    }
                }
                return false;
            }

            @Override
            public void onLikeClicked(int position) {
                if (currentTab == 0) {
                    timeLineFragment.onLikeClick(position);
                }
            }

            @Override
            public final void onContentLongClicked(int position) {
                // Outside tab 0 no moment is looked up, so the content keeps this initial value
                // while the copy menu is still shown.
                String string = "";
                if (currentTab == 0) {
                    Moment moment = timeLineFragment.adapter.getMoment(position);
                    string = moment.getContent();
                }
                final String content = string;
                String items[] = getResources().getStringArray(R.array.moment_copy_cancel);
                ArrayDialog dialog = new ArrayDialog(getActivity(), items);
                DialogUtils.showListDialog(getActivity(), null, dialog,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                                // Item 0 copies the content; any other item does nothing here.
                                if (position == 0) {
                                    IntentHelper.copyToClipboard(getActivity(), content);
                                }
                            }
                        }).show();
            }

            @Override
            public void onAvatarClicked(int position) {
                Moment moment = null;
                if (currentTab == 0) {
                    moment = timeLineFragment.adapter.getMoment(position);
                }
                // A position without a moment, or any tab but 0, opens nothing.
                if (moment != null) {
                    TimeLineActivity.startFromContext(getActivity(), moment.getUserName(),
                            moment.getNickName());
                }
            }

            @Override
            public final void onCommentsClicked(View commentsView) {
                if (currentTab == 0) {
                    timeLineFragment.scrollToView(commentsView);
                }
            }

            @Override
            public final void onMomentDetailRequested(boolean isLink, String momentId) {
                if (currentTab == 0) {
                    timeLineFragment.openMomentDetail(isLink, momentId);
                }
            }

            @Override
            public final void onMomentsScrolledStart() {
                // Scrolling starts by closing the comment bar: setCommentBarVisible hides it
                // whatever the argument, which only reaches resetInput.
                setCommentBarVisible(true);
            }

            @Override
            public final void onMomentsScrolledEnd() {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }

        };
        // When the timeline signals a clear, the comment fragment hides the keyboard.
        timeLineFragment.clearListener = new TimeLineFragment.ClearListener() {

            @Override
            public final void onClear() {
                commentFragment.hideKeyboard();
            }
        };
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so the next onResume does its refresh work; onActivityResult runs before
        // that resume and clears the flag after a moment is returned, so the whole list is not
        // reloaded on top of the single-moment load.
        paused = true;
        // The comment bar and the activity's bottom bar are closed whenever the fragment leaves
        // the foreground.
        setCommentBarVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            if (currentTab == 0) {
                timeLineFragment.checkPhotoBrowserGuide();
                if (needsRefresh) {
                    needsRefresh = false;
                    timeLineFragment.refreshData();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_flag_tab", currentTab);
    }

    /**
     * False until the first onPause, so the first resume does nothing extra.
     */
    private boolean paused = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 1 and non-null data is handled; any other result is
        // ignored.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case 1:
                if (data != null) {
                    paused = false;
                    // The returned moment id and client id are handed to the timeline, which loads
                    // that single moment.
                    String momentId  = (String) data.getSerializableExtra("extra_moment_id");
                    String clientIdAdd = (String) data.getSerializableExtra("extra_clientid_add");
                    if (currentTab == 0) {
                        timeLineFragment.loadMomentById(momentId, clientIdAdd);
                    }
                }
                break;
            }
            break;
        }
    }

    /**
     * On tab 0 with a timeline present, this reloads its data and shows its post-failure tip; off
     * tab 0, or before the timeline exists, nothing visible happens.
     */
    public final void refreshMoments() {
        boolean ret = true;
        if (currentTab == 0) {
            ImCoreProvider.getInstance().getSnsDbManager();
            String usernameList = SnsDbManager.getUnreadMomentUserName();
            if (!TextUtils.isEmpty(usernameList)) {
                ret = true;
            }
            if (timeLineFragment != null) {
                timeLineFragment.refreshData();
                ret = false;
            }
            if (timeLineFragment != null) {
                timeLineFragment.showPostFailureTip();
            }
            if (ret && currentTab == 0) {
                if (timeLineFragment != null) {
                    timeLineFragment.showGuideTip(true);
                }
            }
        }
    }

    /**
     * Ignored off tab 0 or before the timeline exists.
     */
    public final void scrollToTop() {
        if (currentTab == 0) {
            if (timeLineFragment != null) {
                timeLineFragment.scrollToTop();
            }
        }
    }

    /**
     * Whatever the argument, this hides the comment bar if it is showing and tells MainActivity to
     * hide its bottom bar; visible only reaches resetInput. It needs commentFragment and
     * commentBar, which onCreateView sets, so it must not run before the view exists.
     */
    public final void setCommentBarVisible(boolean visible) {
        commentFragment.resetInput(visible);
        if (commentBar.getVisibility() == View.VISIBLE) {
            commentBar.setVisibility(View.GONE);
        }

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).setBottomBarVisible(false);
        }
    }
}
