/*
 * Drives the sign-up screen. It wires the form fields and two radio groups, and keeps the chosen
 * sex and confirmation method in string fields. On the register button it validates the form and
 * posts the fields to the server method named by R.string.method_regist. For confirmation method
 * "3", the camera image opens ActivitySelectPic with request code 3. onActivityResult reads the
 * returned file, Base64-encodes it and posts it to "imageupload", storing the returned path in
 * serverPicPath so a later registration sends it as member_photourl.
 */
package com.renvoto.icare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;
import com.renvoto.icare.ui.JudgeDate;
import com.renvoto.icare.ui.MyAlertDialog;
import com.renvoto.icare.ui.ScreenInfo;
import com.renvoto.icare.ui.WheelMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ActivityRegister extends BaseActivity {

  /**
   * Form inputs bound in onCreate; member_no is shown only while confirmation method 1 or 2 is
   * selected.
   */
  private EditText  member_account, member_pwd, member_confirm_pwd,
      member_weight, member_mobile, member_mail, member_name, member_no;
  /**
   * Plain TextViews rather than EditTexts; member_birthday is filled by the save button in
   * showDateDialog, and member_iden is checked as an 18-character ID in the register handler.
   */
  private TextView member_birthday, member_iden;
  /**
   * Confirmation method sent as member_cfmmethod: "1", "2" or "3", set by radioGroup's listener;
   * it stays "1" until that listener reports a change.
   */
  private String flagCfmmethod = "1";
  /**
   * Sex code sent as member_sex: "1" for rbtMale, "0" for rbtFemale; it stays "1" until member_sex
   * reports a change.
   */
  private String strSex = "1";

  private ImageView btnCamera, iBtnCamera;
  private String picPath;// 得到选择图片的路径值
  /**
   * Path taken from the image upload's result.msg; it stays null until an upload callback runs,
   * and is sent as member_photourl either way.
   */
  private String serverPicPath;

  private TextView textView17;// 主要用于注册中途页面切换呈现转换

  private RadioGroup member_sex, radioGroup;
  WheelMain wheelMain;
  /**
   * Source of the date the picker opens on; it is captured when the activity object is created and
   * is not advanced afterwards.
   */
  Calendar calendar = Calendar.getInstance();
  /**
   * Used in showDateDialog to turn the built date string back into a Date for the picker.
   */
  @SuppressLint("SimpleDateFormat")
  DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

  private Button btnRegister = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.register_layout);

    setCaption("注 册");

    // The back button returns to ActivityLogin and finishes this screen so it does not stay on the
    // back stack.
    setLefttBtn(View.VISIBLE, null, new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        Intent it = new Intent(ActivityRegister.this, ActivityLogin.class);
        startActivity(it);
        finish();
      }
    });

    // 这部分内容主要获取当前注册用户输入信息
    member_no = (EditText) findViewById(R.id.member_no);
    member_weight = (EditText) findViewById(R.id.member_weight);

    member_account = (EditText) findViewById(R.id.member_account);
    member_pwd = (EditText) findViewById(R.id.member_pwd);
    member_confirm_pwd = (EditText) findViewById(R.id.member_confirm_password);
    member_iden = (TextView) findViewById(R.id.member_iden);
    member_birthday = (TextView) findViewById(R.id.member_birthday);
    member_mail = (EditText) findViewById(R.id.member_mail);

    member_sex = (RadioGroup) findViewById(R.id.sexGroup);
    member_name = (EditText) findViewById(R.id.member_name);
    member_mobile = (EditText) findViewById(R.id.member_mobile);
    member_mail = (EditText) findViewById(R.id.member_mail);

    radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

    btnCamera = (ImageView) findViewById(R.id.btnCamera);
    textView17 = (TextView) findViewById(R.id.textView17);

    member_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.rbtMale:
          strSex = "1";
          break;
        case R.id.rbtFemale:
          strSex = "0";
          break;
        default:
          break;
        }
      }
    });

    member_birthday.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        showDateDialog();
      }
    });

    // Switching method also reshapes the form: methods 1 and 2 show member_no, labelled as a
    // member account or a doctor number, and method 3 hides it and shows the camera image for
    // uploading a record photo.
    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
        case R.id.rbtHytj:
          flagCfmmethod = "1";
          member_no.setVisibility(View.VISIBLE);
          btnCamera.setVisibility(View.GONE);
          textView17.setText("会员账号");
          break;

        case R.id.rbtYsqz:
          flagCfmmethod = "2";
          member_no.setVisibility(View.VISIBLE);
          btnCamera.setVisibility(View.GONE);
          textView17.setText("医生编号");
          break;

        case R.id.rbtBlsc:
          flagCfmmethod = "3";
          member_no.setVisibility(View.GONE);
          btnCamera.setVisibility(View.VISIBLE);
          textView17.setText("病历上传");
          break;

        default:
          break;
        }
      }
    });

    btnRegister = (Button) findViewById(R.id.btnRegister);
    btnRegister.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // 账户不能为空！
        if (TextUtils.isEmpty(member_account.getText().toString().trim())) {
          dialog("账户不能为空!");
        }
        // 密码不能为空！
        else if (TextUtils
            .isEmpty(member_pwd.getText().toString().trim())) {
          dialog("密码不能为空!");
        }
        // 姓名不能为空！
        else if (TextUtils
            .isEmpty(member_name.getText().toString().trim())) {
          dialog("姓名不能为空!");
        }
        // 身份证号码不能为空！
        else if (TextUtils
            .isEmpty(member_iden.getText().toString().trim())) {
          dialog("身份证号码不能为空!");
        }
        // 确诊时间不能为空！
        else if (TextUtils.isEmpty(member_birthday.getText()
            .toString().trim())) {
          dialog("确诊时间不能为空!");
        }
        // 确认密码不能为空！
        else if (TextUtils.isEmpty(member_confirm_pwd.getText()
            .toString().trim())) {
          dialog("确认密码不能为空!");
        }

        // 体重不能为空！
        else if (TextUtils.isEmpty(member_weight.getText()
            .toString().trim())) {
          dialog("体重不能为空!");
        }
        // 手机号码不能为空！
        else if (TextUtils.isEmpty(member_mobile.getText()
            .toString().trim())) {
          dialog("手机号码不能为空!");
        }
        // 电子邮件不能为空！
        else if (TextUtils.isEmpty(member_mail.getText().toString()
            .trim())) {
          dialog("电子邮件不能为空!");
        } else if (!(member_pwd.getText().toString()).equals(member_confirm_pwd
            .getText().toString())) {
          dialog("确认密码与原密码不符!");
        }
        // 身份证号码长度、混合规则判断
        else {
          // The ID must be 18 characters, with the first 17 all digits and the last a letter or
          // digit: "12345678901234567X" passes, while a letter anywhere in the first 17 characters
          // fails the startString check.
          if (!TextUtils.isEmpty(member_iden.getText().toString().trim())) {

            if (member_iden.getText().toString().trim().length() != 18) {
              dialog("身份证号码位数不正确!");
              return;
            } else {
              String finalCharacter = member_iden.getText().toString()
                  .trim().substring(17, 18);
              Pattern pNumericCharMix = Pattern
                  .compile("^[A-Za-z0-9]+$");
              Matcher mNumericCharMix = pNumericCharMix
                  .matcher(finalCharacter);
              String startString = member_iden.getText().toString()
                  .trim().substring(0, 17);
              Pattern pNumeric = Pattern.compile("^[0-9]*$");
              Matcher mNumeric = pNumeric.matcher(startString);
              if (!mNumeric.matches() || !mNumericCharMix.matches()) {
                dialog("身份证号码格式不正确!");
                return;
              }
            }
          }
          // 体重是否大于0.0的小数
          if (!TextUtils.isEmpty(member_weight.getText().toString()
              .trim())) {
            String weight = member_weight.getText().toString().trim();
            Log.i("!!!!!!!!!!!", weight);
            // 正则表达式（体重）...
            Pattern p = Pattern.compile("^\\d{1,3}(\\.\\d{1,2})?$");
            Matcher m = p.matcher(weight);
            if (!m.matches()) {
              dialog("体重格式错误!");
              return;
            } else {
              // 首位不能为0
              if (weight.substring(0, 1).equals("0")) {
                dialog("体重不能以0为开头!");
                return;
              }
              // 体重必须大于0
              else if (Double.parseDouble(weight) <= 0) {
                dialog("体重必须大于0!");
                return;
              }
            }
          }

          // 手机号码长度判断
          if (!TextUtils.isEmpty(member_mobile.getText().toString()
              .trim())
              && (member_mobile.getText().length() != 11)) {
            dialog("手机号码位数不正确!");
          } else {
            if (!TextUtils.isEmpty(member_mail.getText().toString()
                .trim())) {
              Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
              Matcher m = p.matcher(member_mail.getText().toString().trim());
              // 判断电子邮件格式
              if (!m.matches()) {
                dialog("电子邮件地址不正确!");
                return;
              }
            }

            // Every value goes as a string; member_sex and member_cfmmethod come from the radio
            // listeners' fields rather than from views.
            Map<String, String> params = new HashMap<String, String>();
            params.put("member_account", member_account.getText()
                .toString());
            params.put("member_pwd", member_pwd.getText().toString());
            params.put("member_name", member_name.getText().toString());
            params.put("member_iden", member_iden.getText().toString());
            params.put("member_birthday", member_birthday.getText()
                .toString());
            params.put("member_weight", member_weight.getText()
                .toString());
            params.put("member_sex", strSex);
            params.put("member_mobile", member_mobile.getText()
                .toString());
            params.put("member_mail", member_mail.getText().toString());
            params.put("member_cfmmethod", flagCfmmethod);

            // member_no is sent only for methods 1 and 2, where it holds a referring member
            // account or a doctor number.
            if (flagCfmmethod.equals("1")
                || flagCfmmethod.equals("2"))
              params.put("member_no", member_no.getText().toString());
            // This is null when no upload callback has run yet; a -4 status is mapped below to a
            // bad picture path message.
            params.put("member_photourl", serverPicPath);

            HttpPostAsyncTask task = new HttpPostAsyncTask(
                ActivityRegister.this,
                getString(R.string.method_regist), params,
                new HttpCallBack() {
                  @Override
                  public void execute(JsonModel result)
                      throws JSONException {
                    // Status 1 is success: the message is shown and the screen returns to login.
                    if (result.status == 1) {
                      dialog("注册成功");
                      Intent it = new Intent(ActivityRegister.this,
                          ActivityLogin.class);
                      startActivity(it);
                      finish();
                    } else {
                      String msg = "";
                      // A non-empty server msg wins; otherwise codes 0 to -4 get a local message,
                      // and any other status shows an empty one.
                      if (!result.msg.equals("")) {
                        msg = result.msg;
                      } else {
                        switch (result.status) {
                        case 0:
                          msg = "未知错误";
                          break;
                        case -1:
                          msg = "已存在用户名";
                          break;
                        case -2:
                          msg = "传递推荐会员账号不存在";
                          break;
                        case -3:
                          msg = "传递医生编号不存在";
                          break;
                        case -4:
                          msg = "上传图片路径错误";
                          break;

                        }
                      }
                      dialog(msg);
                    }
                  }
                });
            task.execute();
          }
        }
      }
    });

    iBtnCamera = (ImageView) findViewById(R.id.btnCamera);
    iBtnCamera.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(ActivityRegister.this,
            ActivitySelectPic.class);
        // Request code 3 is the one onActivityResult handles for the chosen picture.
        startActivityForResult(intent, 3);
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only successful results are handled here; the superclass is still called for every result.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {

      case 3:// 接受病例图片地址
        // ActivitySelectPic returns the chosen file path under the "photo_path" extra.
        picPath = data.getStringExtra("photo_path");
        Log.i("===", "最终选择的图片=" + picPath);
        String uploadBuffer = null;
        try {
          File file = new File(picPath);
          FileInputStream fis = new FileInputStream(file);
          // The buffer is sized to the whole file, and the loop keeps reading until it is full or
          // the stream ends, since one read may return fewer bytes.
          byte[] buffer = new byte[(int) file.length()];
          // 读取整个图片文件
          int offset = 0;
          int count;
          while (offset < buffer.length
              && (count = fis.read(buffer, offset, buffer.length - offset)) != -1) {
            offset += count;
          }
          // Base64.DEFAULT inserts line breaks, so the posted string contains newlines.
          uploadBuffer = new String(Base64.encode(buffer,
              Base64.DEFAULT));
          fis.close();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }

        // Any read failure leaves uploadBuffer null, so the method stops here without posting.
        if (uploadBuffer == null) {
          dialog("获取图片是出错");
          return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("data", uploadBuffer);
        HttpPostAsyncTask task = new HttpPostAsyncTask(
            ActivityRegister.this,
            "imageupload", map, new HttpCallBack() {

              @Override
              public void execute(JsonModel result)
                  throws JSONException {
                // The server path comes back in msg; status 1 with an empty msg is reported as a
                // failure, but msg is stored either way, so an empty path may be sent at
                // registration.
                if (result.status == 1) {
                  if (result.msg.equals("")) {
                    dialog("上传失败");
                  } else {
                    dialog("上传成功");
                  }
                  ActivityRegister.this.serverPicPath = result.msg;
                } else {
                  String msg;
                  if (!result.msg.equals(""))
                    msg = result.msg;
                  else
                    msg = "未知错误";
                  dialog(msg);
                }
              }
            });
        task.execute();

        break;

      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 显示选择日期对话框
   */
  private void showDateDialog() {
    LayoutInflater inflater = LayoutInflater.from(this);
    final View timepickerview = inflater.inflate(
        R.layout.timepicker, null);
    ScreenInfo screenInfo = new ScreenInfo(this);
    wheelMain = new WheelMain(timepickerview);
    wheelMain.screenheight = screenInfo.getHeight();
    // Calendar.MONTH is zero-based, so one is added; the parts are not zero-padded.
    String time = calendar.get(Calendar.YEAR) + "-"
        + (calendar.get(Calendar.MONTH) + 1) + "-"
        + calendar.get(Calendar.DAY_OF_MONTH);
    Calendar calendar2 = Calendar.getInstance();
    // If the string is not a valid date, calendar2 keeps the current time it got from getInstance.
    if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
      try {
        calendar2.setTime(dateFormat.parse(time));
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    int year = calendar2.get(Calendar.YEAR);
    int month = calendar2.get(Calendar.MONTH);
    int day = calendar2.get(Calendar.DAY_OF_MONTH);
    wheelMain.initDateTimePicker(year, month, day);
    MyAlertDialog dialog = new MyAlertDialog(this).builder()
        .setTitle("请选择日期").setView(timepickerview)
        .setNegativeButton("取消", new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          }
        });
    // Only the save button writes the picked date to member_birthday; cancel just closes the
    // dialog.
    dialog.setPositiveButton("保存", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        member_birthday.setText(wheelMain.getTime());
      }
    });
    dialog.show();
  }

}
