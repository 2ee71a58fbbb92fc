/*
 * Password recovery screen. The button sends the trimmed account name and mobile number to the
 * findpassword service and reports the returned status in a toast. The activity is its own click
 * listener, and the back button finishes it.
 */
package com.renvoto.icare;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 登陆页面：找回密码
 * 
 */
public class ActivityFindPWD extends BaseActivity implements View.OnClickListener {

	Button btnFind;
	TextView txtUN;
	TextView txtMobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCaption("找回密码");
		setContentView(R.layout.findpassword_layout);
		txtUN = (TextView) findViewById(R.id.username);
		txtMobile = (TextView) findViewById(R.id.mobile);
		btnFind = (Button)findViewById(R.id.btnFind);
		btnFind.setOnClickListener(this);
		setLefttBtn(View.VISIBLE, "", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityFindPWD.this.finish();
			}
		});
		setRightBtn(View.INVISIBLE, "", null);
	}

	@Override
	public void onClick(View v) {
		// Only btnFind is registered with this listener, so any other id falls through with no
		// action.
		switch(v.getId()){
		case R.id.btnFind:
			Map<String, String> map = new HashMap<String, String>();
			// Values are trimmed but not checked, so empty fields are still posted.
			map.put("member_account", txtUN.getText().toString().trim());
			map.put("member_mobile", txtMobile.getText().toString().trim());
			HttpPostAsyncTask postTask = new HttpPostAsyncTask(ActivityFindPWD.this, "findpassword", map, new HttpCallBack() {

				@Override
				public void execute(JsonModel result) throws JSONException {
					// The statuses are tested in separate ifs; only 0, 1, -1 and -2 produce a
					// message, and any other value is silent.
					if(result.status == 0){
						Toast.makeText(ActivityFindPWD.this, "更新失败!", Toast.LENGTH_SHORT).show();
					} 
					if(result.status == 1){
						Toast.makeText(ActivityFindPWD.this, "更新成功!", Toast.LENGTH_SHORT).show();
					}
					if(result.status == -1){
						Toast.makeText(ActivityFindPWD.this, "密码不正确!", Toast.LENGTH_SHORT).show();
					}
					if(result.status == -2){
						Toast.makeText(ActivityFindPWD.this, "用户不存在!",Toast.LENGTH_SHORT).show();
					}
				}
			});
			postTask.execute();
		}
		
	}
}
