/*
 * Shows a 320 dp tall dialog where the user types or pastes a link, and reports the outcome
 * through UrlInputListener. show fills the field from its argument, or else from a clipboard URL
 * not offered before, then raises the keyboard. OK trims the text and passes it on only if
 * StringUtils.isValidUrl accepts it; otherwise it reveals the error view and the dialog stays
 * open. Cancel and the back key both call onClose, and close hides the keyboard, dismisses the
 * dialog and empties the field.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.DeviceUtils;
import com.syvitia.logging.KeyboardUtil;
import com.syvitia.logging.Logger;
import com.syvitia.logging.ScreenUtil;
import com.syvitia.logging.StringUtils;

public final class EnterUrlDialog {
	private Dialog dialog;
    EditText urlEdit;
    View errorView;

    private TextView titleText;
    private TextView okButton;
    private TextView cancelButton;
    private TextView neutralButton;
    private Activity activity;
    /**
     * Set directly by the caller; each callback below checks it for null, so the dialog works
     * without a listener.
     */
    public UrlInputListener urlListener;
    @SuppressLint("InflateParams")
    public EnterUrlDialog(final Activity acty) {
        activity = acty;
        dialog = new Dialog(acty, R.style.Dialog);

        dialog.setContentView(R.layout.dialog_moment_url);
        // -1 is MATCH_PARENT; the height given here is replaced three lines down by the fixed 320
        // dp height, while the width stays full.
        dialog.getWindow().setLayout(-1, -1);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        int height = ScreenUtil.dpToPx(320.0F);
        dialog.getWindow().setLayout(-1, height);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCoder, KeyEvent event) {
                // Acts on the first back event only; a held key repeats with a count above 0 and
                // is ignored.
                if (keyCoder == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (urlListener != null) {
                    	urlListener.onClose();
                    }
                }
                // Returning false leaves the back key to the dialog's default handling, so it
                // still cancels itself after onClose; close() is not called on this path.
                return false;
            }
        });
        titleText = (TextView) dialog.findViewById(R.id.dialog_title);
        urlEdit = (EditText) dialog.findViewById(R.id.dialogurl_content_edit);
        cancelButton = (TextView) dialog.findViewById(R.id.dialog_btn_cancel);
        neutralButton = (TextView) dialog.findViewById(R.id.dialog_btn_neutral);
        okButton = (TextView) dialog.findViewById(R.id.dialog_btn_ok);
        errorView = dialog.findViewById(R.id.dialogurl_error_view);
        titleText.setText(R.string.moments_link_input_txt);
        neutralButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        urlEdit.addTextChangedListener(new TextWatcher() {
        	
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        	}
        	
        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,
        			int after) {
        		// Any edit, including clearInput, hides the error again, so it shows only until
        		// the user changes the text.
        		errorView.setVisibility(View.GONE);
        	}
        	
        	@Override
        	public void afterTextChanged(Editable s) {
        	}
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	StatisticsAgent.getInstance().onEvent("02024000");
            	close();

            	if (urlListener != null) {
            		urlListener.onClose();
            	}
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input made of spaces counts as empty and OK does nothing, without
				// even showing the error.
				String url = urlEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(url)) {
					StatisticsAgent.getInstance().onEvent("02023000");
					if (StringUtils.isValidUrl(url)) {
						if (urlListener != null) {
							// The URL is handed over before close() empties the field; the string
							// was already read, so clearing it afterwards does not affect what the
							// listener receives.
							urlListener.onUrlSubmitted(url);
						}
						close();
					} else {
						errorView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
    }
    
    @SuppressLint("NewApi")
	public void show(String url) {
        if (null != dialog) {
        	// Read before the field is filled, so a clipboard URL matches only when an earlier
        	// show already offered it.
        	String lastUrl = CoreManager2.getInstance().getSnsModule().lastClipboardUrl;
			dialog.show();
			if (!TextUtils.isEmpty(url)) {
				urlEdit.setText(url);
			} else if (DeviceUtils.isClipboardAvailable()) {
				// Prefill with a URL from the clipboard unless it was offered before
				try {
					ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					String clipText = clipboard.getText().toString();
					if (!TextUtils.isEmpty(clipText) && StringUtils.isUrl(clipText) && !clipText.equals(lastUrl)) {
						// Stored on the shared SNS module, so the same clipboard text is offered
						// once across dialog instances, not once per dialog.
						CoreManager2.getInstance().getSnsModule().lastClipboardUrl = clipText;
						urlEdit.setText(clipText);
					}
				} catch (Exception e) {
					Logger.error("EnterUrlDialog", e.getMessage());
				} catch (NoClassDefFoundError e) {
					Logger.error("EnterUrlDialog", e.getMessage());
				}
			}
			if (!TextUtils.isEmpty(urlEdit.getText().toString())) {
				// Selecting all existing text lets the user's first keystroke replace a prefilled
				// URL.
				Selection.selectAll(urlEdit.getText());
			} else {
				// With nothing to prefill, the field starts with the scheme and the cursor after
				// it, ready for the host.
				urlEdit.setText("http://");
				urlEdit.setSelection(urlEdit.getText().length());
			}
			urlEdit.requestFocus();
			KeyboardUtil.showKeyboard(urlEdit);
		}
    }
    
    public void close() {
        if (null != dialog) {
        	KeyboardUtil.hideKeyboard(urlEdit);
            dialog.dismiss();
            clearInput();
        }
    }

    public void clearInput() {
    	// Also fires the text watcher, which hides the error view.
    	urlEdit.setText("");
    }

    /**
     * onUrlSubmitted receives only trimmed text that passed isValidUrl; onClose comes from Cancel
     * or the back key.
     */
    public interface UrlInputListener {
        void onUrlSubmitted(String url);
        void onClose();
    }
}
