/*
 * Builds the app's dialogs and returns them to the caller. Most message dialogs start from
 * createNormalDialogBuilder, which loads one shared layout. They then fill in the title, message,
 * an optional custom view and one or two buttons before DialogBuilder.create(), and the
 * resource-id variants resolve their strings through the Context before reaching showTitledDialog.
 * Separate paths build a list dialog, a gender picker and a verification dialog that renders HTML.
 * A date picker switches the process default Locale to the app's language and restores it on
 * dismiss. Two TextWatchers keep a "typed/limit" counter TextView in step with an edit field.
 */
package com.syvitia.android.linkmessenger.utils;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.widget.dialog.CustomDialog;
import com.syvitia.widget.dialog.list.ListDialogBuilder;
import com.syvitia.widget.dialog.normal.DialogBuilder;

import java.util.Calendar;
import java.util.Locale;

public final class DialogUtils {
    /**
     * Resolves resMsg to text and hands off to showTitleResDialog; the negative label passed on is
     * R.string.btn_cancel.
     */
    public static Dialog showResMessageDialog(Context context, int resMsg, int titleId, int resTxtOk, int resTxtNG, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        return showTitleResDialog(context, context.getString(resMsg), titleId, resTxtOk, R.string.btn_cancel, okBtnListener, ngBtnListener);
    }

    /**
     * Only the title id is resolved here; the message is already text, and both button labels stay
     * resource ids for the builder.
     */
    public static Dialog showTitleResDialog(Context context, String message, int titleId, int resTxtOk, int resTxtNG, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        return showTitledDialog(context, message, context.getString(titleId), resTxtOk, resTxtNG, okBtnListener, ngBtnListener);
    }

    /**
     * Common end point of the resource-id helpers above: title and message are set as plain
     * builder fields, then each button gets a resource-id label and its listener before create().
     */
    public static Dialog showTitledDialog(Context context, String message, String title, int resTxtOk, int resTxtNg, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        DialogBuilder builder = createNormalDialogBuilder(context);
        builder.title = title;
        builder.message = message;
        builder.setPositiveButton(resTxtOk, okBtnListener);
        builder.setNegativeButton(resTxtNg, ngBtnListener);
        return builder.create();
    }

    /**
     * Same path as showTitleResDialog with the fixed notice title.
     */
    public static Dialog showNoticeResDialog(Context context, int resMsg, int resTxtOk, int resTxtNG, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        return showTitleResDialog(context, context.getString(resMsg), R.string.dlg_title_notice, resTxtOk, resTxtNG, okBtnListener, ngBtnListener);
    }

    /**
     * String-label variant: the notice title is resolved here, and the button labels travel as
     * text to showTwoButtonDialog.
     */
    public static Dialog showNoticeDialog(Context context, String msg, String okTxt, String ngTxt, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        return showTwoButtonDialog(context, msg, context.getString(R.string.dlg_title_notice), okTxt, ngTxt, okBtnListener, ngBtnListener);

    }

    /**
     * Notice-titled dialog whose message is text but whose button labels are resource ids.
     */
    public static Dialog showNoticeTwoButtonDialog(Context context, String message, int okButton, int cancelButton, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        DialogBuilder builder = createNormalDialogBuilder(context);
        builder.message = message;
        builder.setTitle(R.string.dlg_title_notice);
        builder.setPositiveButton(okButton, okBtnListener);
        builder.setNegativeButton(cancelButton, ngBtnListener);
        return builder.create();
    }

    /**
     * The positive button goes through the String setter, while the negative label and listener
     * are assigned straight to builder fields rather than through a setter.
     */
    public static Dialog showTwoButtonDialog(Context context, String message, String title, String okButton, String cancelButton, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        DialogBuilder builder = createNormalDialogBuilder(context);
        builder.message = message;
        builder.title = title;
        builder.setPositiveButton(okButton, okBtnListener);
        builder.negativeText = cancelButton;
        builder.negativeListener = ngBtnListener;
        return builder.create();
    }

