/*
 * Only holds a Builder with no code of its own, so dialogs built through it behave exactly as
 * DialogBuilder's.
 */
package com.syvitia.widget.dialog;

import android.content.Context;

import com.syvitia.widget.dialog.normal.DialogBuilder;

public final class CustomAlertDialog {
    /** Builds a dialog on a layout of the caller, see DialogBuilder. */
    public static class Builder extends DialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
