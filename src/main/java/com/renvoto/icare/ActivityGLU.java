/*
 * Blood-glucose menu with two image buttons, one opening the entry screen and one the history
 * screen. Each starts its target and finishes this activity. The back button goes to the home page
 * the same way.
 */
package com.renvoto.icare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

/**
 * 血糖录入：主界面
 * 
 */
public class ActivityGLU extends BaseActivity implements View.OnClickListener  {

	ImageButton btnInput;
	ImageButton btnHistory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.glu_layout);
		setCaption("血糖录入");
		setChecked(10);// 设置底部菜单的显色情况
		setLefttBtn(View.VISIBLE, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityGLU.this, ActivityHomePage.class); 
				startActivity(intent);
				ActivityGLU.this.finish();
			}
		});
		
		btnInput = (ImageButton)findViewById(R.id.btnGLUInput);
		btnHistory = (ImageButton)findViewById(R.id.btnHistory);
		btnInput.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btnGLUInput:
			Intent intent1 = new Intent(this, ActivityInput.class); 
			startActivity(intent1);
			// Because this screen finishes, the target must start it again to come back, as
			// ActivityHistory's back button does.
			this.finish();
			break;

		case R.id.btnHistory:
			Intent intent2 = new Intent(this, ActivityHistory.class); 
			startActivity(intent2);
			this.finish();
			break;
		}
	}
}
