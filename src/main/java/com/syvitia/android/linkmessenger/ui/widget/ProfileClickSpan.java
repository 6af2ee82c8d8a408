/*
 * Clickable span for a user name in text, drawn in the clickable color without an underline. On
 * tap it opens a screen chosen by clickType and then tells an optional listener. It works with
 * ClickPreventableTextView by skipping clicks during a touch event and flagging the view to ignore
 * its own next click.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.moment.TimeLineActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.utils.AppUtils;

public final class ProfileClickSpan extends ClickableSpan {

    String text;
    /**
     * Optional; called after any navigation, with the span's text and displayName.
     */
    public  OnSpanClickListener listener;
    String   displayName    = "";
    public boolean enabled      = false;
    private   Context  mContext;

    private int clickType = 1;
    private boolean showPrefix = false;
    private int textSize;

    /**
     * Four-argument form: no prefix and textSize 0, so the drawn size comes from
     * R.dimen.txt_clikable_size.
     */
    public ProfileClickSpan(String str, Context context, int type, String dn) {
        this(str, context, type, dn, false);
    }

    private ProfileClickSpan(String str, Context context, int type, String fn, boolean showPrefix) {
        this(str, context, type, fn, false, 0);
    }

    public ProfileClickSpan(String text, Context context, int type, String dn, boolean prefix, int size) {
        this.text = text;
        this.displayName = dn;
        // Holds the application context, used both for resources in updateDrawState and for
        // navigation in onClick.
        mContext = AppUtils.getAppContext(context);
        this.clickType = type;
        this.showPrefix = prefix;
        this.textSize = size;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mContext.getResources()
                .getColor(R.color.content_text_clickable_color));
        // textSize is a pixel size passed straight to TextPaint; 0 or less selects the dimension
        // resource instead.
        if(textSize > 0){
            ds.setTextSize(textSize);
        }else {
            ds.setTextSize(mContext.getResources().getDimension(R.dimen.txt_clikable_size));
        }
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // 当长按时, 不应执行onClick操作
        if (widget instanceof ClickPreventableTextView) {
            if (((ClickPreventableTextView) widget).inTouchEvent) {
                return;
            } else {
                // 防止超链接点击响应后后之后的onClick事件
                ((ClickPreventableTextView) widget).ignoreNextClick = true;
            }
        }
        // clickType 1 and 3 open the profile with codes 102 and 106, 6 opens TimeLineActivity, and
        // 2 or any other value opens nothing; in every one of these cases the listener below is
        // still called.
        if(clickType != 2) {
            if (clickType == 1) {
                ProfileNavigator.openProfile(mContext, text, displayName, 102);
            } else if (clickType == 6) {
                TimeLineActivity.startFromContext(mContext, text, displayName);
            }
            else if(clickType == 3){
                ProfileNavigator.openProfile(mContext, text, displayName, 106);
            }
        }
        if (listener != null) {
            listener.onSpanClick(text, displayName);
        }
    }
    public interface OnSpanClickListener {
        void onSpanClick(String userName, String displayName);
    }
}
