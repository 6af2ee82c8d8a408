/*
 * Shows a bottom sheet of choices as its own activity and returns the picked action in the
 * "action_flag" extra. A static layoutRes, set by the show method just before launch, chooses
 * between the chat background layout and the photo operation layout. onCreate wires the buttons
 * for that layout. Any click sets a result only for a known action and then finishes, and any
 * touch that reaches the activity closes it.
 */
package com.syvitia.android.linkmessenger.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

@SuppressWarnings("deprecation")
public class PopupMenuBottom extends Activity implements View.OnClickListener {

    /**
     * Shared across launches, so the last show call decides the layout; 0 means none was chosen.
     */
    private static int layoutRes = 0;

    public static void showChatBgMenu(Activity context, int index, int flag) {
        Intent intent = new Intent(context, PopupMenuBottom.class);
        layoutRes = R.layout.chat_bg_type_select;
        // The result comes back under request code 19 with a boolean action_flag.
        context.startActivityForResult(intent, 19);
    }

    public static void showPhotoMenu(Fragment fragment, int index, int flag) {
        if (fragment != null) {
            Intent intent = new Intent(fragment.getActivity(), PopupMenuBottom.class);
            layoutRes = R.layout.dialog_chat_photo_operate;
            // Started through the fragment so the result, under request code 1, goes to that
            // fragment; a null fragment does nothing.
            fragment.startActivityForResult(intent, 1);
        }
    }

    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a layout chosen the sheet closes at once and the caller sees RESULT_CANCELED.
        if (layoutRes == 0) {
            finish();
            return;
        }
        setContentView(layoutRes);
        if (savedInstanceState == null) {
            // Read only on a fresh start; neither show method puts "action_index", so it stays 0.
            index = getIntent().getIntExtra("action_index", 0);
        }

        if (layoutRes == R.layout.dialog_chat_photo_operate) {
            findViewById(R.id.tv_send_photo).setOnClickListener(this);
            findViewById(R.id.tv_show_photo_collect).setOnClickListener(this);
            findViewById(R.id.tv_save_photo).setOnClickListener(this);
        } else if(layoutRes == R.layout.chat_bg_type_select ) {
            findViewById(R.id.chat_bg_current).setOnClickListener(this);
            findViewById(R.id.chat_bg_all).setOnClickListener(this);
        }
        ((TextView)findViewById(R.id.tv_cancel)).setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches no child view consumes close the sheet without a result, so the caller sees
        // RESULT_CANCELED.
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The photo menu returns an int: 27 for send, 33 for collect, 28 for save and 1 for
        // delete. The background menu returns a boolean: false for the current chat and true for
        // all chats.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_delete:
                intent.putExtra("action_flag", 1);
                setResult(RESULT_OK, intent);
                break;
            case R.id.tv_send_photo:
                intent.putExtra("action_flag", 27);
                setResult(RESULT_OK, intent);
                break;
            case R.id.tv_show_photo_collect:
                intent.putExtra("action_flag", 33);
                setResult(RESULT_OK, intent);
                break;
            case R.id.tv_save_photo:
                intent.putExtra("action_flag", 28);
                setResult(RESULT_OK, intent);
                break;
            case R.id.chat_bg_current:
                intent.putExtra("action_flag", false);
                setResult(RESULT_OK, intent);
                break;
            case R.id.chat_bg_all:
                intent.putExtra("action_flag", true);
                setResult(RESULT_OK, intent);
                break;
            // Cancel sets no result, so the caller sees RESULT_CANCELED.
            case R.id.tv_cancel:
                break;
            default:
                break;
        }
        finish();
    }
}
