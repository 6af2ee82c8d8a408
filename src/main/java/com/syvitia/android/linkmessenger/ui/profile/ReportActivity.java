/*
 * Lets the user pick one report reason from a list and returns it to the caller. The result stays
 * RESULT_CANCELED until the title-bar confirm button is pressed. That button is enabled only after
 * a row is tapped, and pressing it stores the mapped reason under the extra "report" with
 * RESULT_OK, then finishes.
 */
package com.syvitia.android.linkmessenger.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.OptionSelectAdapter;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.im.core.module.contact.FriendManager;

/**
 * 举报
 */
public class ReportActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mReasonList;

    private OptionSelectAdapter mReasonAdapter;

    public static void startReport(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ReportActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Set first, so leaving by back or any other way reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        setTitle(R.string.friend_profile_menu_txt_report);
        setTitleRightText(R.string.btn_ok);

        mReasonList = (ListView) findViewById(R.id.listview);

        setupBackButton();

        // Stays disabled until onItemClick, so selectedIndex has been set by a tap before the
        // confirm handler reads it.
        setTitleRightEnabled(false);

        setTitleRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 举报
                int selectedIndex = mReasonAdapter.selectedIndex;
                // The tapped row index is mapped through FriendManager.validateContactType before
                // it is returned.
                int reason = FriendManager.validateContactType(selectedIndex);
                setResult(Activity.RESULT_OK, new Intent().putExtra("report", reason));
                finish();
            }
        });

        // The adapter's rows come from a string array resource.
        String[] reasonArray = getResources().getStringArray(R.array.reoprt_reason);
        mReasonAdapter = new OptionSelectAdapter(this);
        mReasonAdapter.items = reasonArray;
        mReasonList.setAdapter(mReasonAdapter);

        mReasonList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tapped row and redraws the list so the adapter can show it as selected.
        // Tapping another row replaces the choice.
        mReasonAdapter.selectedIndex = position;
        mReasonAdapter.notifyDataSetChanged();
        setTitleRightEnabled(true);
    }
}
