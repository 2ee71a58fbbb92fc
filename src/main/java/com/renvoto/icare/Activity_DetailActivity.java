/*
 * Shows one activity's title, date, attendee count and description, taken from the launching
 * Intent's extras, with a slide-in transition. The back button opens ActivityActivity and finishes
 * this screen.
 */
package com.renvoto.icare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Activity_DetailActivity extends BaseActivity{
	Bundle  extras;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		
		setCaption("活动详情");
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		setLefttBtn(View.VISIBLE, "", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(Activity_DetailActivity.this, ActivityActivity.class);
				startActivity(intent);
				finish();
			}
		});
		final TextView detail_title, detail_time, detail_desc;
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_time = (TextView) findViewById(R.id.detail_time);
		detail_desc = (TextView) findViewById(R.id.detail_desc);
		
		extras = getIntent().getExtras();
		if (extras != null) {
			detail_title.setText(extras.getString("Title"));
			// Shows the date followed by current and total attendees as "Current/Total"; a missing
			// key appears as the text "null".
			detail_time.setText("日期：" + extras.getString("Time") + "  人数："
					+ extras.getString("Current") + "/"
					+ extras.getString("Total"));
			detail_desc.setText(extras.getString("Content"));
		}
	}
}
