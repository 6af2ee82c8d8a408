/*
 * Shows a one-button alert with the avatar maker's fitting tip; the null listener means the button
 * only dismisses it, and building the dialog in onCreateDialog lets the fragment recreate it.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.syvitia.android.linkmessenger.R;

/**
 * First-visit tip of the avatar maker: how to fit a face into the frame.
 */
public class FacePromptDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.diy_prompt_title)
                .setMessage(R.string.diy_prompt_text)
                .setPositiveButton(R.string.btn_ok, null)
                .create();
    }
}
