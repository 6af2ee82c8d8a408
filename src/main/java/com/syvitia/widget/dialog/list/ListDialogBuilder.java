/*
 * Hooks into DialogBuilder's create() through onCreate, which runs after the shared views are
 * bound, and wires the layout's list. adapter must be set before create(), because it is handed to
 * the list then. onItemClickListener is read at each click, so it can still change afterwards.
 */
package com.syvitia.widget.dialog.list;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.widget.dialog.normal.DialogBuilder;

/**
 * A dialog with a list: the layout's dialog_list (ListView) shows adapter; picking a row calls
 * onItemClickListener and closes the dialog.
 */
public class ListDialogBuilder extends DialogBuilder {
    public BaseAdapter adapter;
    public AdapterView.OnItemClickListener onItemClickListener;

    public ListDialogBuilder(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(final Dialog dialog) {
        View view = contentView.findViewById(R.id.dialog_list);
        // onCreate runs only on the layout path, so contentView is non-null here. A layout without
        // a ListView of that id gets no list wiring rather than failing.
        if (!(view instanceof ListView)) {
            return;
        }
        ListView list = (ListView) view;
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, v, position, id);
                }
                // The dialog closes after every pick, even when no listener is set.
                dialog.dismiss();
            }
        });
    }
}