    /**
     * Loads the dialog_custom_normal layout that most builders here share; callers set title,
     * message, view and buttons on the returned builder and then call create().
     */
    public static DialogBuilder createNormalDialogBuilder(Context context) {
        final DialogBuilder builder = new DialogBuilder(context);
        builder.setContentView(R.layout.dialog_custom_normal);
        return builder;
    }

    /**
     * Single-button notice whose message comes from a resource id instead of a String.
     */
    public static Dialog showNoticeResSingleDialog(Context context, int msgId, int okBtnId, DialogInterface.OnClickListener okBtnListener) {
        DialogBuilder builder = createNormalDialogBuilder(context);
        builder.setMessage(msgId);
        builder.setTitle(R.string.dlg_title_notice);
        builder.setPositiveButton(okBtnId, okBtnListener);
        return builder.create();
    }

    /**
     * One-button dialog carrying the notice title and the R.string.btn_ok label.
     */
    public static Dialog showOkResDialog(Context context, String message, int titleId, DialogInterface.OnClickListener okBtnListener) {
        DialogBuilder builder = createNormalDialogBuilder(context);
        builder.message = message;
        builder.setTitle(R.string.dlg_title_notice);
        builder.setPositiveButton(R.string.btn_ok, okBtnListener);
        return builder.create();
    }

    /**
     * Delegates to showOkResDialog, so the result has the notice title and an OK button.
     */
    public static Dialog showOkDialog(Context context, String message, DialogInterface.OnClickListener okBtnListener) {
        return showOkResDialog(context, message, R.string.btn_ok, okBtnListener);
    }

    /**
     * Text title and message with one button whose label is a resource id.
     */
    public static Dialog showTitledSingleButtonDialog(Context context, String message, String title, int resTxtOk, DialogInterface.OnClickListener okBtnListener) {
        DialogBuilder builder = createNormalDialogBuilder(context);
        builder.title = title;
        builder.message = message;
        builder.setPositiveButton(resTxtOk, okBtnListener);
        return builder.create();
    }

    /**
     * Puts the caller's view into the normal layout through mView, next to the message; the
     * positive label is R.string.btn_ok.
     */
    public static Dialog showViewDialog(Context context, String message, String title, View view, int resTxtOk, int resTxtNg, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        DialogBuilder builder = createNormalDialogBuilder(context);
        builder.message = message;
        builder.title = title;
        builder.mView = view;
        builder.setPositiveButton(R.string.btn_ok, okBtnListener);
        builder.setNegativeButton(resTxtNg, ngBtnListener);
        return builder.create();
    }

    public static Dialog showSendViewDialog(Context context, int titleId, View view, int resTxtOk, int resTxtNg, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener ngBtnListener) {
        DialogBuilder builder = createNormalDialogBuilder(context);
        builder.mView = view;
        // A titleId of 0 leaves the title unset, since Android never assigns 0 as a valid resource
        // id.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setPositiveButton(resTxtOk, okBtnListener);
        builder.setNegativeButton(resTxtNg, ngBtnListener);
        return builder.create();
    }

    /**
     * Lets a DialogInterface click listener reach the edt_pwd field of its dialog. It returns null
     * when the interface is null or not a Dialog, or when it holds no view with that id.
     */
    public static EditText getPasswordField(DialogInterface dialogInterface) {
        if (dialogInterface != null) {
            if (dialogInterface instanceof Dialog) {
                Dialog dialog = (Dialog) dialogInterface;
                View vEdt = dialog.findViewById(R.id.edt_pwd);
                if (vEdt != null) {
                    // The cast throws ClassCastException if the view with this id is not an
                    // EditText.
                    return (EditText) vEdt;
                }
            }
        }

        return null;
    }

