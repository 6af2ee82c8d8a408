/*
 * Builds each page on demand as a GridView whose inner adapter covers one slice of the list, from
 * the page number times pageSize up to the next page or the list's end. Item clicks report the
 * emoji and its index in the whole list, not within the page. The list is held, not copied, so
 * after it changes a caller runs refreshPages to count pages again and rebuild them.
 */
package com.syvitia.android.linkmessenger.adapter.chat.emoji;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.EmojiChat;

import java.util.List;

/**
 * Pages of an emoji panel: each page is a grid of the emoji list. Type 1 holds system emoji (7
 * columns, 21 a page), any other type stickers and made faces (4 columns, 8 a page). A positive
 * page size passed in replaces the default one.
 */
public final class EmojiAdapter extends PagerAdapter {

    public interface OnEmojiClickListener {
        void onEmojiClick(EmojiChat emojiChat, int position);
    }

    private final List<EmojiChat> emojis;
    private final int type;
    private final Activity activity;
    private final int pageSize;
    private final int columns;
    /**
     * Set in the constructor and in refreshPages only, so a change to the list does not show until
     * refreshPages runs.
     */
    public int pageCount;
    public OnEmojiClickListener onEmojiClickListener;

    public EmojiAdapter(List<EmojiChat> emojis, int type, Activity activity, int pageSize) {
        this.emojis = emojis;
        this.type = type;
        this.activity = activity;
        this.columns = type == 1 ? 7 : 4;
        // A zero or negative pageSize falls back to 21 for type 1 and 8 otherwise.
        this.pageSize = pageSize > 0 ? pageSize : (type == 1 ? 21 : 8);
        this.pageCount = countPages();
    }

    private int countPages() {
        // Ceiling division: 22 emoji at 21 a page give (22 + 20) / 21 = 2 pages, and an empty list
        // gives 0; emojis must not be null.
        return (emojis.size() + pageSize - 1) / pageSize;
    }

    /**
     * Counts the pages again after the list changed and rebuilds the pager's pages.
     */
    public final void refreshPages(ViewPager pager) {
        pageCount = countPages();
        notifyDataSetChanged();
        // Setting the adapter again makes the pager drop its pages and build them anew, on top of
        // notifyDataSetChanged.
        pager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone, so a data change recreates all pages instead of
        // keeping grids with stale slices.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        GridView grid = new GridView(activity);
        grid.setNumColumns(columns);
        grid.setSelector(android.R.color.transparent);
        // start and end are fixed when the page is made: at 21 a page, page 1 covers indices 21 to
        // 41, and with 30 emoji it stops at the list's size, leaving 9.
        final int start = page * pageSize;
        final int end = Math.min(start + pageSize, emojis.size());
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return end - start;
            }

            @Override
            public Object getItem(int position) {
                return emojis.get(start + position);
            }

            @Override
            public long getItemId(int position) {
                // The id is the index in the whole list, not within the page.
                return start + position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = (ImageView) activity.getLayoutInflater().inflate(R.layout.item_emoji_grid, parent, false);
                }
                EmojiChat emoji = emojis.get(start + position);
                if (emoji.EmojiType == EmojiChat.EMOJI_TYPE_SYS) {
                    image.setImageResource(emoji.emojiResId);
                } else {
                    String thumb = emoji.EmojiType == EmojiChat.EMOJI_TYPE_PRODUCE ? emoji.faceFramePath
                            : (emoji.mStickerItem != null ? emoji.mStickerItem.getThumbPath() : null);
                    if (!TextUtils.isEmpty(thumb)) {
                        ImageLoader.getInstance().displayImage("file://" + thumb, image);
                    } else {
                        image.setImageResource(R.drawable.ic_default_sticker);
                    }
                }
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiClickListener != null) {
                    // Both the emoji and the position are offset by start, so the listener gets
                    // the index in the whole list.
                    onEmojiClickListener.onEmojiClick(emojis.get(start + position), start + position);
                }
            }
        });
        // The grid itself is the page's key object, which is why isViewFromObject compares
        // identity and destroyItem removes it directly.
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
