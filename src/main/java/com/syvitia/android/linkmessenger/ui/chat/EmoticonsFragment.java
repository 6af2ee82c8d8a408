/*
 * Shows the chat emoticon panel: a tab strip over a pager whose first page is the system emoji
 * fragment and whose later pages are each a StickerPanelFragment for one sticker group.
 * onCreateView wires up the views and listeners and registers a download broadcast receiver, which
 * onDestroyView unregisters. onResume reloads the sticker groups and rebuilds the adapter and the
 * new-sticker badge. One shared list of groups is filled by loadStickers, read by the adapter and
 * by getSticker, and reordered by onStickerDownloaded. Page positions are one higher than list
 * indices because page 0 is the emoji page.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.stickershop.StickerShopActivity;
import com.syvitia.android.linkmessenger.ui.widget.PagerSlidingTabStrip;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.im.core.module.sticker2.StickerPaths;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.widget.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Child sticker panels get their group through getSticker, with this fragment acting as their data
 * source.
 */
public class EmoticonsFragment extends BaseFragment implements StickerPanelFragment.StickerDataSource {
    private PagerSlidingTabStrip tabStrip;
    private CustomViewPager stickerPager;
    /**
     * 所有表情组
     */
    private List<StickerInfoCopy> stickers;

    /**
     * The pages are child fragments, so they are managed inside this fragment rather than by the
     * activity.
     */
    private FragmentManager childFragmentManager;
    /**
     * 表情组适配器
     */
    StickerPagerAdapter stickerPagerAdapter;

    //store sticker
    private RelativeLayout stickerStoreButton;
    private TextView newStickerBadge;
    /**
     * Set in onResume from the mall count and passed to the sticker shop when the store button is
     * clicked.
     */
    private boolean hasNewSticker = false;

    /**
     * Posts the delayed page switch in onStickerDownloaded.
     */
    private Handler mHandler = new Handler();