    public static Dialog showVerifyDialog(Context context, int title, int okBtnId, String msg, int resTxtNG,
                                          int resTxtChangeNum, DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener changeNumberBtnListener) {
        // Uses its own layout, dialog_regist_cancle_ok, rather than the normal one.
        DialogBuilder builder = new DialogBuilder(context);
        builder.setMessage(title);
        builder.setTitle(okBtnId);
        // setContentView must run before contentView is read on the next line.
        builder.setContentView(R.layout.dialog_regist_cancle_ok);
        TextView tvMsg = (TextView) builder.contentView.findViewById(R.id.dialog_title_two);
        if (tvMsg != null) {
            // msg is parsed as HTML so markup in it is rendered; when the layout lacks
            // dialog_title_two, msg is not shown at all.
            Spanned s = Html.fromHtml(msg);
            tvMsg.setText(s);
        }
        builder.setPositiveButton(resTxtNG, okBtnListener);
        builder.setNegativeButton(resTxtChangeNum, changeNumberBtnListener);
        return builder.create();
    }

    public static Dialog showListDialog(Context context, String title, BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
        // Uses the dialog_custom_list layout; item taps go to onItemClickListener, and the title
        // is left null.
        ListDialogBuilder builder = new ListDialogBuilder(context);
        builder.setContentView(R.layout.dialog_custom_list);
        builder.adapter = adapter;
        builder.onItemClickListener = onItemClickListener;
        builder.title = null;
        return builder.create();
    }

