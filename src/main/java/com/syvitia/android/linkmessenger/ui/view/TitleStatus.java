/*
 * Shows a connection status strip in a title bar, but only once a non-default status code has
 * lasted longer than timeoutMillis, measured from a static lastCheckTime that all instances share.
 * setTitle picks the text and icons for codes 2, 3 and 4; any other code hides the strip and
 * clears the timer. For code 4 inside the window it posts one deferred setTitle for when the
 * window ends, which re-reads the latest status. Tapping the strip under code 3 switches to code
 * 2, logs a statistics event and asks the chat core to reconnect. onFinishInflate must run before
 * setTitle.
 */
package com.syvitia.android.linkmessenger.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.libstatistics.StatisticsAgent;

public class TitleStatus extends LinearLayout implements View.OnClickListener {

    private LinearLayout note1Layout;
    private LinearLayout note2Layout;
    private TextView note1Text;
    private ImageView arrowIcon;
    private ImageView noteIcon;

    /**
     * Static, so the outage window is shared by every TitleStatus view; 0 means no window has
     * started.
     */
    private static long lastCheckTime = 0;
    /**
     * Latest status code, read again by the deferred refresh.
     */
    int status;
    /**
     * Keeps more than one deferred refresh from being posted at a time.
     */
    boolean refreshScheduled = false;

    private long timeoutMillis = 10 * 1000;
    
    public TitleStatus(Context context) {
        super(context);
    }

    public TitleStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleStatus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        

        note1Layout = (LinearLayout) findViewById(R.id.ll_note_1);
        note2Layout = (LinearLayout) findViewById(R.id.ll_note_2);
        note1Text = (TextView) findViewById(R.id.tv_note_1);
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        noteIcon = (ImageView) findViewById(R.id.iv_note);
    }

    public void setTitle(int status) {
        this.status = status;
        // The click listener is cleared on every call, so only code 3 leaves the strip clickable.
        note1Layout.setOnClickListener(null);
        switch (status) {
        // For codes 2 and 3, a call inside the window changes nothing and schedules no retry.
        case 2:
            if (isOutageExceeded()) {
                setVisibility(View.VISIBLE);
                note1Layout.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
                noteIcon.setVisibility(View.GONE);
                note1Text.setText(R.string.net_work_msg_service_connecting);
                note2Layout.setVisibility(View.GONE);
            }
            break;
        case 3:
            if (isOutageExceeded()) {
                setVisibility(View.VISIBLE);
                note1Layout.setOnClickListener(this);
                note1Layout.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
                noteIcon.setVisibility(View.VISIBLE);
                note1Text.setText(R.string.net_work_msg_service_connect_break);
                note2Layout.setVisibility(View.GONE);
            }
            break;
        case 4:
            if (isOutageExceeded()) {
                setVisibility(View.VISIBLE);
                note1Layout.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.VISIBLE);
                note1Text.setText(R.string.net_net_work_not_available);
                note2Layout.setVisibility(View.GONE);
            } else {
                // The delay is the time left in the window. For example, a window started 4000 ms
                // ago with the 10000 ms timeout gives a 6000 ms delay. The runnable then calls
                // setTitle with whatever status is current at that moment, and only afterwards
                // clears the flag.
                if (!refreshScheduled) {
                    refreshScheduled = true;
                    postDelayed(new Runnable() {
                        public void run() {
                            setTitle(TitleStatus.this.status);
                            TitleStatus.this.refreshScheduled = false;
                        }
                    }, timeoutMillis - (System.currentTimeMillis() - lastCheckTime));
                }
            }
            break;
        default:
            setVisibility(View.GONE);
            // Resetting the timer makes the next non-default status start a fresh window.
            lastCheckTime = 0;
            break;
        }
    }

    /**
     * The first call after a reset starts the window and returns false. Later calls return true
     * only once strictly more than timeoutMillis has passed: with a start at t=0, a call at 10000
     * gives false and one at 10001 gives true.
     */
    private boolean isOutageExceeded() {
        boolean b = false;
        if (lastCheckTime != 0) {
            if (System.currentTimeMillis() - lastCheckTime > timeoutMillis) {
                b = true;
            }
        } else {
            lastCheckTime = System.currentTimeMillis();
        }
        return b;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_note_1:
            // The strip was visible, so the window had already passed and lastCheckTime is
            // untouched; the connecting text therefore appears at once.
            setTitle(2);
            StatisticsAgent.getInstance().onEvent("01000099");
            ImCoreProvider.getInstance().getChatCore().connectServer();
            break;
        default:
            break;
        }
    }

}
