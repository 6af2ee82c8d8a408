/*
 * Overlay shown while recording voice messages. setHintViewState switches between child groups for
 * the loading, recording, too-short, cancel and countdown states and sets the matching prompt
 * text, while updateDuration and updateVolume refresh the timer and level icon during a recording.
 * Child views are looked up in onFinishInflate, so the view must be inflated from a layout holding
 * those ids before any other method runs. mode, set by setMode, picks one of two icon and color
 * sets. Entering any state except LOADING and GONE fades the whole view in if it was hidden.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

public class VoiceRecordHintView extends RelativeLayout {

    private View              tooShortView;     // 录音时间过短提示
    private View              recordingView;    // 正在录音
    private View              cancelView;       // 取消状态的提示

    /**
     * Main prompt line; setStateText chooses its text for each state.
     */
    private TextView          upTextView;
    /**
     * Secondary warning line, visible only in RECORDING and RECIPROCAL.
     */
    private TextView          upWarnView;

    /**
     * Level icon swapped by updateVolume and reset to level 1 by setMode.
     */
    private ImageView         volumeView;
    /**
     * Gets a freshly loaded rotating animation each time RECORDING is entered.
     */
    private ImageView         volumeBgView;

    /**
     * Gets the same rotating animation each time SHOWCANCEL is entered.
     */
    private ImageView         cancelBgView;

    private TextView          countView;        // 录音时长
    private TextView          countView2;       // 对讲时长秒数

    /**
     * Created on the first fade-in and reused afterwards.
     */
    private Animation         alphaAnimation;

    /**
     * Last state applied; null until the first setHintViewState call.
     */
    private HintState         hintState;
    /**
     * Prompt for RECORDING and RECIPROCAL. onFinishInflate sets it to
     * R.string.chat_voice_txt_send, so a setStrRes call made before inflation is overwritten.
     */
    private String sendText = "";
    /**
     * 0 selects the normal icons and green timer; any other value selects the secret_ drawables,
     * orange text and red timer.
     */
    private int mode = 0;

    public enum HintState {
        LOADING,    // 加载中
        RECORDING,  // 正在录音
        TOOSHORT,   // 时间过短
        GONE,       // 隐藏hint
        SHOWCANCEL, // 显示松开手指取消
        RECIPROCAL
    }

    public VoiceRecordHintView(Context context) {
        super(context);
    }

    public VoiceRecordHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRecordHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child used by the other methods is looked up here; calling them before inflation
        // finishes would hit null views.
        tooShortView = findViewById(R.id.voice_rcd_hint_tooshort);
        recordingView = findViewById(R.id.voice_rcd_hint_showvalume);
        volumeView = (ImageView)findViewById(R.id.volume);
        volumeBgView = (ImageView)findViewById(R.id.volume_bg);

        countView = (TextView)findViewById(R.id.voice_rcd_hint_reciprocal_count);
        countView2 = (TextView)findViewById(R.id.voice_rcd_hint_reciprocal_count2);

        upTextView = (TextView)findViewById(R.id.tv_record_up);
        upWarnView = (TextView)findViewById(R.id.tv_record_up_warn);

        cancelView = findViewById(R.id.voice_rcd_cancel);
        cancelBgView = (ImageView)findViewById(R.id.voice_cancel_bg);
        sendText = getResources().getString(R.string.chat_voice_txt_send);
    }

    /**
     * Takes effect the next time RECORDING or RECIPROCAL is entered, because setStateText runs
     * only on a state change.
     */
    public void setStrRes(String str){
        sendText = str;
    }

    public HintState getHintViewState() {
        return hintState;
    }

    public void setHintViewState(HintState state) {
        // States are compared by name, so setting the state already shown does nothing and neither
        // animations nor texts restart.
        if (hintState == null || !hintState.name().equals(state.name())) {
            hintState = state;
            if (state != null) {
                // LOADING blanks both timers and hides the children without fading the view in.
                if (state == HintState.LOADING) {
                    recordingView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    tooShortView.setVisibility(View.GONE);
                    countView2.setText("");
                    countView.setText("");
                    countView.setVisibility(INVISIBLE);
                } else if (state == HintState.RECORDING) {
                    recordingView.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    tooShortView.setVisibility(View.GONE);
                    volumeBgView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_voice_bg));
                    countView.setVisibility(VISIBLE);
                    showWithFade();
                } else if (state == HintState.TOOSHORT) {
                    recordingView.setVisibility(View.GONE);
                    tooShortView.setVisibility(View.VISIBLE);
                    cancelView.setVisibility(View.GONE);
                    countView.setVisibility(INVISIBLE);
                    showWithFade();
                } else if (state == HintState.GONE) {
                    recordingView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    countView.setVisibility(INVISIBLE);
                    tooShortView.setVisibility(View.GONE);
                    // GONE hides the whole view, so the next visible state fades it back in
                    // through showWithFade.
                    setVisibility(View.GONE);
                } else if (state == HintState.SHOWCANCEL) {
                    recordingView.setVisibility(View.GONE);
                    tooShortView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.VISIBLE);
                    cancelBgView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_voice_bg));
                    countView.setVisibility(VISIBLE);
                    showWithFade();
                } else if (state == HintState.RECIPROCAL) {
                    recordingView.setVisibility(View.GONE);
                    tooShortView.setVisibility(View.GONE);
                    cancelView.setVisibility(View.GONE);
                    recordingView.setVisibility(View.VISIBLE);
                    countView.setVisibility(VISIBLE);
                    showWithFade();
                }
            }
            // Prompt text is refreshed on every state change, including LOADING and GONE, which
            // blank it.
            setStateText(state);
        }
    }

    private void showWithFade() {
        // The fade runs only when the view was hidden, so moving between visible states, for
        // example RECORDING to SHOWCANCEL, swaps children without a second fade.
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
            if(this != null){
                if (alphaAnimation != null) {
                    // A running fade is cancelled before the same 100 ms AlphaAnimation from 0 to
                    // 1 starts again.
                    alphaAnimation.cancel();
                } else {
                    alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(100);
                }
                startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * RECORDING and RECIPROCAL show sendText plus the warning line, SHOWCANCEL shows the cancel
     * string, and the other states blank the prompt.
     */
    private void setStateText(HintState state) {
        if(state != null){
            if (state == HintState.LOADING) {
                upTextView.setText("");
                upWarnView.setVisibility(View.INVISIBLE);
            } else if (state == HintState.RECORDING) {
                upTextView.setText(sendText);
                upWarnView.setVisibility(View.VISIBLE);
            } else if (state == HintState.TOOSHORT) {
                upTextView.setText("");
                upWarnView.setVisibility(View.INVISIBLE);
            } else if (state == HintState.GONE) {
                upTextView.setText("");
                upWarnView.setVisibility(View.INVISIBLE);
            } else if (state == HintState.SHOWCANCEL) {
                upTextView.setText(R.string.chat_voice_txt_cancel);
                upWarnView.setVisibility(View.INVISIBLE);
            } else if (state == HintState.RECIPROCAL) {
                upTextView.setText(sendText);
                upWarnView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 刷新录音时长
     */
    public final void updateDuration(long millisUntilFinished, boolean isReciprocalMode) {
        // The timer background follows mode on every call, so a setMode change shows at the next
        // tick; countView itself is blanked and the time goes to countView2.
        if(this.mode == 0){
            countView.setBackgroundResource(R.drawable.record_voice_reording_green);
        }else {
            countView.setBackgroundResource(R.drawable.record_voice_reording_secret_red);
        }
        countView.setText("");
        // Minutes, then seconds: 75000 ms gives 75 s, shown as 1'15''. Seconds are not
        // zero-padded, so 61 s shows as 1'1''.
        String time = (millisUntilFinished / 1000) / 60 + "'" + (millisUntilFinished / 1000) % 60 + "''";
        // In reciprocal mode a non-empty countView2 is cleared instead of updated, so successive
        // calls alternate between blank and the time.
        if (isReciprocalMode && countView2.getText().toString().length() != 0) {
            countView2.setText("");
        } else {
            countView2.setText(time);
        }
    }

    /**
     * 根据振幅更新麦克风图片
     */
    public final void updateVolume(double seq) {
        // The (int) cast applies before * 2, so seq is truncated first and then doubled: seq 2.7
        // becomes 2, then 4, and shows ic_amp3. Truncated values 0 to 5 pick levels 1 to 6; values
        // of 6 or more, or below 0, fall to the default level-5 icon.
        if(mode == 0){
            switch ((int) seq * 2) {

                case 0:
                case 1:
                    volumeView.setImageResource(R.drawable.ic_amp1);
                    break;
                case 2:
                case 3:
                    volumeView.setImageResource(R.drawable.ic_amp2);
                    break;

                case 4:
                case 5:
                    volumeView.setImageResource(R.drawable.ic_amp3);
                    break;

                case 6:
                case 7:
                    volumeView.setImageResource(R.drawable.ic_amp4);
                    break;

                case 8:
                case 9:
                    volumeView.setImageResource(R.drawable.ic_amp5);
                    break;

                case 10:
                case 11:
                    volumeView.setImageResource(R.drawable.ic_amp6);
                    break;

                default:
                    volumeView.setImageResource(R.drawable.ic_amp5);
                    break;
            }
        }else {
            // Same mapping as above, using the secret_ icon set.
            switch ((int) seq * 2) {

                case 0:
                case 1:
                    volumeView.setImageResource(R.drawable.secret_ic_amp1);
                    break;
                case 2:
                case 3:
                    volumeView.setImageResource(R.drawable.secret_ic_amp2);
                    break;

                case 4:
                case 5:
                    volumeView.setImageResource(R.drawable.secret_ic_amp3);
                    break;

                case 6:
                case 7:
                    volumeView.setImageResource(R.drawable.secret_ic_amp4);
                    break;

                case 8:
                case 9:
                    volumeView.setImageResource(R.drawable.secret_ic_amp5);
                    break;

                case 10:
                case 11:
                    volumeView.setImageResource(R.drawable.secret_ic_amp6);
                    break;

                default:
                    volumeView.setImageResource(R.drawable.secret_ic_amp5);
                    break;
            }
        }
    }

    /**
     * 根据聊天模式切换UI
     * @param mode
     */
    public void setMode(int mode){
        // mode is stored first so that later updateVolume and updateDuration calls use the same
        // set; the level icon also resets to level 1.
        this.mode = mode;
        // 0 gives white text, the normal level background and the green timer; every other value
        // gives orange text, the other background and the red timer.
        if(mode == 0){
            volumeView.setImageResource(R.drawable.ic_amp1);
            upTextView.setTextColor(getResources().getColor(R.color.white));
            upWarnView.setTextColor(getResources().getColor(R.color.white));
            volumeBgView.setImageResource(R.drawable.normal_amp_bg);
            countView.setBackgroundResource(R.drawable.record_voice_reording_green);
        }else {
            volumeView.setImageResource(R.drawable.secret_ic_amp1);
            upTextView.setTextColor(getResources().getColor(R.color.safe_talk_orange));
            upWarnView.setTextColor(getResources().getColor(R.color.safe_talk_orange));
            volumeBgView.setImageResource(R.drawable.reange_amp_bg);
            countView.setBackgroundResource(R.drawable.record_voice_reording_secret_red);
        }
    }
}
