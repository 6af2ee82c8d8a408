/*
 * onCreateView loads the sticker list and builds a pager adapter with one page more than there are
 * stickers. It builds one tab per page, adds the system emoji child fragment (or reuses it), and
 * opens on that sub panel. Tab taps and page swipes both reach selectTab. selectTab hides the sub
 * panel, shows the pager, moves the highlight and gives the one shared CirclePageIndicator to the
 * selected page. The adapter records every page it creates or restores, and wires the sticker
 * provider and send listener into it, so selectTab can find the page and taps on it reach
 * inputListener.
 */
package com.syvitia.android.linkmessenger.ui.chat.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatBottomFragment;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.utils.HashUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * The emoji panel of the chat bottom bar. Its pager shows the recently used stickers and one page
 * per downloaded sticker pack; the system emoji sit in a sub panel with their own tab. Taps on a
 * sticker go to inputListener, system emoji to callback.
 */
public class NEmoticonsFragment extends BaseFragment implements NStickerPanelFragment.StickerProvider {

    /**
     * Receives a system emoji to insert at the cursor.
     */
    public interface EmoticonListener {
        void insertEmoji(SpannableString text);
    }

    public ChatBottomFragment.ChatInputListener inputListener;
    public EmoticonListener callback;
    public View emoticonsView;
    public ViewPager viewPager;
    public EmoticonsPagerAdapter emoticonsAdapter;
    public View subPanel;
    public View subPanelTab;
    public HorizontalScrollView tabBar;
    public NSystemEmojiFragment subEmoticons;
    private CirclePageIndicator indicator;
    /**
     * Entry i is the sticker pack shown on page i + 1; it is refilled on every onCreateView.
     */
    private final ArrayList<StickerInfoCopy> stickers = new ArrayList<StickerInfoCopy>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        emoticonsView = inflater.inflate(R.layout.fragment_nemoticons, container, false);
        viewPager = (ViewPager) emoticonsView.findViewById(R.id.vp_emoticons);
        indicator = (CirclePageIndicator) emoticonsView.findViewById(R.id.indicator);
        subPanel = emoticonsView.findViewById(R.id.fl_sub_panel);
        subPanelTab = emoticonsView.findViewById(R.id.iv_tab_system);
        tabBar = (HorizontalScrollView) emoticonsView.findViewById(R.id.hsv_tabs);

