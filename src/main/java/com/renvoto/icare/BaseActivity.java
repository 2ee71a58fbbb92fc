/*
 * Base screen for the app's pages. It installs a custom action bar whose title and buttons
 * subclasses set, and wires the bottom radio bar so that picking a tab starts that tab's activity
 * and finishes this one. It also shows confirm dialogs. Each instance registers a receiver for the
 * "ExitApp" broadcast in onResume, and close() sends that broadcast so every listening page
 * finishes. Subclasses call super.onCreate first, so the action bar exists before setCaption or
 * setLefttBtn. They call setContentView before setChecked, which looks up the bottom bar in the
 * content layout.
 */
package com.renvoto.icare;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

@SuppressLint("InflateParams")
public class BaseActivity extends Activity {

	/**
	 * Last checkedId passed to setChecked by any page. Because it is static, it outlives the
	 * finished page, which lets setDirection compare the old tab with the new one.
	 */
	private static int tempId;
	private View view;
	// 用于获取自定义ActionBar中的各个子view
	private View actionBarView;
	private RadioGroup radioGroup;

	public PopupWindow pop;

	/** Whether broadcastReceiver is registered; onDestroy lets it go if it still is. */
	private boolean receiverRegistered;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 接受到广播退出该页面
			finish();

			// 解除广播
			unregisterReceiver(this);
			// Cleared right after unregistering, so onDestroy does not unregister the same
			// receiver a second time.
			receiverRegistered = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 自定义ActionBar
		setActionBarLayout(R.layout.myactionbar);

