/*
 * Builds a full-screen invite dialog from CustomDialogBuilder and layout_moment_invite. The close
 * icon only dismisses it, while the invite button opens InviteFriendCommentActivity through
 * startForFriend, records a statistics event and then dismisses. Callers show it through the
 * public mDialog field.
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
import com.syvitia.widget.dialog.builder.CustomDialogBuilder;

public final class InviteFriendDialog {

    /**
     * Kept for the invite button, which needs a context to launch the activity after the
     * constructor returns.
     */
    Context mContext;
    public Dialog mDialog;
    private ImageView closeImage;
    private Button inviteButton;

    public InviteFriendDialog(Context paramContext) {
        mContext = paramContext;
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(paramContext);
        dialogBuilder.setContentView(R.layout.layout_moment_invite);
        View view = dialogBuilder.contentView;
        mDialog = dialogBuilder.create();
        // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
        mDialog.getWindow().setLayout(-1, -1);

        closeImage = (ImageView) view.findViewById(R.id.close_img);
        inviteButton = (Button) view.findViewById(R.id.invite_btn);
        // Swallow clicks on the content so they do not fall through
        view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
			}
		});
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        
        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	// The activity is started before the dialog is dismissed, with null as the second
            	// argument.
            	InviteFriendCommentActivity.startForFriend(mContext, null);
            	StatisticsAgent.getInstance().onEvent("02045000");
                dismiss();
            }
        });
    }
    public void dismiss(){
        // A null check before dismissing, so calling dismiss more than once is harmless.
        if(null != mDialog)
            mDialog.dismiss();
    }

}
