/*
 * Builds a full-screen start dialog from CustomDialogBuilder and layout_moment_start. The close
 * icon and the share button both only dismiss it and then record different statistics events.
 * isShown reports whether the dialog is currently on screen.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.widget.dialog.builder.CustomDialogBuilder;

public final class MomentStartDialog {

    /**
     * Public so callers can show the dialog themselves; dismiss and isShown both check it for
     * null.
     */
    public Dialog mDialog;
    private ImageView closeImage;
    private Button shareButton;

    public MomentStartDialog(Context paramContext) {
        CustomDialogBuilder dialogBuilder = new CustomDialogBuilder(paramContext);
        dialogBuilder.setContentView(R.layout.layout_moment_start);
        View view = dialogBuilder.contentView;
        mDialog = dialogBuilder.create();
        // -1 is MATCH_PARENT for both dimensions, so the window covers the whole screen.
        mDialog.getWindow().setLayout(-1, -1);

        closeImage = (ImageView) view.findViewById(R.id.close_img);
        shareButton = (Button) view.findViewById(R.id.sharing_btn);
        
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
            	StatisticsAgent.getInstance().onEvent("02017000");
            }
        });
        
        // The share button does no sharing in this code; it only dismisses the dialog and records
        // its own event.
        shareButton.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View view) {
        		dismiss();
        		StatisticsAgent.getInstance().onEvent("02016000");
        	}
        });
        
    }
    public void dismiss(){
        if(null != mDialog)
            mDialog.dismiss();
    }

    /**
     * false when no dialog exists; otherwise it mirrors Dialog.isShowing.
     */
    public boolean isShown() {
        boolean showing;
        if(mDialog == null) {
            showing = false;
        } else {
        	showing = mDialog.isShowing();
        }
       return showing;
    }
}
