/*
 * Shows a person's age as text, with a gender icon on the left, and hides itself when neither is
 * known. onFinishInflate sets the padding, colour and size and records the padding; setAgeAndSex
 * restores that padding when an age is shown.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.im.core.util2.AgeUtils;

/**
 * 性别 年龄 View
 */
public class SexAgeView extends TextView {

    private int defaultDrawablePadding;

    private int iconSize;

    public SexAgeView(Context context) {
        super(context);
    }

    public SexAgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SexAgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This runs only when the view is inflated from XML, so a view built in code keeps
     * defaultDrawablePadding at 0.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        setCompoundDrawablePadding(padding);
        
        setTextColor(getResources().getColor(R.color.tip_text_A_color));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.content_text_size));

        // Reads back the 5dp just set, now in pixels, so setAgeAndSex can restore it after the
        // icon-only case sets it to 0.
        defaultDrawablePadding = getCompoundDrawablePadding();
    }
    
    public final void setBirthdayAndSex(int b_y, int b_m, int b_d, int sex) {
        setAgeAndSex(AgeUtils.calculateAge(b_y, b_m, b_d), sex);
    }
    
    /**
     * Sex 2 selects the female icon and 1 the male icon, and any other value gives no icon. An age
     * outside 0..115 counts as unknown. For example, age 120 with sex 0 makes the view GONE.
     */
    public final void setAgeAndSex(int age, int sex) {
        Drawable drawable = null;
        
        int resId = 0;
        if (sex == 2) {
            resId = R.drawable.ic_profile_female;
        } else if (sex == 1) {
            resId = R.drawable.ic_profile_male;
        }
        
        if (resId != 0) {
            // The icon size is taken once, from the text ascent at the text size current then, and
            // cached, so a later text-size change does not resize the icon.
            if (iconSize == 0) {
                iconSize = MentionTextUtils.getTextAscent(getTextSize());
            }
            
            drawable = MentionTextUtils.scaleDrawable(iconSize, getResources().getDrawable(resId));
        }
        
        if (age < 0 || age > 115) {
            age = -1;
        }
        
        if (age == -1 && drawable == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setCompoundDrawables(drawable, null, null, null);
            
            // For an icon with no age, the padding and background are dropped so the icon stands
            // alone without a gap or a badge shape.
            if (age == -1) {
                setText(null);
                setCompoundDrawablePadding(0);
                
                setBackgroundResource(0);
            } else {
                setText(String.valueOf(age));
                setCompoundDrawablePadding(defaultDrawablePadding);
                
                setBackgroundResource(R.drawable.bg_profile_age_shape);
            }
        }
    }
}
