/*
 * Builds a full-screen invite dialog through CustomDialogBuilder and wires its close image and
 * invite button. The invite button opens InviteFriendCommentActivity, logs a statistics event, and
 * dismisses. The class only builds and dismisses the dialog; showing it goes through the public
 * mDialog field.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.moment.InviteFriendCommentActivity;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.widget.dialog.custom.CustomDialogBuilder;

/**
 * 邀请弹出框
 */
public final class MomentInviteDialog {
    private Button        inviteButton;   // 邀请按钮
    private ImageView     closeImage;     // 关闭弹出框图片按钮
    public  Dialog        mDialog;
    Context               mContext;

    public MomentInviteDialog(final Context mContext) {
        this.mContext = mContext;
        // 初始化弹出对话框，获得弹出框组件
        CustomDialogBuilder builder = new CustomDialogBuilder(mContext);
        builder.setContentView(R.layout.layout_moment_invite);
        View contentView = builder.contentView;
        mDialog = builder.create();
        // -1 by -1 is MATCH_PARENT in both directions, so the dialog window covers the whole
        // screen.
        mDialog.getWindow().setLayout(-1, -1);
        closeImage = (ImageView) contentView.findViewById(R.id.close_img);
        inviteButton = (Button) contentView.findViewById(R.id.invite_btn);
        // 点击矩形区外，不让弹出框消失
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

            }
        });
        // 关闭
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        // 跳转发送邀请活动
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A null second argument is passed; the statistics event is logged and the dialog
                // is dismissed after the activity is started.
                InviteFriendCommentActivity.startForFriend(MomentInviteDialog.this.mContext, null);
                StatisticsAgent.getInstance().onEvent("02045000");
                dismiss();
            }
        });
    }

    /** 弹出框消失 */
    public final void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