    /**
     * emojiSelectListener is copied into systemEmojiFragment only during onCreateView, so it must
     * be assigned before the view is created.
     */
    SystemEmojiFragment systemEmojiFragment;
    EmoticonSelectListener emojiSelectListener;
    ChatBottomFragment.ChatInputListener bottomPanelListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_emoticons, null);
        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        stickerPager = (CustomViewPager) v.findViewById(R.id.pager);

        childFragmentManager = getChildFragmentManager();

        stickerStoreButton = (RelativeLayout) v.findViewById(R.id.btn_sticker_store);
        newStickerBadge = (TextView) v.findViewById(R.id.tv_new);

        int tabWidth = getResources().getDimensionPixelOffset(R.dimen.emoji_tab_size);
        tabStrip.setLastDividerShow(false);
        tabStrip.setTabWidth(tabWidth);
        tabStrip.setTabBackground(R.drawable.background_tab_emotic);
        // The adapter holds this same list instance, so it must be cleared and refilled in place,
        // never replaced.
        stickers = new ArrayList<>();

        systemEmojiFragment = new SystemEmojiFragment();
        if (emojiSelectListener != null) {
            systemEmojiFragment.emojiListener = emojiSelectListener;
        }

        // The underline and indicator are hidden; onPageSelected marks the selected tab by its
        // background instead.
        tabStrip.setUnderlineHeight(0);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The strip's first child holds one view per tab, and the count check skips the
                // update when tabs for that position are not built yet.
                LinearLayout tabs = (LinearLayout) tabStrip.getChildAt(0);
                if (tabs != null && tabs.getChildCount() > position) {
                    for (int i = 0; i < tabs.getChildCount(); i++) {
                        if (i == position) {
                            tabs.getChildAt(i).setBackgroundResource(R.color.std_background_color);
                        } else {
                            tabs.getChildAt(i).setBackgroundResource(R.color.transparent);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        stickerStoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs a statistics event, opens the shop with the new-sticker flag, then stores
                // the "stickershop" config flag as true.
                StatisticsAgent.getInstance().onEvent("01000052");
                StickerShopActivity.start(getHostActivity(), hasNewSticker);
                ConfigManager.getInstance().putBoolean2("stickershop", true);
            }
        });

        // Registered on the host activity for as long as this view lives; onDestroyView
        // unregisters it.
        stickerDetailReceiver = new StickerDetailReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syvitia.android.linkmessenger.service.download.sticker");
        getActivity().registerReceiver(stickerDetailReceiver, filter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // load data
        loadStickers(true);

        // update views
        stickerPagerAdapter = new StickerPagerAdapter(childFragmentManager, stickers);
        // A fresh adapter is built on each resume because loadStickers has just cleared and
        // refilled the shared list.
        stickerPager.setAdapter(stickerPagerAdapter);
        tabStrip.setViewPager(stickerPager);

        //sticker shop, check red point
        ImCoreProvider.getInstance().getEmoticonModule();
        // A negative count hides the badge and any other count shows it, for example -1 hides it,
        // 0 shows "1" and 3 shows "3".
        int newCount = EmoticonManager.getEmoticonMallNewCount();
        if (newCount >= 0) {
            hasNewSticker = true;
            newStickerBadge.setVisibility(View.VISIBLE);
            if (newCount == 0) {
                newStickerBadge.setText(String.valueOf(1));
            } else {
                newStickerBadge.setText(String.valueOf(newCount));
            }
        } else {
            newStickerBadge.setVisibility(View.GONE);
        }
    }

    private StickerDetailReceiver stickerDetailReceiver;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering is swallowed, such as the one Android throws for a
        // receiver that is not registered.
        try {
            getActivity().unregisterReceiver(stickerDetailReceiver);
        }catch (Exception e){

        }

    }

    /**
     * Clears the shared list and refills it from getStickerList(5). Any group in state 5 whose
     * folder at native dir/<stickId>/source is missing is set to state 6. However many groups
     * change, the toast is shown once.
     */
    private void loadStickers(boolean hasEmoji) {
        stickers.clear();

        // my sticker
        List<StickerInfoCopy> stickerList = ImCoreProvider.getInstance().getEmoticonModule().getStickerList(5);
        boolean isDataChange = false;
        for (StickerInfoCopy item : stickerList) {
            String nativePath = StickerPaths.getNativeDir() + File.separator + item.getStickId()
                    + File.separator + "source";
            File file = new File(nativePath);
            if (!file.exists() && item.getState() == 5) {
                item.setState(6);
                isDataChange = true;
            }
        }
        if (isDataChange) {
            Toast.makeText(getHostActivity(), R.string.sticker_store_filedelete_txt, Toast.LENGTH_LONG).show();
        }
        stickers.addAll(stickerList);
    }

    @Override
    public final StickerInfoCopy getSticker(int index) {
        if (stickers != null && index < stickers.size()) {
            return stickers.get(index);
        }
        return null;
    }

    /**
     * Handles sticker download broadcasts. Only type 1 with a non-null url has an effect.
     */
    public class StickerDetailReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.syvitia.android.linkmessenger.service.download.sticker")) {
                int type = intent.getIntExtra("type", -1);
                switch (type) {
                    case 1:
                        String url = intent.getStringExtra("url");
                        if (url == null) {
                            return;
                        }

                        // 当前界面没有对应Sticker，立即Update UI，切换到相应的图标。
                        boolean isExists = false;
                        if (stickers != null) {
                            for (int i = 0; i < stickers.size(); i++) {
                                StickerInfoCopy item = stickers.get(i);
                                if (item.getUrl().equals(url)) {
                                    isExists = true;
                                    break;
                                }
                            }
                        }
                        // When the url is not among the loaded groups, the list is reloaded and
                        // the pager refreshed. A sticker page is then moved one page to the right,
                        // while the emoji page stays put. For example page 2 becomes page 3 if the
                        // adapter now has more than 3 pages.
                        if (!isExists) {
                            int index = stickerPager.getCurrentItem();
                            loadStickers(false);
                            stickerPagerAdapter.notifyDataSetChanged();
                            tabStrip.notifyDataSetChanged();
                            if (index > 0) {
                                index++;
                            }
                            if (index < stickerPagerAdapter.getCount()) {
                                stickerPager.setCurrentItem(index);
                            }
                        }
                        break;
                }
            }
        }

    }

    /**
     * Position 0 is always the system emoji fragment, and position p is the sticker group at list
     * index p-1.
     */
    public final class StickerPagerAdapter extends FragmentPagerAdapter implements
            PagerSlidingTabStrip.TabTitleProvider {

        private List<StickerInfoCopy> stickerItems;

        public StickerPagerAdapter(FragmentManager fragmentManager, List<StickerInfoCopy> stickers) {
            super(fragmentManager);
            stickerItems = stickers;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return systemEmojiFragment;
            } else {
                // Each panel gets the chat input listener and reads its group back from this
                // fragment through getSticker(position - 1).
                StickerPanelFragment stickerFragment = StickerPanelFragment.newInstance(position - 1);
                stickerFragment.stickerSelectListener = bottomPanelListener;
                stickerFragment.stickerSource = EmoticonsFragment.this;
                return stickerFragment;
            }
        }

        @Override
        public String getTabIconUrl(int position) {
            String url;
            if (position == 0) {
                // Page 0 returns the fixed key "emoji_tag" instead of a group icon url.
                url = "emoji_tag";
            } else {
                StickerInfoCopy item = stickerItems.get(position - 1);
                // A group in state 5 shows its active icon, and any other state shows its inactive
                // icon.
                if (item.getState() == 5) {
                    url = item.getIconActiveUrl();
                } else {
                    url = item.getIconInactiveUrl();
                }
            }
            return url;
        }

        @Override
        public int getCount() {
            // The extra page is the emoji page, so an empty list still gives one page.
            return stickerItems.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs are drawn from icons only, so each title is empty.
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so ViewPager rebinds all pages on each
            // notifyDataSetChanged. This matters because reloading or reordering the list changes
            // which group sits at each position.
            return POSITION_NONE;
        }
    }

    /**
     * 表情选择监听接口
     */
    public interface EmoticonSelectListener {
        /**
         * Receives the chosen emoji as spannable text to insert into the input.
         */
        void insertEmoji(SpannableString spannableString);
    }

    @Override
    public final synchronized void onStickerDownloaded(int position) {
        StickerInfoCopy sticker = stickers.get(position);
        stickers.remove(position);
        stickers.add(0, sticker);
        stickerPagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerPager.setCurrentItem(1, false);
            }
        }, 500);
    }

}