    /**
     * The caller passes a 1-based month, which is shifted to the 0-based month DatePickerDialog
     * expects, so nMonth 3 opens on March (index 2). The listener receives the picker's 0-based
     * month.
     */
    public static DatePickerDialog createDatePickerDialog(Context context, final DatePickerDialog.OnDateSetListener listener, int nYear, int nMonth, int nDay) {
        // Null when no language code is set or no available Locale matches; the default Locale is
        // then left alone.
        Locale revertLocale = revertLocale(ConfigManager.getInstance().getLanguageCode());
        Locale currLocale = null;
        boolean needRevertLocale = (revertLocale != null);
        if (needRevertLocale) {
            // switch locale according to the application UI language
            currLocale = Locale.getDefault();
            Locale.setDefault(revertLocale);
        }

        // before Lollipop the listener is called from the custom positive button instead
        DatePickerDialog.OnDateSetListener outListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? listener : null;

        int resId = R.style.MyDatePickerStyle;
        // Samsung devices on API 21–22 get MyDatePickerStyle_b; all others get MyDatePickerStyle.
        boolean isSamsungLollipop = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1
                && android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung");
        if (isSamsungLollipop) {
            resId = R.style.MyDatePickerStyle_b;
        }
        DatePickerDialog datePickerDialog;
        // From Honeycomb on, the DatePicker offers setMinDate and setMaxDate, so the range is
        // enforced by the widget itself. Older releases fall back to the onDateChanged override
        // further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePickerDialog = new DatePickerDialog(context, resId, outListener, nYear, nMonth - 1, nDay);
            // The earliest date is 1 January 1900 (time of day from now); the latest date is the
            // current moment.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1900);
            calendar.set(Calendar.MONTH, 0);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            // Below Lollipop the dialog was built with a null listener (outListener), so these
            // replacement buttons are what deliver the result. From Lollipop on, the dialog's own
            // buttons call the listener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker stays readable after dismiss, so year, month and day are
                        // taken after closing.
                        dialog.dismiss();
                        final DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
                        picker.clearFocus(); //Removes focus from the date picker.
                        // With a null listener the button only closes the dialog.
                        if (listener != null) {
                            listener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        }
                    }
                });
                // Cancel only closes; no listener is called.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
                        picker.clearFocus(); //Removes focus from the date picker.
                    }
                });
            }
        } else {
            // Below Honeycomb the listener is passed in directly and the range is limited only
            // from above.
            datePickerDialog = new DatePickerDialog(context, R.style.MyDatePickerStyle, listener, nYear, nMonth - 1, nDay) {
                // Captured once when the dialog is built; this is the upper bound for every later
                // change.
                Calendar now = Calendar.getInstance();
                Calendar selected = Calendar.getInstance();

                @Override
                public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                    selected.set(year, month, dayOfMonth);
                    // A date after `now` is rejected and the picker is reset to the creation date.
                    // For example, picking a day next month snaps back to today, and no lower
                    // bound applies on this path.
                    if (selected.compareTo(now) <= 0) {
                        super.onDateChanged(view, year, month, dayOfMonth);
                    } else {
                        view.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                    }
                }
            };
        }
        // The back key cancels the dialog; taps outside it do not.
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(false);

        if (needRevertLocale) {
            // Copied into a final local so the anonymous listener can read it.
            final Locale currLocaleCopy = currLocale;
            // A caller that sets its own dismiss listener replaces this one, and the default
            // Locale then stays switched.
            datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Locale.setDefault(currLocaleCopy);
                }
            });
        }
        return datePickerDialog;
    }

    /**
     * Compares the language part only. A code "en" returns the first Locale in getAvailableLocales
     * order whose language is "en", which may carry a country. The result is null for a null or
     * empty code or when nothing matches.
     */
    private static Locale revertLocale(String strLocale) {
        Locale result = null;
        if (!TextUtils.isEmpty(strLocale)) {
            for (Locale locale : Locale.getAvailableLocales()) {
                if (strLocale.equals(locale.getLanguage())) {
                    result = locale;
                    break;
                }
            }
        }
        return result;
    }

    public static Dialog showGenderDialog(Context context, final DialogInterface.OnClickListener onSelectGenderListener) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setContentView(R.layout.dialog_gender);
        View view = builder.contentView;
        // The dialog is created before the click handler so the handler can pass it to the
        // caller's listener.
        final Dialog dialog = builder.create();

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener gets 2 as `which` for female and 1 for male. This handler
                // does not dismiss the dialog, and the listener must be non-null.
                int id = v.getId();
                if (id == R.id.layout_female) {
                    onSelectGenderListener.onClick(dialog, 2);
                } else if (id == R.id.layout_male) {
                    onSelectGenderListener.onClick(dialog, 1);
                }
            }
        };
        // dialog_gender must contain both ids, or findViewById returns null and this call fails.
        view.findViewById(R.id.layout_female).setOnClickListener(clickListener);
        view.findViewById(R.id.layout_male).setOnClickListener(clickListener);

        return dialog;
    }

    /**
     * Shows a "typed/limit" counter with the typed count in black, for example 7 characters with a
     * limit of 15 gives "7/15" with the span over "7".
     */
    public static final class CharCountWatcher implements TextWatcher {
        /**
         * One span instance is reused on every update; each update attaches it to a fresh
         * SpannableString.
         */
        ForegroundColorSpan colorSpan;
        final int maxLength;
        final TextView textView;

        public CharCountWatcher(int limitLength, TextView tvCount) {
            maxLength = limitLength;
            textView = tvCount;
            colorSpan = new ForegroundColorSpan(Color.BLACK);
        }

        /**
         * Only this callback does work, counting the whole current content. The limit is only
         * displayed, not enforced, so 123 characters with a limit of 15 shows "123/15" with black
         * over "123".
         */
        @Override
        public void afterTextChanged(Editable s) {
            // A null Editable counts as 0, giving for example "0/15".
            int length = (s == null) ? 0 : s.length();
            String countText = String.valueOf(length);
            String text = countText + "/" + maxLength;

            SpannableString span = new SpannableString(text);
            int spanLength = countText.length();
            span.setSpan(colorSpan, 0, spanLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(span);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    public static final class FixedCharCountWatcher implements TextWatcher {
        ForegroundColorSpan colorSpan;
        /**
         * The displayed limit is this field, 50, so 7 characters shows "7/50" with black over "7".
         */
        final int maxLength = 50;
        final TextView textView;

        public FixedCharCountWatcher(int limitLength, TextView tvCount) {
            textView = tvCount;
            colorSpan = new ForegroundColorSpan(Color.BLACK);
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = (s == null) ? 0 : s.length();
            String countText = String.valueOf(length);
            String text = countText + "/" + maxLength;

            SpannableString span = new SpannableString(text);
            int spanLength = countText.length();
            span.setSpan(colorSpan, 0, spanLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(span);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
