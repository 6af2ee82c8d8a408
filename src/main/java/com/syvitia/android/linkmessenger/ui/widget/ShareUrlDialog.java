/*
 * Builds a share-link dialog once and reuses it. show fills in the target, link, preview image and
 * text; the OK button passes these plus the trimmed comment to ShareConfirmListener; close hides
 * the dialog. When no preview image URL is given, show starts a FetchFirstImageTask that fetches
 * the page and may replace the placeholder later, but only while the dialog is still showing.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.InputMethodUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class ShareUrlDialog {

    private Context mContext;
    /**
     * Public and read by FetchFirstImageTask, which checks isShowing before touching logoView.
     */
    public   AlertDialog dialog;

    private TextView titleView, contentView, cancelButton, neutralButton, okButton;
    ImageView logoView;
    EditText contentEdit;

    /**
     * Set by show and passed back unchanged through onConfirm, together with htmlUrl.
     */
    String targetId;
    String htmlUrl;
    public ShareConfirmListener callback;

    @SuppressLint("InflateParams")
    public ShareUrlDialog(Context context) {
        mContext = context;
        // This inflated view becomes the window content below, and its children are the ones wired
        // up here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_url_share, null);
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setView(LayoutInflater.from(mContext).inflate(R.layout.dialog_url_share, null));
        // AlertDialog installs its own content when first shown, so the window content is replaced
        // only after show; the constructor ends with close(), leaving a built but hidden dialog.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);

        titleView = (TextView)view.findViewById(R.id.dialog_title);
        logoView = (ImageView)view.findViewById(R.id.logo_img);
        contentView = (TextView)view.findViewById(R.id.content_txt);
        contentEdit = (EditText)view.findViewById(R.id.content_edit);
        cancelButton = (TextView)view.findViewById(R.id.dialog_btn_cancel);
        neutralButton = (TextView)view.findViewById(R.id.dialog_btn_neutral);
        okButton = (TextView)view.findViewById(R.id.dialog_btn_ok);

        titleView.setText(R.string.message_chat_btn_forward);
        neutralButton.setVisibility(View.GONE);
        view.findViewById(R.id.v_divide_2).setVisibility(View.GONE);

        // Transparent window background, full screen width and a height that wraps the layout.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input gives an empty string, and surrounding whitespace is trimmed before
                // the callback sees it.
                String comment = contentEdit.getText().toString().trim();
                if (callback != null) {
                    callback.onConfirm(targetId, htmlUrl, comment);
                }
                close();
            }
        });
        close();
    }

    public final void show(String userId, String htmlUrl, String imgUrl, String content) {
        if (dialog != null) {
            targetId = userId;
            this.htmlUrl = htmlUrl;
            dialog.show();
            // With an image URL the preview loads directly; otherwise a placeholder is shown and a
            // FetchFirstImageTask looks for the page's first image, using the application context.
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, logoView, ImageOptions.getInstance().getSmallPicOptions());
            } else {
                logoView.setImageResource(R.drawable.ic_dynamic_default_small_pic);
                Context appContext = AppUtils.getAppContext(mContext);
                ThreadManager.getInstance().addAsyncTask(new FetchFirstImageTask(this, htmlUrl, appContext));
            }
            contentView.setText(content);
        }
    }

    public final void close() {
        // Has no effect when the dialog is already hidden, so repeated calls are fine; clearing
        // the edit text here means each show starts with an empty comment.
        if (dialog != null && dialog.isShowing()) {
            InputMethodUtil.hideKeyboard(contentEdit);
            dialog.dismiss();
            contentEdit.setText("");
        }
    }

    public interface ShareConfirmListener {
        void onConfirm(String targetId, String htmlUrl, String comment);
    }

}
