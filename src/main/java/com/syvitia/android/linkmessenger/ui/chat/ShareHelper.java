/*
 * Holds content shared into the app and drives its preview dialog. The constructor fixes the share
 * type from the intent, and handleIntent then fills the text and its first link, or the list of
 * picture URIs. The caller sets dialog and listener, then calls loadContent and showDialog. The
 * nested click listeners are attached to the dialog's buttons. The send listeners call the
 * listener with the type and the typed comment, and all four close the dialog.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvitia.android.linkmessenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content shared into the app by another app: a link (type 1, plain text) or pictures (type 2).
 * The preview dialog shows it with a comment box; sending hands the content and the comment to
 * the ShareListener.
 */
public class ShareHelper {
    private static final Pattern URL_PATTERN = Pattern.compile("https?://\\S+");

    public final Activity activity;
    public Dialog dialog;
    public ShareListener listener;
    /**
     * Set once in the constructor; handleIntent fills fields but never changes the type.
     */
    public int shareType;
    public String msgContent;
    /**
     * Holds the first link found in the shared text, or "" when there is none or the share is
     * pictures.
     */
    public String imageUrl;
    public final ArrayList<String> imageUrls = new ArrayList<>();

    public interface ShareListener {
        void onShareConfirmed(DialogInterface dialog, int type, String comment, List<String> uiImageUrls);
    }

    public ShareHelper(Activity activity, Intent intent) {
        this.activity = activity;
        // Any intent that is not a plain-text ACTION_SEND counts as pictures, and so does a null
        // intent.
        this.shareType = isLinkShare(intent) ? 1 : 2;
    }

    /**
     * A single plain-text share.
     */
    public static boolean isLinkShare(Intent intent) {
        return intent != null && Intent.ACTION_SEND.equals(intent.getAction())
                && "text/plain".equals(intent.getType());
    }

    /**
     * Reads the shared text and its first link, or the shared pictures.
     */
    public void handleIntent(Intent intent) {
        // Resets every field first, so a second intent never keeps content from the first one.
        imageUrls.clear();
        msgContent = null;
        imageUrl = "";
        if (intent == null) {
            return;
        }
        if (isLinkShare(intent)) {
            msgContent = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (msgContent != null) {
                Matcher matcher = URL_PATTERN.matcher(msgContent);
                // Only the first link is kept; later links stay inside msgContent.
                if (matcher.find()) {
                    imageUrl = matcher.group();
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            // For a multi-item share, each URI is stored as its string form, in intent order.
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri uri : uris) {
                    imageUrls.add(uri.toString());
                }
            }
        } else {
            // Any other action, including a single ACTION_SEND of a non-text type, is read as one
            // stream URI.
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                imageUrls.add(uri.toString());
            }
        }
    }

    /**
     * Fills the preview of the dialog.
     */
    public void loadContent() {
        // Does nothing until the caller has set dialog.
        if (dialog == null) {
            return;
        }
        if (shareType == 1) {
            TextView contentText = (TextView) dialog.findViewById(R.id.tv_share_content);
            if (contentText != null) {
                contentText.setText(msgContent);
            }
        } else {
            ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_share_image);
            // Only the first picture is previewed, even when several were shared.
            if (imageView != null && imageUrls.size() > 0) {
                ImageLoader.getInstance().displayImage(imageUrls.get(0), imageView);
            }
        }
    }

    public void showDialog() {
        // Not shown once the activity is finishing, since a dialog on a closing window cannot be
        // shown.
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The comment typed in the dialog, never null.
     */
    final String getComment() {
        EditText commentEdit = dialog == null ? null : (EditText) dialog.findViewById(R.id.et_share_comment);
        // A missing dialog, a missing field and an empty field all give "".
        if (commentEdit == null || TextUtils.isEmpty(commentEdit.getText())) {
            return "";
        }
        return commentEdit.getText().toString();
    }

    /**
     * The send button of the picture share dialog: hands the shared content and the comment to the
     * listener and closes the dialog.
     */
    static final class ImageShareSendListener implements DialogInterface.OnClickListener {
        final ShareHelper helper;

        ImageShareSendListener(ShareHelper helper) {
            this.helper = helper;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (helper.listener != null) {
                // Hands over the helper's own imageUrls list object along with the type and
                // comment.
                helper.listener.onShareConfirmed(dialog, helper.shareType, helper.getComment(), helper.imageUrls);
            }
            // The dialog closes even when no listener is set.
            dialog.dismiss();
        }
    }

    /**
     * The cancel button of the picture share dialog: closes it and leaves the choice of the chat
     * open.
     */
    static final class ImageShareCancelListener implements DialogInterface.OnClickListener {
        final ShareHelper helper;

        ImageShareCancelListener(ShareHelper helper) {
            this.helper = helper;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Cancelling calls no listener, so nothing is sent.
            dialog.dismiss();
        }
    }

    /**
     * The send button of the link share dialog: hands the shared content and the comment to the
     * listener and closes the dialog.
     */
    static final class LinkShareSendListener implements DialogInterface.OnClickListener {
        final ShareHelper helper;

        LinkShareSendListener(ShareHelper helper) {
            this.helper = helper;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            if (helper.listener != null) {
                // A link share passes null for the picture list; the listener gets only the type
                // and comment from here.
                helper.listener.onShareConfirmed(dialog, helper.shareType, helper.getComment(), null);
            }
            dialog.dismiss();
        }
    }

    /**
     * The cancel button of the link share dialog: closes it and leaves the choice of the chat
     * open.
     */
    static final class LinkShareCancelListener implements DialogInterface.OnClickListener {
        final ShareHelper helper;

        LinkShareCancelListener(ShareHelper helper) {
            this.helper = helper;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Like the picture cancel, it only closes the dialog.
            dialog.dismiss();
        }
    }
}