		// 点击设置按钮打开下拉菜单
		View.OnClickListener rightBtnClick = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getApplicationContext(),ActivityMenu.class);
				startActivityForResult(it, 1);
			}
		};
		// The right button gets an empty label. It opens ActivityMenu for a result with request
		// code 1.
		setRightBtn(View.VISIBLE, "", rightBtnClick);

	}

	// 方法调用：退出
	public void close() {
		Intent intent = new Intent();

		// 发送广播通知其他页面关闭
		intent.setAction("ExitApp");
		// Every page whose receiver is registered finishes on this broadcast, and this page then
		// finishes itself as well.
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 监听器，接受广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// Registration runs on each resume, and receiverRegistered records it for onDestroy.
		registerReceiver(broadcastReceiver, filter);
		receiverRegistered = true;
	}

	@Override
	protected void onDestroy() {
		// Once onReceive has unregistered the receiver, unregistering it again would throw
		// IllegalArgumentException, so the flag is checked first.
		if (receiverRegistered)
			unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hidePop();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's own key handling is not run and the
		// key is reported as not handled.
		return false;
	}

	private void hidePop() {
	}

	public void initMenu(int flag) {

	}

	/**
	 * @param message
	 * @Description: 设置提示框
	 */
	protected void dialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * @param message
	 * @param flag
	 * @Description: * 带flag的提示框
	 */
	protected void dialog(String message, final int flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Flag 0 exits every listening page through close(). Flag 1 clears the account and
				// the login state, opens the login screen and finishes this page. Other values
				// take no action on confirm.
				switch (flag) {

				case 0:
					dialog.dismiss();
					// 调用close方法
					close();
					break;

				case 1:
					dialog.dismiss();
					// 把member_account置空
					MyApp.getInstance().setMember_account(null);
					MyApp.getInstance().setLogined(false);
					// 跳转到登录界面
					Intent it = new Intent(BaseActivity.this,
							ActivityLogin.class);
					startActivity(it);
					BaseActivity.this.finish();
					break;

				default:
					break;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@SuppressLint("NewApi")
	// 自定义ActionBar
	private void setActionBarLayout(int layoutId) {
		ActionBar actionBar = getActionBar();
		// actionBarView is set only when the activity has an action bar. setCaption and
		// setLefttBtn read it without a null check, so they depend on it being set here.
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			actionBarView = inflator.inflate(layoutId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(actionBarView, layout);
		}
	}

	// 设置标题
	protected void setCaption(String title) {
		TextView txtTitle = (TextView) actionBarView.findViewById(R.id.title);
		txtTitle.setText(title);
	}

	// 设置右按钮可见性、文字内容以及点击事件
	protected void setRightBtn(int isVisibility, String btnTitle,
			View.OnClickListener listener) {
		TextView btnRight = (TextView) actionBarView
				.findViewById(R.id.rightButton);
		// A layout without rightButton is tolerated here, unlike in setLefttBtn.
		if (btnRight != null) {
			btnRight.setVisibility(isVisibility);
			btnRight.setText(btnTitle);
			btnRight.setOnClickListener(listener);
		}
	}

	// 设置左按钮
	protected void setLefttBtn(int isVisibility, String btnTitle,
			View.OnClickListener listener) {
		ImageView btnLeft = (ImageView) actionBarView
				.findViewById(R.id.leftButton);
		btnLeft.setVisibility(isVisibility);
		btnLeft.setOnClickListener(listener);
	}

	/**
	 * @param checkedId
	 * @Description: 点击底部菜单跳转不同页面
	 * 
	 */
	protected void setChecked(int checkedId) {
		// 获取底部Radiogroup以及其包含的按钮
		RadioGroup subLayout1 = (RadioGroup) this
				.findViewById(R.id.bottomNavigationBarInclude);
		RadioButton xtlr = (RadioButton) subLayout1.findViewById(R.id.xtlr);
		RadioButton zjzx = (RadioButton) subLayout1.findViewById(R.id.zjzx);
		RadioButton hdgl = (RadioButton) subLayout1.findViewById(R.id.hdgl);
		RadioButton ixzs = (RadioButton) subLayout1.findViewById(R.id.ixzs);
		RadioButton home = (RadioButton) subLayout1.findViewById(R.id.homepage);

		// 底部菜单默认样式
		xtlr.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xtsr, 0, 0);
		zjzx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zjzx, 0, 0);
		home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home2, 0, 0);
		hdgl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hdgl, 0, 0);
		ixzs.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ixzs, 0, 0);

		// 点击样式
		switch (checkedId) {
		// Both 1 and 10 select the xtlr tab. An id outside the listed cases leaves every tab
		// unselected but still becomes tempId.
		case 1:
		case 10:
			setDirection(checkedId);

			xtlr.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xtsr2, 0, 0);
			xtlr.setChecked(true);
			break;
		case 20:
			setDirection(checkedId);
			zjzx.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.zjzx2, 0, 0);
			zjzx.setChecked(true);
			break;
		case 30:
			setDirection(checkedId);
			home.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home,0, 0);
			home.setChecked(true);
			break;
		case 40:
			setDirection(checkedId);
			hdgl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hdgl2, 0, 0);
			hdgl.setChecked(true);
			break;
		case 50:
			setDirection(checkedId);
			ixzs.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ixzs2, 0, 0);
			ixzs.setChecked(true);
			break;
		}

		// tempId is updated only after setDirection has run, so the transition compares the
		// previous page's id with this one.
		tempId = checkedId;

		// The listener is attached after the checks above, so the initial selection does not start
		// an activity. Each later pick starts the target page and finishes this one.
		subLayout1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.xtlr:
					Intent it = new Intent(BaseActivity.this, ActivityGLU.class);
					BaseActivity.this.startActivity(it);
					BaseActivity.this.finish();
					break;

				case R.id.zjzx:
					Intent intent = new Intent(BaseActivity.this,
							AdvisoryActivity.class);
					BaseActivity.this.startActivity(intent);
					BaseActivity.this.finish();
					break;

				case R.id.homepage:
					Intent i = new Intent(BaseActivity.this, ActivityHomePage.class);
					BaseActivity.this.startActivity(i);
					BaseActivity.this.finish();
					break;

				case R.id.hdgl:
					Intent intents = new Intent(BaseActivity.this, ActivityActivity.class);
					BaseActivity.this.startActivity(intents);
					BaseActivity.this.finish();
					break;

				case R.id.ixzs:
					Intent intentt = new Intent(BaseActivity.this,KnowledgeActivity.class);
					BaseActivity.this.startActivity(intentt);
					BaseActivity.this.finish();
					break;
				}
			}
		});
	}

	// 进入及跳转动画
	protected void setDirection(int checkedId) {
		// Example: going from the advisory page (20) to the knowledge page (50), tempId 20 is less
		// than 50, so the push animations run. Going back from 50 to 20, or staying on an equal
		// id, uses the back animations.
		if (tempId < checkedId)
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		else
			overridePendingTransition(R.anim.back_left_in, R.anim.back_left_out);
	}
}
