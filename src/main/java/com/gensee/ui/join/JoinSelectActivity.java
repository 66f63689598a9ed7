/*
 * Shows the join screen with two entries: the QR icon opens ScanActivity and the input-code text
 * opens NumberJoinActivity. Neither click finishes this activity, so back from either screen
 * returns here.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gensee.eschool.R;
import com.gensee.ui.BaseActivity;

public class JoinSelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_select);

		findViewById(R.id.iv_qr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinSelectActivity.this, ScanActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.tv_input_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(JoinSelectActivity.this, NumberJoinActivity.class);
				startActivity(intent);
			}
		});
	}

}
