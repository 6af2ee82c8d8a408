/*
 * Vertical letter index for scrolling a sorted list. onDraw divides the height into 28 equal
 * slots, centres shorter letter arrays by leaving empty slots above them, and draws the star entry
 * as a bitmap. dispatchTouchEvent maps the touch y back to a slot, reports the letter to the
 * listener and shows it in an optional TextView. The overridden invalidate clears the highlight
 * and hides that TextView again. The choose index is shared between touch handling and drawing.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;

@SuppressLint("DrawAllocation")
public class SideBar extends View {
    // 触摸事件
    private LetterChangedListener letterListener;
    // 默认索引
    private final String[] defaultSpell = { "★", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#" };

    /**
     * Null until setSpell is called or the first onDraw falls back to defaultSpell.
     */
    private String[] spell;
    /**
     * Index into spell of the highlighted letter, or -1 for none.
     */
    private int choose = -1;// 选中
    private Paint paint = new Paint();

    private final String TAG = SideBar.class.getSimpleName();
    private TextView mTextDialog;

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }
    
    /**
     * The largest height seen so far; onDraw lays out with it, so the slot spacing does not shrink
     * when the view later reports a smaller height.
     */
    int maxHeight = 0;

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    /**
     * 重写这个方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (spell == null) {
            spell = defaultSpell;
        }
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        
        if (maxHeight < height) {
            maxHeight = height;
        } else {
            height = maxHeight;
        }
        
        // Slot height, for example 560px / 28 = 20px per letter.
        int realSpellCount = 28;
        int singleHeight = height / realSpellCount;// 获取每一个字母的高度

        // For a 20-letter array, (28 - 20) / 2 = 4 blank slots go above the letters. An array
        // longer than 28 gives a negative count, and the loop does not run.
        int offsetCount = (realSpellCount - spell.length) / 2;
        float offsetStartHeight = 0;
        for (int i = 0; i < offsetCount; i++) {
            {// 画空格
                paint.setColor(Color.rgb(139, 139, 139));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setTextSize(getResources().getDimension(
                        R.dimen.txt_guide_btn_size));// 设置字体大小
                paint.setAntiAlias(true);// 设置画笔的锯齿效果
                // x坐标等于中间-字符串宽度的一半.
                float xPos = width / 2 - paint.measureText(" ") / 2;
                float yPos = singleHeight * i + singleHeight;

                // The last blank slot's baseline becomes the letters' starting offset: with 4
                // slots of 20px that is 80. With no blank slots it stays 0.
                if (i == offsetCount - 1) {
                    offsetStartHeight = yPos;
                }
                canvas.drawText(" ", xPos, yPos, paint);
                paint.reset();// 重置画笔
            }
        }

        for (int i = 0; i < spell.length; i++) {// 循环显示字母
            paint.setColor(Color.rgb(139, 139, 139));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            paint.setTextSize(getResources().getDimension(R.dimen.txt_small_size));// 设置字体大小
            if (i == choose) {// 选中的状态
                paint.setColor(Color.parseColor("#3399ff"));// 设置颜色
                paint.setFakeBoldText(true);// 设置字体为粗体
            }

            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(spell[i]) / 2;
            // This is the baseline before the per-letter adjustment below, which for normal
            // letters adds one slot: with offset 80 and 20px slots, letter 2 sits at 80 + 40 + 20
            // = 140.
            float yPos = offsetStartHeight + singleHeight * i;

            Bitmap bitmap = null;
            try {
                // The star is decoded on every draw. drawBitmap treats yPos as the top edge, so it
                // is shifted by the bitmap height minus a dimension instead of by one slot.
                if ("★".equals(spell[i])) {
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.icon_contact_star);
                    yPos += bitmap.getHeight()
                            - getResources().getDimension(
                            R.dimen.sort_contact_sidebar_star_y);
                    xPos += 1;
                } else {
                    yPos += singleHeight;// y坐标加上字母高度
                }
            } catch (OutOfMemoryError e) {
                AppLogger.logDebug(TAG, e.getMessage());
            } catch (Exception e) {
                AppLogger.logDebug(TAG, e.getMessage());
            }

            if ("★".equals(spell[i])) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, xPos, yPos, paint);
                } else {
                    canvas.drawText(spell[i], xPos, yPos, paint);
                }
            } else {
                canvas.drawText(spell[i], xPos, yPos, paint);
            }

            paint.reset();// 重置画笔
        }
        // An empty array draws nothing and hides the view, while still keeping its layout space.
        if (spell.length == 0) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final LetterChangedListener listener = letterListener;
        final int height = getHeight();
        // This is the inverse of the onDraw layout. With height 560, c = 20 and 20 letters, the
        // offset is 4 * 20 = 80, so y = 125 gives (125 - 80) / 20 = 2.25, which is index 2.
        // Because the int cast truncates toward zero, y = 70 gives -0.5 and still maps to index 0.
        final int c = height / 28;
        final int c2 = (int) ((y - (28 - spell.length) / 2 * c) / c);

        switch (action) {
            // Lifting the finger calls the overridden invalidate, which resets choose to -1 and
            // hides the letter dialog.
            case MotionEvent.ACTION_UP:
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
            // Down, move, cancel and any other action all share the selection logic below.
            default:
                try {
                    NetworkUtils.shouldUseTransparentBackground();
                } catch (StackOverflowError e1) {
                }

                // The callback fires only when the finger enters a different slot, so moving
                // within one letter does not repeat it.
                if (oldChoose != c2) {
                    // 未超出字母的范围
                    if (c2 >= 0 && c2 < spell.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(spell[c2]);
                        }

                        if (mTextDialog != null) {
                            mTextDialog.setText(spell[c2]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }

                        choose = c2;
                        // This calls the superclass directly, because this class's invalidate
                        // would reset choose to -1 and drop the highlight just set.
                        super.invalidate();
                    }
                }

                break;
        }
        // Returning true consumes every event, so this view keeps receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * 设置字母
     */
    public void setSpell(String[] spell) {
        // The array is stored as given and nothing is redrawn until the next onDraw.
        this.spell = spell;
    }

    /**
     * Every call to this method clears the selection and hides the dialog. Code that must keep the
     * highlight calls super.invalidate, as dispatchTouchEvent does.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        try {
            if (NetworkUtils.shouldUseTransparentBackground()) {
                setBackgroundResource(R.color.transparent);
            }
        } catch (StackOverflowError e) {
        }
        choose = -1;
        if (mTextDialog != null) {
            mTextDialog.setVisibility(View.INVISIBLE);// 设置文字不显示。
        }
    }

    public void setOnTouchingLetterChangedListener(final LetterChangedListener listener) {
        letterListener = listener;
    }

    /**
     * 触摸事件接口
     * 
     */
    public interface LetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

}
