/*
 * Wraps a no-title Dialog built from a fixed layout. showForward fills the dialog and opens it.
 * The send button closes it and passes the stored user, content and trimmed comment to the
 * listener. The user and content live in fields between those two calls, so each showForward
 * replaces what a later send will deliver.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

/**
 * Asks before a shared page is sent to a chat: shows the page's title and text, takes an optional
 * comment and hands both to the listener on "send".
 */
public class ForwardDialog {

    /** Told what to send and to whom. */
    public interface ForwardDialogListener {
        void onForward(String userName, String shareContent, String comment);
    }

    public final Dialog dialog;
    public ForwardDialogListener listener;
    private final TextView titleView;
    private final TextView contentView;
    private final EditText commentEdit;
    private String userName;
    private String shareContent;

    public ForwardDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forward);
        titleView = (TextView) dialog.findViewById(R.id.forward_title);
        contentView = (TextView) dialog.findViewById(R.id.forward_content);
        commentEdit = (EditText) dialog.findViewById(R.id.forward_comment);
        dialog.findViewById(R.id.forward_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        dialog.findViewById(R.id.forward_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a comment of only spaces reaches the listener as an empty string.
                String comment = commentEdit.getText().toString().trim();
                // The dialog closes first; with no listener set, send does nothing more than close
                // it.
                close();
                if (listener != null) {
                    listener.onForward(userName, shareContent, comment);
                }
            }
        });
    }

    /**
     * Shows the page shared with the given address, text and title for sending to the user.
     */
    public void showForward(String userName, String shareContent, String text, String title) {
        this.userName = userName;
        this.shareContent = shareContent;
        titleView.setText(title);
        contentView.setText(text);
        // The comment box is emptied on every show, so text typed for an earlier page is not sent
        // with this one.
        commentEdit.setText("");
        dialog.show();
    }

    /**
     * Dismisses only while showing, so a second call after cancel or send does nothing.
     */
    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
