/*
 * Shows account actions. Change-password and find-password open their screens on top of this one,
 * so back returns here, while logout and exit each ask for confirmation through dialog. The back
 * arrow finishes this screen with RESULT_OK.
 */
package com.renvoto.icare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ActivityMenu extends BaseActivity implements View.OnClickListener {

    Button btnChangePwd;
    Button btnFindPwd;
    Button btnLogout;
    Button btnExit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        btnChangePwd = (Button)findViewById(R.id.changePwd);
        btnFindPwd = (Button)findViewById(R.id.findPwd);
        btnLogout = (Button)findViewById(R.id.logout);
        btnExit = (Button)findViewById(R.id.exit);
        btnChangePwd.setOnClickListener(this);
        btnFindPwd.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnExit.setOnClickListener(this);


        setLefttBtn(View.VISIBLE, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK reaches a caller only if this screen was started for a result.
                setResult(RESULT_OK);
                finish();
            }
        });
        // The right button is hidden and gets no listener.
        setRightBtn(View.INVISIBLE, "", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.changePwd:
                Intent it = new Intent(ActivityMenu.this, ActivityChangePWD.class);  //跳转到修改密码界面
                startActivity(it);
                break;

            case R.id.findPwd:
                Intent it1 = new Intent(ActivityMenu.this, ActivityFindPWD.class);  //跳转到找回密码界面
                startActivity(it1);
                break;

            //注销
            case R.id.logout:
                // dialog shows the question, and the numeric code, 1 here and 0 for exit, is all
                // that tells the two cases apart.
                dialog("确定要注销吗?", 1);
                break;

                //退出——结束
            case R.id.exit:
                dialog("确定要退出吗?", 0);
                break;

        }

    }



}
