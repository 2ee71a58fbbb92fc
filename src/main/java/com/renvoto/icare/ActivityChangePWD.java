/*
 * Lets a logged-in member change their password. Submit checks that the new and confirm fields
 * match. It then posts the account, old password and new password to the changepassword service
 * and shows a toast chosen by the returned status. The back button only finishes the screen.
 */
package com.renvoto.icare;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 修改密码
 * 
 */
public class ActivityChangePWD extends BaseActivity {

	EditText oldPWD;
	EditText newPWD;
	EditText confirmPWD;
	Button btnSubmit;
	/**
	 * Parameters of the last request, rebuilt on each submit.
	 */
	Map<String, String> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		oldPWD = (EditText) findViewById(R.id.oldPassword);
		newPWD = (EditText) findViewById(R.id.newPassword);
		confirmPWD = (EditText)findViewById(R.id.confimPassword);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		
		setLefttBtn(View.VISIBLE, "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityChangePWD.this.finish();
			}
		});
		setRightBtn(View.INVISIBLE, "", null);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 调用修改密码的接口
				if(!TextUtils.isEmpty(MyApp.getInstance().getMember_account())){
					// Only new and confirm are compared, so matching empty fields still reach the
					// server.
					if(!newPWD.getText().toString().equals(confirmPWD.getText().toString())){
						Toast.makeText(getApplicationContext(), "确认密码与修改密码不相同！", Toast.LENGTH_SHORT).show();
					} else {
						map = new HashMap<String, String>();
						map.put("member_account", MyApp.getInstance().getMember_account());
						map.put("member_pwdold", oldPWD.getText().toString());
						map.put("member_pwdnew", newPWD.getText().toString());
						new HttpPostAsyncTask(ActivityChangePWD.this, "changepassword", map, new HttpCallBack() {
							
							@Override
							public void execute(JsonModel result) throws JSONException {
								// Status -2 means unknown user, -1 wrong details, 0 failure and 1
								// success; any other value shows nothing, and the screen stays
								// open after success.
								switch(result.status){
								case -2:
									Toast.makeText(getApplicationContext(), "用户不存在", Toast.LENGTH_SHORT).show();
									break;
								case -1:
									Toast.makeText(getApplicationContext(), "资料不正确", Toast.LENGTH_SHORT).show();
									break;
								case 0:
									Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
									break;
								default:
									break;
								}
							}
						}).execute();
					}
				}
			}
		});
	}
}
