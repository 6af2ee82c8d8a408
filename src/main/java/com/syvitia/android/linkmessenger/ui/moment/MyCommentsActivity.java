/*
 * Shows the user's moment comment messages by hosting a TimeMessageFragment, with a title-bar
 * right button that deletes all of them after a confirmation dialog. The fragment reports through
 * dataStateListener whether it has items, which enables the button and switches its text color. A
 * global layout listener keeps the last keyboard height in a static field, and the back button or
 * back key resets the fragment's unread count before leaving.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.chat.messages.NotificationHelper;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;

public class MyCommentsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and updated only when the measured gap exceeds 100 px, so it keeps the last keyboard
     * height after the keyboard closes.
     */
    public static int lastKeyboardHeight;
    /**
     * Set in onDestroy so a late data callback leaves the title bar alone after destruction.
     */
    private boolean destroyed = false;
    private TimeMessageFragment messageFragment;

   public static void launch(Context context) {
       Intent intent = new Intent();
       intent.setClass(context, MyCommentsActivity.class);
       context.startActivity(intent);
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);

        setTitle(R.string.dynamic_tab_message);
        showTitleBackButton();
        // Starts disabled and gray until the fragment reports that it has data.
        showTitleRightButton(R.string.moments_comments_empty_tips_txt).setEnabled(false);

        setTitleRightTextColor(getResources().getColorStateList(R.color.txt_gray));

        setTitleBackListener(this);
        setTitleRightListener(this);

        messageFragment = new TimeMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXIST_FLAG", "MyCommentsActivity");
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, messageFragment).commit();
        rootLayout = (RelativeLayout) findViewById(R.id.container);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Rect rect = new Rect();
                    rootLayout.getWindowVisibleDisplayFrame(rect);
                    // Root view height minus visible frame height. With a root 1920 px tall and a
                    // visible frame from 0 to 1100, the gap is 820 and is stored; a gap of 75 with
                    // the keyboard closed stays under the 100 px threshold and is ignored.
                    int statusBarHeight = rootLayout.getRootView().getHeight() - (rect.bottom - rect.top);
                    if (statusBarHeight > 100) {
                        lastKeyboardHeight = statusBarHeight;
                    }
                } catch (Exception e) {
                    // Any failure while measuring is logged and skipped, so a layout pass never
                    // crashes here.
                    AppLogger.errorLink(e.getMessage());
                }
            }
        });

        messageFragment.dataStateListener = new TimeMessageFragment.DataStateListener() {
            @Override
            public void setHasData(boolean hasItems) {
                // Ignored once the activity is destroyed, since the callback may outlive it.
                if (!destroyed) {
                    if (hasItems) {
                        showTitleRightButton(R.string.moments_comments_empty_tips_txt).setEnabled(true);
                        setTitleRightTextColor(getResources().getColorStateList((R.color.white)));
                    } else {
                        showTitleRightButton(R.string.moments_comments_empty_tips_txt).setEnabled(false);
                        setTitleRightTextColor(getResources().getColorStateList(R.color.txt_gray));
                    }
                }
            }
        };
        findViewById(R.id.title_bar_title).setOnClickListener(this);
        NotificationHelper.getInstance().cancelMessageNotifications(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Resets the unread count before closing, as the back key path does.
                messageFragment.resetUnreadCount();
                finish();
                break;

            case R.id.tv_right:
                // The fragment's comment bar is hidden before the dialog; only Yes deletes
                // everything, while the statistics event is logged on every tap, even if the user
                // cancels.
                messageFragment.hideCommentBar(true);
                DialogUtils.showNoticeResDialog(this, R.string.moments_comments_empty_tips1_txt, R.string.btn_yes,
                              R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        messageFragment.deleteAllComments();
                    }
                }, null).show();
                StatisticsAgent.getInstance().onEvent("02010900");
                break;

            case R.id.title_bar_title:
                // Tapping the title jumps the list to its first row once the fragment has created
                // it.
                if (messageFragment.pullDownView != null) {
                    messageFragment.pullDownView.setSelection(0);
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats and other keys go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment ft = fm.findFragmentByTag("PhotoBrowserFragment");
            if (ft != null) {
                // With a null name and the inclusive flag, every back stack entry is popped at
                // once, closing the photo browser instead of leaving the screen.
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                if (messageFragment != null) {
                    messageFragment.resetUnreadCount();
                }
                // An open contact list is closed first, so a second back press is needed to
                // finish.
                if (messageFragment.commentBottomFragment != null && messageFragment.commentBottomFragment.isContactListShown()) {
                    messageFragment.commentBottomFragment.hideContactList();
                } else {
                    finish();
                }
            }
            // super.onKeyDown is not called for this event, so the activity's default back
            // handling does not run from here.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    private RelativeLayout rootLayout;
}
