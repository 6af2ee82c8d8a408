/*
 * Shows the text passed in the "content" extra in one TextView under a fixed title. The text is
 * kept across recreation through the saved state.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;

public class QRShowTextActivity extends BaseActivity {
	private TextView contentView;
	/** 内容 */
	private String strContent;
	
	/** 打开页面 */
	public static void start(Context context, String content) {
		Intent intent = new Intent();
		intent.setClass(context, QRShowTextActivity.class);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_show_text_activity);
		
		if (savedInstanceState == null) {
			// The extra is read on first launch, and after recreation the saved copy is used
			// instead. This means start must be the entry point that supplies "content".
			strContent = getIntent().getStringExtra("content");
		} else {
			strContent = savedInstanceState.getString("content");
		}
		
		((TextView) findViewById(R.id.title_bar_title)).setText(R.string.addfriend_txt_QRcode_title);
		initTitleBar();
		contentView = (TextView) findViewById(R.id.tv_content);
		contentView.setText(this.strContent);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same key that onCreate reads back from savedInstanceState.
		outState.putString("content", strContent);
	}
	
}
