/*
 * Shows one doctor's name, age, sex, description, department and photo, taken from the launching
 * intent's extras, with a slide-in transition. The left button starts AdvisoryActivity and
 * finishes this screen. With no extras at all, the views keep their layout contents.
 */
package com.renvoto.icare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.icare.ui.ImageLoader;

public class DialogActivity extends BaseActivity {
	Bundle extras;
	ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		setCaption("专家咨询详细");
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); // 跳转动画

		// 跳转到专家咨询
		setLefttBtn(View.VISIBLE, "", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(DialogActivity.this, AdvisoryActivity.class);
				startActivity(i);
				DialogActivity.this.finish();
			}
		});

		ImageView doctor_photourl = (ImageView) findViewById(R.id.doctor_url);
		TextView doctor_name = (TextView) findViewById(R.id.doctor_name);
		TextView doctor_age = (TextView) findViewById(R.id.doctor_age);
		TextView doctor_sex = (TextView) findViewById(R.id.doctor_sex);
		TextView doctor_desc = (TextView) findViewById(R.id.doctor_desc);
		TextView doctor_de = (TextView) findViewById(R.id.doctor_de);

		extras = getIntent().getExtras();
		// When extras are present, Name, Age, Sex, Desc, Department and Photo must all be set, since
		// a missing one throws on toString. The photo URL is the serverurl string resource followed
		// by Photo.
		if (extras != null) {
			// Name and Photo are read with get, which accepts any value type. The others use
			// getString, which gives null for a value that is not a String.
			doctor_name.setText(extras.get("Name").toString());
			doctor_age.setText(extras.getString("Age").toString());
			doctor_sex.setText(extras.getString("Sex").toString());
			doctor_desc.setText("个人资料：" + extras.getString("Desc").toString());
			doctor_de.setText(extras.getString("Department").toString());
			imageLoader = new ImageLoader(this);
			imageLoader.DisplayImage(getString(R.string.serverurl) + extras.get("Photo").toString(), doctor_photourl);

		}
	}
}