        stickers.clear();
        // Copied into this list, so the adapter's page count only changes when the view is created
        // again.
        stickers.addAll(ImCoreProvider.getInstance().getEmoticonModule().getStickerList(5));
        emoticonsAdapter = new EmoticonsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(emoticonsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe arrives with the pager already at position, so selectTab only updates
                // the highlight and hands over the indicator.
                selectTab(position, 2);
            }
        });

        // Looks the child up by tag first, so recreating the view does not add a second system
        // emoji fragment.
        subEmoticons = (NSystemEmojiFragment) getChildFragmentManager().findFragmentByTag("system");
        if (subEmoticons == null) {
            subEmoticons = new NSystemEmojiFragment();
            getChildFragmentManager().beginTransaction().add(R.id.fl_sub_panel, subEmoticons, "system").commitAllowingStateLoss();
        }
        // Copies the callback as it is now; callback must be set before the view is created,
        // because a later change is not passed on.
        subEmoticons.listener = callback;
        subPanelTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubPanel();
            }
        });
        buildTabs();
        // The panel always opens on the system emoji, with no pager tab highlighted.
        showSubPanel();
        return emoticonsView;
    }

    private void buildTabs() {
        // Expects the first child of the tab bar to be the LinearLayout that holds the tabs.
        LinearLayout tabs = (LinearLayout) tabBar.getChildAt(0);
        tabs.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        // Builds one tab per pager page: tab 0 gets the recent icon, and tab i gets the icon of
        // stickers.get(i - 1) or the default one.
        for (int i = 0; i < emoticonsAdapter.getCount(); i++) {
            ImageView tab = (ImageView) inflater.inflate(R.layout.item_emoticon_tab, tabs, false);
            if (i == 0) {
                tab.setImageResource(R.drawable.ic_emoji_recent);
            } else {
                String icon = stickers.get(i - 1).getIconInactiveUrl();
                if (!TextUtils.isEmpty(icon)) {
                    ImageLoader.getInstance().displayImage(icon, tab);
                } else {
                    tab.setImageResource(R.drawable.ic_default_sticker);
                }
            }
            // A final copy of i for the click listener, so each tab selects its own page.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, 2);
                }
            });
            tabs.addView(tab);
        }
    }

    /**
     * Shows the system emoji and marks their tab.
     */
    private void showSubPanel() {
        subPanel.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        indicator.setVisibility(View.GONE);
        // Highlighted tabs use std_background_color and the rest use chat_bg_color; selectTab
        // follows the same rule.
        subPanelTab.setBackgroundResource(R.color.std_background_color);
        LinearLayout tabs = (LinearLayout) tabBar.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundResource(R.color.chat_bg_color);
        }
    }

    /**
     * Puts the sub panel back into its first state: the system emoji start at their first page.
     */
    public final void resetSubPanel() {
        if (subEmoticons != null) {
            // Passes no indicator with 2, the value for starting at the first screen.
            subEmoticons.attachIndicator(null, 2);
        }
    }

    /**
     * Opens page position of the pager and hands it the page indicator. pageSelect 2 starts the
     * page at its first screen, 3 at its last, any other value keeps its screen.
     */
    public final void selectTab(int position, int pageSelect) {
        // Positions outside 0 to stickers.size() are ignored.
        if (position < 0 || position >= emoticonsAdapter.getCount()) {
            return;
        }
        subPanel.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        subPanelTab.setBackgroundResource(R.color.chat_bg_color);
        // Skipped when the pager is already on that page, so a swipe does not trigger a second
        // move.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        LinearLayout tabs = (LinearLayout) tabBar.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setBackgroundResource(i == position ? R.color.std_background_color : R.color.chat_bg_color);
        }
        // Null until the adapter has created or restored this page; in that case neither branch
        // runs and the indicator is not rebound.
        Fragment page = emoticonsAdapter.pages.get(position);
        if (page instanceof NRecentEmojiFragment) {
            ((NRecentEmojiFragment) page).bindIndicator(indicator, pageSelect);
        } else if (page instanceof NStickerPanelFragment) {
            NStickerPanelFragment panel = (NStickerPanelFragment) page;
            // The panel keeps the indicator, and it is bound here only if the panel's pager
            // already exists.
            panel.indicator = indicator;
            if (panel.viewPager != null) {
                indicator.setViewPager(panel.viewPager);
            }
        }
    }

    @Override
    public StickerInfoCopy getSticker(int index) {
        // Returns null for an index outside the list instead of throwing.
        return index >= 0 && index < stickers.size() ? stickers.get(index) : null;
    }

    @Override
    public void onStickerDownloaded(int index) {
        // Redraws the pager after a download; the page count is still stickers.size() + 1.
        emoticonsAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the stickers tapped on the pages to inputListener. A made face has no sticker
     * address; the md5 of its path names it.
     */
    final ChatBottomFragment.OnEmojiSendListener emojiSender = new ChatBottomFragment.OnEmojiSendListener() {
        @Override
        public void sendSticker(String path, String url, String md5, boolean isGif) {
            if (inputListener != null) {
                inputListener.onInputAttach(path, url, md5, isGif);
            }
        }

        @Override
        public void sendCustomEmoji(String path, boolean isGif) {
            if (inputListener != null) {
                // A made face is sent with an empty URL, and the lowercase md5 of its path serves
                // as its md5.
                inputListener.onInputAttach(path, "", HashUtils.md5LowerString(path), isGif);
            }
        }
    };

    /**
     * Page 0 holds the recent stickers, page i the sticker pack i - 1.
     */
    public final class EmoticonsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Position to page, written both when a page is created and when one is restored.
         */
        final SparseArray<Fragment> pages = new SparseArray<Fragment>();

        EmoticonsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every other position maps to pack position - 1; for example, page 3 shows pack 2.
            if (position == 0) {
                NRecentEmojiFragment recent = NRecentEmojiFragment.newInstance();
                recent.chatBottomListener = emojiSender;
                pages.put(position, recent);
                return recent;
            }
            NStickerPanelFragment panel = NStickerPanelFragment.newInstance(position - 1);
            panel.stickerProvider = NEmoticonsFragment.this;
            panel.chatBottomListener = emojiSender;
            pages.put(position, panel);
            return panel;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation this returns a restored fragment without calling getItem, so the
            // listeners are set again here.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            if (page instanceof NRecentEmojiFragment) {
                ((NRecentEmojiFragment) page).chatBottomListener = emojiSender;
            } else if (page instanceof NStickerPanelFragment) {
                ((NStickerPanelFragment) page).stickerProvider = NEmoticonsFragment.this;
                ((NStickerPanelFragment) page).chatBottomListener = emojiSender;
            }
            pages.put(position, page);
            return page;
        }

        @Override
        public int getCount() {
            // The extra page is the recent page, so with no stickers the pager still has one page.
            return stickers.size() + 1;
        }
    }
}
