/*
 * Builds the personal tab: a user card with nickname, link id and avatar, rows that open other
 * screens, and "new" badges on those rows. refreshUserInfo is the central refresh: it runs when
 * the view is created, on resume, when the fragment is shown again and after any OK activity
 * result. It fills in the account data, the sticker and update badges and the My Score row, then
 * calls refreshRedPoints. Clicking a row whose badge is showing clears that red point in the red
 * point manager and redraws the badges before it navigates. Data comes from static
 * SettingFragmentPresenter queries and the CoreManager2 singleton.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.browser.PointWebViewActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.qrcode.CaptureActivity;
import com.syvitia.android.linkmessenger.ui.qrcode.PersonQRCodeActivity;
import com.syvitia.android.linkmessenger.ui.setting.options.SettingFragmentPresenter;
import com.syvitia.android.linkmessenger.ui.stickerfactory.StickerFactory;
import com.syvitia.android.linkmessenger.ui.stickershop.StickerShopActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.IntentUtils;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.ScreenUtil;

import java.util.HashMap;

/**
 * Handles every clickable row through one onClick that switches on the view id.
 */
public class SettingFragment
        extends BaseFragment
        implements View.OnClickListener {

    private AvatarImageView avatarView;
    private TextView        linkIdText;
    private ImageView       stickerNewBadge;
    private ImageView       gifStickerNewBadge;
    private OfficeTextView  nickNameText;

    /**
     * All badges start hidden in onCreateView; refreshRedPoints and refreshUserInfo decide which
     * ones appear.
     */
    private ImageView settingNewBadge;
    private ImageView feedbackNewBadge;
    private ImageView accountNewBadge;
    private ImageView scoreNewBadge;
    private ImageView privateNewBadge;
    private ImageView aboutNewBadge;
    private ImageView myScoreNewBadge;
    /**
     * Hidden at creation; shown or hidden both by the presenter's listener and by refreshUserInfo,
     * according to isMyScoreEnabled.
     */
    RelativeLayout myScoreLayout;
    public ScrollView scrollView;

    @Override
    protected final Presenter createPresenter() {
        // The presenter reports when My Score availability changes; the row's visibility is then
        // set to match the current flag.
        return new SettingFragmentPresenter(new SettingFragmentPresenter.SettingFragmentListener() {
            @Override
            public final void onMyScoreStateChanged() {
                getPresenter();
                if (SettingFragmentPresenter.isMyScoreEnabled()) {
                    myScoreLayout.setVisibility(View.VISIBLE);
                } else {
                    myScoreLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated without attaching it to the container, since the fragment framework
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.setting_scrollview);

        view.findViewById(R.id.rl_feedback).setOnClickListener(this);
        view.findViewById(R.id.rl_score).setOnClickListener(this);
        view.findViewById(R.id.rl_sticker).setOnClickListener(this);
        view.findViewById(R.id.rl_qrcode).setOnClickListener(this);
        view.findViewById(R.id.rl_profile).setOnClickListener(this);
        view.findViewById(R.id.rl_account).setOnClickListener(this);
        view.findViewById(R.id.rl_private).setOnClickListener(this);
        view.findViewById(R.id.rl_setting).setOnClickListener(this);
        view.findViewById(R.id.rl_about).setOnClickListener(this);
        view.findViewById(R.id.iv_qrcode_me).setOnClickListener(this);
        view.findViewById(R.id.rl_gifSticker).setOnClickListener(this);
        // The My Score row stays hidden until a refresh finds the feature enabled.
        myScoreLayout = (RelativeLayout) view.findViewById(R.id.rl_myscore);
        myScoreLayout.setVisibility(View.GONE);
        myScoreLayout.setOnClickListener(this);

        stickerNewBadge = (ImageView) view.findViewById(R.id.iv_sticker_new);
        stickerNewBadge.setVisibility(View.GONE);
        gifStickerNewBadge = (ImageView) view.findViewById(R.id.iv_gifSticker_new);
        gifStickerNewBadge.setVisibility(View.GONE);
        settingNewBadge = (ImageView) view.findViewById(R.id.iv_setting_new);
        settingNewBadge.setVisibility(View.GONE);
        feedbackNewBadge = (ImageView) view.findViewById(R.id.iv_feedback_new);
        feedbackNewBadge.setVisibility(View.GONE);
        accountNewBadge = (ImageView) view.findViewById(R.id.iv_account_new);
        accountNewBadge.setVisibility(View.GONE);
        scoreNewBadge = (ImageView) view.findViewById(R.id.iv_score_new);
        scoreNewBadge.setVisibility(View.GONE);
        privateNewBadge = (ImageView) view.findViewById(R.id.iv_private_new);
        privateNewBadge.setVisibility(View.GONE);
        aboutNewBadge = (ImageView) view.findViewById(R.id.iv_about_new);
        aboutNewBadge.setVisibility(View.GONE);
        myScoreNewBadge = (ImageView) view.findViewById(R.id.iv_myscore_new);
        myScoreNewBadge.setVisibility(View.GONE);

        linkIdText = (TextView) view.findViewById(R.id.tv_linkId);
        nickNameText = (OfficeTextView) view.findViewById(R.id.tv_nickName);
        avatarView = (AvatarImageView) view.findViewById(R.id.iv_avatar);
        // The avatar corner radius is given as 6 dp and converted to pixels for the current screen
        // density.
        avatarView.setCornerPix(ScreenUtil.dp2px(6.0F));

        // Called last so that every field refreshUserInfo and refreshRedPoints touch is already
        // bound.
        refreshUserInfo();
        return view;
    }

    public final void refreshUserInfo() {
        // Returns without doing anything until onCreateView has bound the views, so resume,
        // hidden-change and result callbacks that arrive earlier are no-ops.
        if (nickNameText == null) return;
        getPresenter();
        AccountInfo accountInfo = SettingFragmentPresenter.getAccountInfo();
        if (accountInfo != null) {
            nickNameText.setTextValue(accountInfo.getNickName());
            if (!TextUtils.isEmpty(accountInfo.getPcLinkId())) {
                // The link id line is shown formatted only when the id is non-empty; otherwise the
                // line is hidden.
                linkIdText.setText(String.format(getString(R.string.setting_txt_user_name), new Object[]{accountInfo.getPcLinkId()}));
                linkIdText.setVisibility(View.VISIBLE);
            } else {
                linkIdText.setVisibility(View.GONE);
            }
            avatarView.loadAvatar(accountInfo.getUserName(), accountInfo.getSex(), accountInfo.getPcSmallHeadImgUrl());
            AvatarImageView.initDefaultOptions();
            CoreManager2.getInstance().getStickerManager();
            // The sticker badge shows whenever the mall reports at least one new item.
            if (StickerManager.getMallNewCount() > 0) {
                stickerNewBadge.setVisibility(View.VISIBLE);
            } else {
                stickerNewBadge.setVisibility(View.GONE);
            }

            //检测是否可更新
            boolean isCanUpdate = ((SettingFragmentPresenter) getPresenter()).hasNewVersion();
            //获取是否需要显示红点
            boolean isShow = SystemConfig.getInstance().getBoolean("app_update_show_red_point", true);
            // The About badge needs both an available update and the flag; opening About while an
            // update exists stores false, which keeps the badge off until an About click with no
            // update pending stores true again.
            if (isCanUpdate && isShow) {
                aboutNewBadge.setVisibility(View.VISIBLE);
            } else {
                aboutNewBadge.setVisibility(View.GONE);
            }
        }
        // The My Score row and the red points are refreshed even when there is no account info.
        if (SettingFragmentPresenter.isMyScoreEnabled()) {
            myScoreLayout.setVisibility(View.VISIBLE);
        } else {
            myScoreLayout.setVisibility(View.GONE);
        }
        refreshRedPoints();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // The host activity is read once and shared by every branch below; only the score branch
        // checks it for null.
        FragmentActivity activity = getHostActivity();
        switch (v.getId()) {
            // 用户名
            case R.id.iv_avatar:
            case R.id.rl_profile:
                // The avatar and the profile row both open the user's own profile.
                ProfileNavigator.openMyProfile(activity, Integer.valueOf(91));
                StatisticsAgent.getInstance().onEvent("04010000");
                break;
            case R.id.rl_feedback:
                // A red point is cleared only when its badge is visible, and the badges are
                // redrawn right away so the badge is gone before the next screen opens.
                if (feedbackNewBadge.getVisibility() == View.VISIBLE) {
                    CoreManager2.getInstance().getRedPointManager().clearRedPoint(1008L);
                    refreshRedPoints();
                }
                FeedbackSettingActivity.start(activity);
                StatisticsAgent.getInstance().onEvent("04070000");
                break;
            case R.id.rl_setting:
                if (settingNewBadge.getVisibility() == View.VISIBLE) {
                    CoreManager2.getInstance().getRedPointManager().clearRedPoint(1007L);
                    refreshRedPoints();
                }
                SettingActivity.start(activity);
                StatisticsAgent.getInstance().onEvent("04060000");
                break;
            case R.id.iv_qrcode_me:
                // Without account info there is no user name to encode, so the click does nothing.
                AccountInfo info = CoreManager2.getInstance().getAccountInfo();
                if (info != null) {
                    PersonQRCodeActivity.start(getHostActivity(), info.getUserName());
                }
                break;
            case R.id.rl_account:
                if (accountNewBadge.getVisibility() == View.VISIBLE) {
                    CoreManager2.getInstance().getRedPointManager().clearRedPoint(1003L);
                    refreshRedPoints();
                }
                AccountSettingActivity.launchForResult(activity);
                StatisticsAgent.getInstance().onEvent("04020000");
                break;
            case R.id.rl_private:
                if (privateNewBadge.getVisibility() == View.VISIBLE) {
                    CoreManager2.getInstance().getRedPointManager().clearRedPoint(10007L);
                    refreshRedPoints();
                }
                PrivateSettingActivity.launch(activity);
                StatisticsAgent.getInstance().onEvent("04050000");
                break;
            case R.id.rl_myscore:
                StatisticsAgent.getInstance().onEvent("04110001");
                if (myScoreNewBadge.getVisibility() == View.VISIBLE) {
                    CoreManager2.getInstance().getRedPointManager().clearRedPoint(15001101L);
                    refreshRedPoints();
                }
                getPresenter();
                // Signed parameters from the score manager are passed to the points web page as
                // its header map.
                HashMap<String, String> headerMap = CoreManager2.getInstance().getScoreManager().buildSignedParams();
                PointWebViewActivity.startPointPage(activity, getString(R.string.me_txt_mypoints), AppUrls.myIntegralUrl, headerMap);
                break;
            case R.id.rl_sticker:
                StickerShopActivity.start(activity, true);
                StatisticsAgent.getInstance().onEvent("04040000");
                break;
            case R.id.rl_gifSticker:
                if (gifStickerNewBadge.getVisibility() == View.VISIBLE) {
                    CoreManager2.getInstance().getRedPointManager().clearRedPoint(15000002L);
                    refreshRedPoints();
                }
                StickerFactory.launch(getHostActivity());
                StatisticsAgent.getInstance().onEvent("01000100");
                break;
            case R.id.rl_qrcode:
                CaptureActivity.start(activity);
                break;
            case R.id.rl_score:
                StatisticsAgent.getInstance().onEvent("04080000");
                if (scoreNewBadge.getVisibility() == View.VISIBLE) {
                    CoreManager2.getInstance().getRedPointManager().clearRedPoint(1009L);
                    refreshRedPoints();
                }
                // Channel "amaz", compared case-insensitively, opens a store page built from the
                // package name; if starting that intent throws, a web store page is opened in the
                // stock browser activity instead. Every other channel goes through
                // IntentUtils.openAppStore.
                if ("amaz".equalsIgnoreCase(AppUrls.getChannelId(SystemConfig.getInstance().mContext))) {
                    if (activity != null) {
                        try {
                            // 跳到amaz
                            String url = "http://www.amazon.com/gp/mas/dl/android?p=" + activity.getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // FLAG_ACTIVITY_NEW_TASK launches the store view as its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                            i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        }
                    }
                } else {
                    IntentUtils.openAppStore(activity);
                }
                break;
            case R.id.rl_about:
                StatisticsAgent.getInstance().onEvent("04090000");
                AboutActivity.launch(activity);
                SystemConfig config = SystemConfig.getInstance();
                // The flag is written from the current update state when About is opened: an
                // update pending stores false, which hides the badge; none pending stores true,
                // which rearms the badge for the next update.
                if (CoreManager2.getInstance().getUpdateManager().hasNewVersion()) {
                    config.putBoolean("app_update_show_red_point", false);
                    config.commit();
                } else {
                    config.putBoolean("app_update_show_red_point", true);
                    config.commit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each badge follows one red-point id or one group; the settings and account badges use group
     * checks over EventPoster constants, while the rest check single ids.
     */
    public final void refreshRedPoints() {
        getPresenter();
        if (SettingFragmentPresenter.hasGroupRedPoint(EventPoster.SETTING_NOTICE)) {
            settingNewBadge.setVisibility(View.VISIBLE);
        } else {
            settingNewBadge.setVisibility(View.GONE);
        }

        if (SettingFragmentPresenter.hasRedPoint(1008L)) {
            feedbackNewBadge.setVisibility(View.VISIBLE);
        } else {
            feedbackNewBadge.setVisibility(View.GONE);
        }

        if (SettingFragmentPresenter.hasRedPoint(15000002L)) {
            gifStickerNewBadge.setVisibility(View.VISIBLE);
        } else {
            gifStickerNewBadge.setVisibility(View.GONE);
        }

        if (SettingFragmentPresenter.hasGroupRedPoint(EventPoster.ACCOUNT_NOTICE)) {
            accountNewBadge.setVisibility(View.VISIBLE);
        } else {
            accountNewBadge.setVisibility(View.GONE);
        }

        if (SettingFragmentPresenter.hasRedPoint(1009L)) {
            scoreNewBadge.setVisibility(View.VISIBLE);
        } else {
            scoreNewBadge.setVisibility(View.GONE);
        }

        if (SettingFragmentPresenter.hasRedPoint(10007L)) {
            privateNewBadge.setVisibility(View.VISIBLE);
        } else {
            privateNewBadge.setVisibility(View.GONE);
        }

        // The My Score badge also shows when the score manager reports a new score for the user,
        // even if its red point is clear.
        if (SettingFragmentPresenter.hasRedPoint(15001101L) || CoreManager2.getInstance().getScoreManager().isNewScoreForUser()) {
            myScoreNewBadge.setVisibility(View.VISIBLE);
        } else {
            myScoreNewBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result from any request code refreshes the user card; non-OK results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        refreshUserInfo();
    }
}
