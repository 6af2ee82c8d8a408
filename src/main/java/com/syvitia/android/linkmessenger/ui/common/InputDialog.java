/*
 * Shows a dialog for editing one text value and reports the confirmed text to a listener together
 * with a request code. The static helpers fill an InputParams, and show2 sets params, listener and
 * request code on the dialog before inflating and showing it, because onCreate reads them.
 * onCreate applies the params to the EditText and installs a watcher that keeps the character
 * counter current and removes line breaks when asked. Confirming checks nickname rules, then
 * confirmInput restores the dot suffix and asks the listener whether the dialog may close.
 */
package com.syvitia.android.linkmessenger.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog for editing one input field in app.
 *
 */
public final class InputDialog extends Dialog implements View.OnClickListener {

    /**
     * Returning false keeps the dialog open, since confirmInput dismisses only on true or when no
     * listener is set.
     */
    public interface OnInputListener {

        /**
         * Input confirmed.
         *
         * @param requestCode Identification of requester
         * @param input Final text input to confirm
         * @return Return if we can close the editor after confirm.
         */
        boolean onInput(int requestCode, String input);

    }

    /**
     * Holds the options that onCreate, the confirm handler and the text watcher all read from the
     * shown dialog.
     */
    public static final class InputParams {

        public String title;

        public String label;

        public String content;

        public String hint;

        public boolean singleLine = true;

        /**
         * -1 means no limit: the counter is hidden and no LengthFilter is installed.
         */
        public int maxLength = -1;

        /**
         * -1 skips the minimum-length check on confirm.
         */
        public int minLength = -1;

        /**
         * When true, the shown content has its brackets stripped and any text with a bracket tag
         * is rejected on confirm.
         */
        public boolean nicknameRules = false;

        /**
         * When true, every CR or LF is removed as soon as it is typed or pasted.
         */
        public boolean stripNewlines = false;

        /**
         * A value above 0 sets the maximum line count and takes precedence over singleLine.
         */
        public int lines;

        /**
         * When false, the input type switches from word to sentence capitalization.
         */
        public boolean allowSuggestions = false;

        /**
         * 0 falls back to the btn_ok label.
         */
        public int confirmTextRes;

    }

    /**
     * Matches one CR or LF character; replaceAll with it drops them all.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("[\n\r]");

    private InputParams params;

    private TextView charCountView;

    private TextView titleView;

    private TextView tipsView;

    private EditText inputView;

    private OnInputListener listener;

    /**
     * A single span instance, reapplied to the count part of each new counter string.
     */
    private ForegroundColorSpan counterColorSpan;

    private int requestCode;

    /**
     * Records whether the original content had the dot suffix, so confirmInput can add it back to
     * the edited, bracket-stripped text.
     */
    private boolean contactRulesApplied = false;

    private InputDialog(Context context, int theme) {
        super(context, R.style.InputActivityDialog);
    }

    /**
     * Show an input dialog.
     *
     * @param params Input parameters
     * @param requestCode Unique code used to identify the request
     * @param listener Listener for input request
     */
    public static Dialog show2(Activity activity, InputParams params, int requestCode,
                                    OnInputListener listener) {
        // With no activity nothing is built and callers get null.
        if (activity == null) {
            return null;
        }
        // The fields are assigned before show because onCreate, which runs while the dialog is
        // shown, dereferences params.
        Dialog dialog = new InputDialog(activity, R.style.InputActivityDialog);
        ((InputDialog)dialog).params = params;
        ((InputDialog)dialog).listener = listener;
        ((InputDialog)dialog).requestCode = requestCode;
        // Any exception from inflating or showing is printed, and the dialog is still returned.
        try {
            dialog.setContentView(R.layout.activity_input_edit);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Convenient method to name editor.
     *
     * @param currName Current name
     * @param requestCode Unused; the request code 80 is always passed
     * @param listener Listener for input request
     */
    public static void showNameEditor(Activity activity, String currName, int requestCode,
            OnInputListener listener) {
        // Name editor: 50-character limit, suggestions kept, nickname rules on.
        InputParams params = new InputParams();
        params.title = activity.getString(R.string.profile_name_txt_name);
        params.label = params.title;
        params.content = currName;
        params.maxLength = 50;
        params.allowSuggestions = true;
        params.nicknameRules = true;
        show2(activity, params, 80, listener);
    }

    /**
     * Convenient method to about editor.
     *
     * @param currAbout Current about
     * @param requestCode Unused; the request code 81 is always passed
     * @param listener Listener for input request
     */
    public static void showAboutEditor(Activity activity, String currAbout, int requestCode,
            OnInputListener listener) {
        // About editor: 80 characters, up to 4 lines, line breaks stripped, and sentence
        // capitalization because allowSuggestions stays false.
        InputParams params = new InputParams();
        params.title = activity.getString(R.string.profile_txt_about);
        params.label = params.title;
        params.content = currAbout;
        params.maxLength = 80;
        params.lines = 4;
        params.stripNewlines = true;
        show2(activity, params, 81, listener);
    }

    /**
     * Convenient method to remark editor.
     *
     * @param remark Current remark
     * @param requestCode Unused; the request code 80 is always passed
     * @param listener Listener for input request
     */
    public static void showRemarkEditor(Activity activity, String remark, int requestCode,
            OnInputListener listener) {
        // Same limits as the name editor, but with a label that differs from the title.
        InputParams params = new InputParams();
        params.title = activity.getString(R.string.me_profile_txt_remark);
        params.label = activity.getString(R.string.me_profile_txt_remark2);
        params.content = remark;
        params.maxLength = 50;
        params.allowSuggestions = true;
        params.nicknameRules = true;
        show2(activity, params, 80, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context ctx = getContext();

        MentionTextUtils.setStatusBarTint(getContext(), getWindow(), R.color.base_status_bar);

        // Title
        OfficeTextView title = (OfficeTextView)findViewById(R.id.title_bar_title);
        title.setTextValue(params.title);

        //Confirm button
        TextView  right = (TextView) findViewById(R.id.tv_right);
        right.setText(params.confirmTextRes == 0 ? R.string.btn_ok : params.confirmTextRes);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);

        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);

        // The counter's color span is created before updateCharCount can first run further down.
        counterColorSpan = new ForegroundColorSpan(ctx.getResources().getColor(R.color.content_text_color));
        titleView = (TextView)findViewById(R.id.edit_title);
        charCountView = (TextView) findViewById(R.id.tv_input_chars);
        tipsView = (TextView)findViewById(R.id.tv_tips);
        inputView = (EditText) findViewById(R.id.et_input);

        findViewById(R.id.btn_clear).setOnClickListener(this);

        // An empty or null label hides the label view entirely.
        if (TextUtils.isEmpty(params.label)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(params.label);
        }
        if (!TextUtils.isEmpty(params.hint)) {
            inputView.setHint(params.hint);
        }
        if (TextUtils.isEmpty(null)) {
            findViewById(R.id.layout_tips).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_tips).setVisibility(View.VISIBLE);
            tipsView.setText(null);
        }

        String content = params.content;
        // The suffix is checked on the original content before the brackets are stripped, because
        // confirmInput needs that result later.
        if (params.nicknameRules) {
            contactRulesApplied = ContactNameUtil.hasDotSuffix(content);
            content = ContactNameUtil.stripBrackets(params.content);
        }
        inputView.setText(content);
        if (!TextUtils.isEmpty(content)) {
            final int contentLength = content.length();
            // Posted so the cursor move runs after the current setup, leaving the cursor after the
            // last character.
            inputView.post(new Runnable() {

                @Override
                public void run() {
                    inputView.setSelection(contentLength);
                }
            });
        }

        // Any other value installs a LengthFilter and fills the counter at once; for example,
        // maxLength 50 with 12 characters of content shows "12/50".
        if (params.maxLength == -1) {
            charCountView.setVisibility(View.GONE);
            inputView.setFilters(new InputFilter[0]);
        } else {
            InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(
                    params.maxLength) };
            inputView.setFilters(filters);
            updateCharCount(content != null ? content.length() : 0);
        }

