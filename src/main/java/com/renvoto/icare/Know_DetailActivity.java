/*
 * Shows one knowledge entry's title and content, passed as intent extras. The left button starts
 * KnowledgeActivity again and finishes this screen, so that list reloads from its first page.
 */
package com.renvoto.icare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class Know_DetailActivity extends BaseActivity {
	Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_detail);
		setCaption("1型知识介绍");
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); // 跳转动画

		// 返回到1型知识
		setLefttBtn(View.VISIBLE, "", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(Know_DetailActivity.this, KnowledgeActivity.class);
				startActivity(i);
				Know_DetailActivity.this.finish();
			}
		});

		TextView detail_title = (TextView) findViewById(R.id.detail_title);
		TextView detail_desc = (TextView) findViewById(R.id.detail_desc);

		extras = getIntent().getExtras();
		// An absent key gives null from getString.
		if (extras != null) {
			detail_title.setText(extras.getString("knowledge_title"));
			detail_desc.setText(extras.getString("knowledge_content"));

		}
	}
}
