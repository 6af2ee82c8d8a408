/*
 * Inflates a row layout with a title, a content text, an optional right-hand image and a separator
 * line, then fills them from styled XML attributes read by index. Callers later replace the
 * content through setContent, which records whether the text was non-empty so that getContent
 * returns null for an empty row instead of an empty string. setMaxLines switches the content view
 * from single-line display to wrapping up to a given count.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.AppResourceIds;

public class ListItemView extends FrameLayout {

    /**
     * 文本
     */
    public TextView contentView;

    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 图片
     */
    public ImageView itemImage;

    private boolean hasContent;

    /**
     * 行数
     */
    private int maxLines = 1;

    public int lineLimit = Integer.MAX_VALUE;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_list_item, this);
        contentView = (TextView) findViewById(R.id.item_text);
        titleView = (TextView) findViewById(R.id.item_title);
        itemImage = (ImageView) findViewById(R.id.item_img);
        View topline = findViewById(R.id.top_liner);// 上分隔线

        // Attributes are read by their position in AppResourceIds.listItemViewAttrs: 0 is the
        // title, 1 the content, 2 the right image resource and 3 the line type.
        TypedArray attrArray = context.obtainStyledAttributes(attrs,
                AppResourceIds.listItemViewAttrs);
        contentView.setText(attrArray.getString(1));
        titleView.setText(attrArray.getString(0));

        // Line type defaults to 1 when unset: 0 shows the separator where the layout puts it, 1
        // shows it pinned to the parent bottom, 2 hides it, and any other value leaves it
        // untouched.
        int lineType = attrArray.getInt(3, 1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topline.getLayoutParams();
        switch (lineType) {
        case 0:
            topline.setVisibility(View.VISIBLE);
            break;
        case 1:
            // -1 is RelativeLayout.TRUE, which turns the alignment rule on.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
            topline.setVisibility(View.VISIBLE);
            break;
        case 2:
            topline.setVisibility(View.GONE);
            break;
        }
        // A resource id of 0 means no image was given, so the image keeps its layout visibility.
        int rightImgID = attrArray.getResourceId(2, 0);
        if (rightImgID != 0) {
            itemImage.setImageResource(rightImgID);
            itemImage.setVisibility(View.VISIBLE);
        }
    }

    public final TextView setContent(String content) {
        // Both null and "" count as no content, so setContent("") clears the text and makes
        // getContent return null.
        hasContent = !TextUtils.isEmpty(content);
        contentView.setText(hasContent ? content : null);
        return contentView;
    }

    public String getContent() {
        return hasContent ? contentView.getText().toString() : null;
    }

    /**
     * The drawable goes at the right end of the content text, not into itemImage, and an id of 0
     * removes it.
     */
    public void setRightImage(int imgId) {
        contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, imgId, 0);
    }

    /**
     * setLines sets both the minimum and maximum line count, so it runs first with 0, and
     * setMaxLines runs last to leave the minimum at 0 and the maximum at maxLines.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        this.lineLimit = maxLines;
        contentView.setLines(0);
        contentView.setSingleLine(false);
        contentView.setMaxLines(maxLines);
    }
}
