/*
 * Shows a full-size start panel over whatever lies beneath it, hidden until its owner makes it
 * visible. The close image and the sharing button each hide the whole panel again and send their
 * own statistics event, so the two ways of leaving can be told apart. A StartListener can be
 * stored through the setter, but the shown click handlers do not call it.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.libstatistics.StatisticsAgent;

/**
 * Moments开始画面。
 *
 */
public class MomentStartLayout extends LinearLayout {
    public static interface StartListener {

    }

    private ImageView closeImg;
    private Button sharingBtn;

    private StartListener listener;

    public MomentStartLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        View mainLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_moment_start, null);
        closeImg = (ImageView) mainLayout.findViewById(R.id.close_img);
        sharingBtn = (Button) mainLayout.findViewById(R.id.sharing_btn);

        addView(mainLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // 拦截点击，不穿透到下层
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides this outer view, not just the inflated child, so showing the panel again
                // means making this view visible.
                MomentStartLayout.this.setVisibility(GONE);
                StatisticsAgent.getInstance().onEvent("02017000");
            }
        });
        sharingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MomentStartLayout.this.setVisibility(GONE);
                // Sends a different event id than the close image, so sharing and closing are
                // counted separately.
                StatisticsAgent.getInstance().onEvent("02016000");
            }
        });

        // Starts gone; nothing in this class ever makes it visible.
        setVisibility(GONE);
    }

    public void setMomentStartLayoutListener(StartListener listener) {
        this.listener = listener;
    }
}
