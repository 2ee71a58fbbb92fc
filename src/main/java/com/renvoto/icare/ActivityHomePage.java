/*
 * Home screen that sets its layout, caption and bottom-bar highlight, then sends each of its four
 * buttons to one module screen through onClick.
 */
package com.renvoto.icare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 首页：四个按钮进入底部菜单的四个模块
 */
public class ActivityHomePage extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_layout);
		setCaption("首 页");
		setChecked(30);// 设置底部菜单的显色情况

		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Same order as the bottom bar. Like the bar, each choice finishes this screen.
		Intent it = null;
		switch (view.getId()) {
		case R.id.button1:// 血糖录入
			it = new Intent(this, ActivityGLU.class);
			break;
		case R.id.button2:// 专家咨询
			it = new Intent(this, AdvisoryActivity.class);
			break;
		case R.id.button3:// 活动管理
			it = new Intent(this, ActivityActivity.class);
			break;
		case R.id.button4:// 1型知识
			it = new Intent(this, KnowledgeActivity.class);
			break;
		}
		// it stays null for any view id not listed in the switch, so such a click starts nothing
		// and leaves this screen open.
		if (it != null) {
			startActivity(it);
			finish();
		}
	}
}
