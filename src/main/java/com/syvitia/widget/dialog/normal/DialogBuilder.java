/*
 * Collects the parts of a dialog in public fields and turns them into a Dialog in create(). With a
 * layout, it makes an untitled plain Dialog, fills the layout through setText and bindButton, then
 * calls onCreate for subclasses. Without a layout, it hands the same fields to
 * AlertDialog.Builder. Each create() call builds a new Dialog from the values the fields hold at
 * that moment.
 */
package com.syvitia.widget.dialog.normal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

/**
 * Builds a dialog on a layout of the caller. create() fills the views of that layout with these
 * ids when it has them: dialog_title and dialog_msg (TextView), dialog_content (a ViewGroup that
 * takes mView), dialog_btn_ok and dialog_btn_cancel (TextView buttons). A button shows only when
 * it has a text; a tap calls its listener and then closes the dialog. Without a layout the
 * builder makes a platform AlertDialog from the same fields.
 */
public class DialogBuilder {
    protected final Context context;
    public View contentView;
    public String title;
    public String message;
    /** A view placed in the dialog_content area. */
    public View mView;
    public String positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    /** Inflates the layout that create() will show. */
    public void setContentView(int layoutResId) {
        // Inflating with no parent leaves the root's layout attributes unapplied. Calling this
        // again replaces the earlier view.
        contentView = LayoutInflater.from(context).inflate(layoutResId, null);
    }

    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    public void setMessage(int resId) {
        message = context.getString(resId);
    }

    public void setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        setPositiveButton(context.getString(textResId), listener);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    /** A text of 0 leaves the dialog without this button. */
    public void setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
        // Only this setter maps 0 to no button; setPositiveButton(int) always looks the id up.
        negativeText = textResId == 0 ? null : context.getString(textResId);
        negativeListener = listener;
    }

    public Dialog create() {
        // The AlertDialog path never calls onCreate, so subclass wiring such as
        // ListDialogBuilder's list runs only when a layout is set.
        if (contentView == null) {
            return createAlertDialog();
        }
        final Dialog dialog = new Dialog(context);
        // The window title is dropped because the title goes into dialog_title instead; the
        // platform requires window features before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent, so a second create() on the same builder would fail
        // while the view is still attached to the first dialog.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        setText(R.id.dialog_title, title);
        setText(R.id.dialog_msg, message);
        View content = contentView.findViewById(R.id.dialog_content);
        // mView goes in only when the layout has a ViewGroup with that id, otherwise it is left
        // out. It is detached first for the same reason as contentView.
        if (mView != null && content instanceof ViewGroup) {
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            ((ViewGroup) content).addView(mView);
        }
        bindButton(dialog, R.id.dialog_btn_ok, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(dialog, R.id.dialog_btn_cancel, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        // onCreate runs last, so a subclass finds the views already filled and may overwrite them.
        onCreate(dialog);
        return dialog;
    }

    /** Lets a subclass bind its own views of the content view. */
    protected void onCreate(Dialog dialog) {
    }

    private void setText(int id, String text) {
        View view = contentView.findViewById(id);
        // Views that are absent or not TextViews are skipped.
        if (view instanceof TextView) {
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            ((TextView) view).setText(text);
        }
    }

    private void bindButton(final Dialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
        View button = contentView.findViewById(id);
        if (button == null) {
            return;
        }
        // Only null hides the button. An empty string still shows it, unlike setText's isEmpty
        // check.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        if (button instanceof TextView) {
            ((TextView) button).setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, the values an AlertDialog
                    // reports, so one listener serves both paths.
                    listener.onClick(dialog, which);
                }
                // Dismiss follows the listener, so the listener still sees the dialog open.
                dialog.dismiss();
            }
        });
    }

    private Dialog createAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (mView != null) {
            builder.setView(mView);
        }
        // Null text means no button, as in bindButton on the layout path.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
