/*
 * A subclass with no code of its own; all fields, create() and the layout ids come from
 * DialogBuilder.
 */
package com.syvitia.widget.dialog.custom;

import android.content.Context;

import com.syvitia.widget.dialog.normal.DialogBuilder;

/**
 * Builds a dialog on a layout of the caller, see DialogBuilder.
 */
public class CustomDialogBuilder extends DialogBuilder {
    public CustomDialogBuilder(Context context) {
        super(context);
    }
}
