/*
 * A compound button for the chat video screen: an icon over a label, plus an optional time line.
 * Both constructors inflate the same layout into this view and look up the three child views, so
 * the setters can be used right after construction. Only taps on the icon reach the registered
 * listener; the label and time text have no click handling here.
 */
package com.syvitia.android.linkmessenger.ui.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

public class ChatVideoButtonView extends LinearLayout {

    private ImageView           icon;
    private TextView            bottomText;
    /**
     * Null until setChatVideoButtonListener is called; the icon's click handler checks for null,
     * so taps before then are ignored.
     */
    private VideoButtonClickListener clickListener;
    private TextView            timeText;

    public interface VideoButtonClickListener {
        /**
         * 点击事件
         *
         * @param v
         */
        void onVideoButtonClick(View v);
    }

    public ChatVideoButtonView(Context context) {
        super(context);

        initViews();
    }

    public ChatVideoButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_video_bottom, this, true);
        icon = (ImageView) view.findViewById(R.id.iv_video_bottom);
        bottomText = (TextView) view.findViewById(R.id.tv_video_bottom);
        timeText = (TextView) view.findViewById(R.id.tv_video_time);

        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // the inflated root view is passed, not the clicked icon
                    clickListener.onVideoButtonClick(view);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops click delivery.
     */
    public void setChatVideoButtonListener(VideoButtonClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * drawId must be a drawable resource id, as it goes straight to setImageResource.
     */
    public final void setButtonContent(int drawId, String btnText) {
        icon.setImageResource(drawId);
        bottomText.setText(btnText);
    }

    /**
     * Visibility is always applied, but a null or empty time leaves the earlier text in place,
     * e.g. setTimeInfo(true, "") shows the previous time again.
     */
    public final void setTimeInfo(boolean showIsTime, String time) {
        setTimeVisible(showIsTime);
        if (!TextUtils.isEmpty(time)) {
            timeText.setText(time);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden time line takes no space in the layout.
     */
    public final void setTimeVisible(boolean showIsTime){
        if (showIsTime) {
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }
}
