/*
 * Builds a banner from the group at-message layout that starts hidden, hides itself when its close
 * icon is tapped, and reports taps on the rest of the banner to a registered listener. The inner
 * views are public so callers can fill in name and content text. A handler counts one-second ticks
 * on message 1 and hides the banner once the count reaches maxShowCount.
 */
package com.syvitia.android.linkmessenger.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

public class ChatAtUserMsgView extends LinearLayout {
    public View atView;
    public TextView nameText;
    public TextView contentText;
    private AtMsgClickListener listener;
    public View talkroomView;
    private ImageView avatarImage;
    private TextView promptText;
    private final int maxShowCount = 5;
    private int showCount = 0;

    public ChatAtUserMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with no parent, so it is attached below with explicit full-width,
        // wrap-content params.
        View view = LayoutInflater.from(getContext()).inflate(
            R.layout.view_group_atmsg, null);

        atView = view.findViewById(R.id.atmsg_at_view);
        nameText = (TextView) view.findViewById(R.id.atmsg_nameTxt);
        contentText = (TextView) view.findViewById(R.id.atmsg_contentTxt);
        ImageView closeImage = (ImageView) view
            .findViewById(R.id.atmsg_closeImg);
        talkroomView = view.findViewById(R.id.atmsg_talkroom_view);
        avatarImage = (ImageView) view.findViewById(R.id.atmsg_avatar_img);
        promptText = (TextView) view.findViewById(R.id.atmsg_prompt_txt);

        closeImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        // The listener always receives null for both the user name and the id, and nothing happens
        // if no listener is set.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAtMsgClicked(null, null);
                }

            }
        });

        addView(view, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        // Starts hidden until a caller makes it visible.
        setVisibility(GONE);
    }

    public void setChatAtUserMsgViewListener(AtMsgClickListener l) {
        listener = l;
    }

    public interface AtMsgClickListener {
        void onAtMsgClicked(String atUserName, String userId);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message 1 either increments showCount and schedules itself again after 1000 ms,
            // or removes pending ticks and hides the banner. With maxShowCount 5, messages at
            // counts 0 through 4 reschedule, and the sixth message, about five seconds after the
            // first, hides it.
            if (msg.what == 1) {
                if (showCount >= maxShowCount) {
                    handler.removeMessages(1);
                    setVisibility(GONE);
                } else {
                    showCount++;
                    handler.sendEmptyMessageDelayed(1, 1000);
                }

            }
        }
    };
}
