/*
 * Signs a member in: once account and password are both non-empty, it posts them to the server and
 * routes by the reply's status. Status 1 stores the account and a logged-in flag in MyApp and
 * opens the home page, status -3 opens a waiting screen, and any other status shows a message. The
 * find-password and register buttons open their screens and close this one.
 */
package com.renvoto.icare;

import android.content.Intent;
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

public class ActivityLogin extends BaseActivity {

    private Button btnLogin;
    private Button btnRegister;
    private Button btnFindPWD;

    private EditText member_account;
    private EditText member_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        setCaption("登 录");

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnFindPWD = (Button) findViewById(R.id.btnFindPWD);

        member_account = (EditText) findViewById(R.id.username);
        member_pwd = (EditText) findViewById(R.id.password);

        // finish() closes the login screen behind the screen it opens.
        btnFindPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(ActivityLogin.this, ActivityFindPWD.class);
                    startActivity(it);
                    finish();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent it = new Intent(ActivityLogin.this, ActivityRegister.class);
                startActivity(it);
                finish();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the account and password are sent exactly as typed,
                // without trimming.
                if (TextUtils.isEmpty(member_account.getText())) {
                    Toast.makeText(ActivityLogin.this, "账户不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(member_pwd.getText())) {
                    Toast.makeText(ActivityLogin.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                //HashMap存储
                Map<String,String> params = new HashMap<String,String>();
                params.put("member_account", member_account.getText().toString());
                params.put("member_pwd", member_pwd.getText().toString());
                // The server method name comes from the string resource R.string.method_login.
                new HttpPostAsyncTask(ActivityLogin.this, getString(R.string.method_login), params, new HttpCallBack(){

                    @Override
                    public void execute(JsonModel result) throws JSONException {
                        // Status -3 is handled before success and leads to WaitActivity without
                        // storing the account or setting the logged-in flag.
                        if(result.status==-3){
                            //等待审核状态
                            Intent it = new Intent(ActivityLogin.this, WaitActivity.class);  //跳转到审核页面
                            startActivity(it);
                            finish();
                        }else if (result.status == 1)
                        {
                            Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
                            // The account sent with the request is stored, not the field's text
                            // when the reply arrives.
                            MyApp.getInstance().setMember_account(params.get("member_account"));
                            MyApp.getInstance().setLogined(true);
                            Intent it = new Intent(ActivityLogin.this, ActivityHomePage.class);
                            startActivity(it);
                            finish();
                        }else {
                            // Any status other than -1, -2 and 0 leaves msg empty, so an empty
                            // toast is shown.
                            String msg = "";
                            switch (result.status){
                                case -1:
                                    msg = "账户或者密码不正确";
                                    break;
                                case -2:
                                    msg = "账户不存在";
                                    break;
                                case 0:
                                    msg = "系统异常抛出错误";
                                    break;
                            }
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();
            }
        });
    }
}