        if (params.lines > 0) {
            inputView.setMaxLines(params.lines);
        } else if (params.singleLine) {
            inputView.setSingleLine();
        }

        // Capitalize sentences instead of words
        if (!params.allowSuggestions) {
            // Clears the CAP_WORDS bit and sets CAP_SENTENCES in the existing input type.
            int inputType = inputView.getInputType();
            inputType &= ~InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            inputView.setInputType(inputType);
        }

        // The watcher is added after the initial setText, so that text does not pass through it;
        // the counter was already set directly above.
        inputView.addTextChangedListener(textWatcher);
        inputView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                dismiss();
                break;
            case R.id.tv_right:
                final String text = inputView.getText().toString();
                if (params.minLength != -1 && text.length() < params.minLength) {
                    if (!TextUtils.isEmpty(null)) {
                        ToastUtil.showToast(null);
                        break;
                    }
                }
                // Text with a bracket tag is refused with a toast; an exception from the check is
                // swallowed and confirmation goes on.
                if (params.nicknameRules) {
                    try {
                        if (ContactNameUtil.hasBracketTag(text)) {
                            ToastUtil.showToastRes(R.string.regist_txt_nickname_limit);
                            break;
                        }
                    } catch (Exception e) {}
                }
                if (!TextUtils.isEmpty(null)) {
                    DialogUtils.showNoticeTwoButtonDialog(getContext(),
                            null,
                            R.string.btn_ok,
                            R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    confirmInput(text);
                                }
                            },
                            null)
                            .show();
                } else {
                    confirmInput(text);
                }
                break;
            case R.id.btn_clear:
                // Clearing fires the watcher, so the counter drops to 0.
                inputView.getText().clear();
                break;
        }
    }

    /**
     * With nickname rules on and a suffix on the original name, the suffix is appended to the
     * confirmed text before the listener sees it.
     */
    final void confirmInput(String text) {
        if (params.nicknameRules && contactRulesApplied) {
            text = ContactNameUtil.addDotSuffix(text);
        }
        if (listener == null) {
            dismiss();
        } else if (listener.onInput(requestCode, text)) {
            dismiss();
        }
    }

    /**
     * Each change refreshes the counter from the full length, then rewrites the text if a line
     * break is present. The rewriting setText runs this method again, but that second pass finds
     * no line break, so it stops there. For example, pasting "a\nb" leaves "ab" with the cursor at
     * 2.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (params.maxLength != -1) {
                int charCount = s.length();
                updateCharCount(charCount);
            }

            String newText = null;
            boolean replaced = false;
            if (params.stripNewlines) {
                newText = s.toString();
                Matcher matcher = NEWLINE_PATTERN.matcher(newText);
                replaced = matcher.find();
                if (replaced) {
                    newText = matcher.replaceAll("");
                }
            }
            if (replaced) {
                inputView.setText(newText);
                inputView.setSelection(newText.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Builds "count/max" and colors only the count digits; for example, 7 and 80 give "7/80", with
     * the span over index 0 to 1.
     */
    private void updateCharCount(int charCount) {
        SpannableString str1 = new SpannableString(String.valueOf(charCount) + "/"
            + String.valueOf(params.maxLength));
        str1.setSpan(counterColorSpan, 0, String.valueOf(charCount).length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        charCountView.setText(str1);
    }

}
