/*
 * Lets the user enter up to four blood-sugar readings, each with a time, for one date, and sends
 * them to the server. onCreate captures today's date and the current time into time1 and time2,
 * binds the views, routes every tap to onClick, and calls refreshData. refreshData asks the server
 * for the record of the shown date and then fills the fields or resets them. Tapping the date, a
 * time or a reading opens a wheel dialog whose save button writes back into the tapped view, and
 * picking a new date also reloads that date's record. Submit validates the four readings and posts
 * them, returning to ActivityGLU on success.
 */
package com.renvoto.icare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;
import com.renvoto.icare.ui.JudgeDate;
import com.renvoto.icare.ui.MyAlertDialog;
import com.renvoto.icare.ui.ScreenInfo;
import com.renvoto.icare.ui.WheelMain;
import com.renvoto.icare.ui.WheelNumberMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class ActivityInput extends BaseActivity  implements View.OnClickListener{

    TextView txtInputDate;

    TextView firstInput;
    TextView secondInput;
    TextView thirdInput;
    TextView fourthInput;

    TextView firstTime;
    TextView secondTime;
    TextView thirdTime;
    TextView fourthTime;

    Button btnSubmit;//按钮  提交

    /**
     * Each time or date dialog replaces this picker, and the save buttons read it when pressed, so
     * they see the picker of the dialog opened most recently.
     */
    WheelMain wheelMain;
    WheelNumberMain wheelNumberMain;

    /**
     * Captured once when the activity is built; time1 and time2 are both derived from it, so they
     * stay fixed at the moment the screen opened.
     */
    Calendar calendar = Calendar.getInstance();  //获取系统的日期
    //日期格式
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");



    /**
     * Digit or hour and minute values shared by every click case in onClick. A time tap sets n1 to
     * the hour and n2 to the minute, and a reading tap sets all four digits. A tap on an empty
     * reading field passes on whatever the previous tap left here.
     */
    int n1 = 0;
    int n2 = 0;
    int n3 = 0;
    int n4 = 0;

    /**
     * Holds the text of the view last tapped, which onClick parses into n1 to n4.
     */
    String res = "";
    /**
     * time1 holds today's date as year-month-day and time2 holds the current hour:minute; both
     * seed the fields and serve as defaults when a record has no value.
     */
    String time1 = "";
    String time2 = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_layout);

        //获取当前的日期
        time1 = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        // Only the minute is padded, so 9 hours and 5 minutes gives "9:05". onClick later splits
        // this text at the colon back into hour and minute.
        time2 = calendar.get(Calendar.HOUR_OF_DAY) + ":" + ((calendar.get(Calendar.MINUTE)) <10? "0"+(calendar.get(Calendar.MINUTE)) : (calendar.get(Calendar.MINUTE)));
        // Must follow the two lines above, because initWidget writes time1 and time2 into the
        // views. It must also precede initEvent, which attaches listeners to the views that
        // initWidget finds.
        initWidget();
        initEvent(); //初识化事件
        setCaption("血糖录入");
        // The back arrow goes through back(), which opens ActivityGLU instead of only finishing
        // this screen.
        setLefttBtn(View.VISIBLE, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        setChecked(1); //设置选择项
        // Passing null makes refreshData request the record for time1, today.
        refreshData(null);

    }

    /**
     * Loads the server record for a date, where time is the date text, or null to use time1. The
     * reply fills the four readings and times and switches the submit label, so afterwards the
     * fields match what is stored for that date.
     */
    private void refreshData(String time) {
        Map<String,String> map = new HashMap<>();
        map.put("member_account", MyApp.getInstance().getMember_account());
        if (time == null){
            map.put("record_date", time1);
        }
        else {
            map.put("record_date", time);
        }

        // Status 1 means a record exists for the date, so the submit button switches to its modify
        // label. Status 0 means none exists, so every field and the submit label are reset. Any
        // other status leaves the fields unchanged.
        new HttpPostAsyncTask(this, "getpersonalrecordbydate", map, new HttpCallBack(){
            @Override
            public void execute(JsonModel result)throws JSONException {
                if (result.status == 1){
                    btnSubmit.setText("修       改");
                    // A JSON null reads back through getString as the text "null", so it is tested
                    // together with empty text. In either case the time falls back to time2, the
                    // time the screen opened.
                    if (result.data.getString("record_firsttime").equals("null") || TextUtils.isEmpty(result.data.getString("record_firsttime"))) {
                        firstTime.setText(time2);

                    } else {
                        firstTime.setText(result.data.getString("record_firsttime"));
                    }
                    // A reading missing from the response clears the field, so no value of a
                    // previously loaded date is kept and submitted for this one.
                    if (!(result.data.getString("record_first").equals("null")) && !TextUtils.isEmpty(result.data.getString("record_first"))) {

                        firstInput.setText(result.data.getString("record_first"));

                    } else {
                        firstInput.setText("");
                    }
                    if (result.data.getString("record_secondtime").equals("null") || TextUtils.isEmpty(result.data.getString("record_secondtime"))) {
                        secondTime.setText(time2);

                    } else {
                        secondTime.setText(result.data.getString("record_secondtime"));
                    }
                    if (!(result.data.getString("record_second").equals("null")) && !TextUtils.isEmpty(result.data.getString("record_second"))) {

                        secondInput.setText(result.data.getString("record_second"));
                    } else {
                        secondInput.setText("");
                    }
                    if (result.data.getString("record_thirdtime").equals("null") || TextUtils.isEmpty(result.data.getString("record_thirdtime"))) {
                        thirdTime.setText(time2);

                    } else {
                        thirdTime.setText(result.data.getString("record_thirdtime"));
                    }
                    if (!(result.data.getString("record_third").equals("null")) && !TextUtils.isEmpty(result.data.getString("record_third"))) {

                        thirdInput.setText(result.data.getString("record_third"));
                    } else {
                        thirdInput.setText("");
                    }
                    if (result.data.getString("record_fourthtime").equals("null") || TextUtils.isEmpty(result.data.getString("record_fourthtime"))) {
                        fourthTime.setText(time2);

                    } else {
                        fourthTime.setText(result.data.getString("record_fourthtime"));
                    }
                    if (!(result.data.getString("record_fourth").equals("null")) && !TextUtils.isEmpty(result.data.getString("record_fourth"))) {

                        fourthInput.setText(result.data.getString("record_fourth"));
                    } else {
                        fourthInput.setText("");
                    }
                }
                // No record exists: the readings are emptied and the times are reset to time2, the
                // same state initWidget starts with.
                if (result.status == 0){
                    btnSubmit.setText("提       交");
                    firstInput.setText("");
                    secondInput.setText("");
                    thirdInput.setText("");
                    fourthInput.setText("");

                    firstTime.setText(time2);
                    secondTime.setText(time2);
                    thirdTime.setText(time2);
                    fourthTime.setText(time2);
                }

            }
        }).execute();

    }

    /**
     * Opens ActivityGLU and finishes this screen, so any unsubmitted readings are dropped.
     */
    private void back() {

        Intent it = new Intent(this,ActivityGLU.class);
        startActivity(it);
        finish();
    }

    /**
     * Must run after time1 and time2 are set: the date label shows time1 and all four time fields
     * start at time2.
     */
    public void initWidget(){//初始化
        txtInputDate = (TextView)findViewById(R.id.inputDate);
        firstInput = (TextView)findViewById(R.id.firstInput);
        secondInput = (TextView)findViewById(R.id.secondInput);
        thirdInput = (TextView)findViewById(R.id.thirdInput);
        fourthInput= (TextView)findViewById(R.id.fourthInput);

        firstTime = (TextView)findViewById(R.id.firstTime);
        secondTime = (TextView)findViewById(R.id.secondTime);
        thirdTime = (TextView)findViewById(R.id.thirdTime);
        fourthTime = (TextView)findViewById(R.id.fourthTime);

        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        txtInputDate.setText(time1);

        //表格初始时间显示系统的当前时间
        firstTime.setText(time2);
        secondTime.setText(time2);
        thirdTime.setText(time2);
        fourthTime.setText(time2);

    }
    /**
     * A single listener, this activity, serves the date label, the submit button and all eight
     * reading and time fields; onClick tells them apart by view id.
     */
    private void initEvent(){//初始化事件

        txtInputDate.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        firstInput.setOnClickListener(this);
        secondInput.setOnClickListener(this);
        thirdInput.setOnClickListener(this);
        fourthInput.setOnClickListener(this);

        firstTime.setOnClickListener(this);
        secondTime.setOnClickListener(this);
        thirdTime.setOnClickListener(this);
        fourthTime.setOnClickListener(this);
    }

    /**
     * Opens an hour and minute wheel that starts at hour and min. Save writes wheelMain.getTime()
     * into txt, and cancel leaves txt unchanged.
     */
    private void showTimeDialog(int hour, int min, final TextView txt) {
        //浮出时分的Dialog
        View timepickerview1 = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo1 = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview1, true, false);
        wheelMain.screenheight = screenInfo1.getHeight();
        wheelMain.initDateTimePicker(hour, min);
        MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("请选择时间")
                .setView(timepickerview1)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt.setText(wheelMain.getTime());
            }
        });
        dialog.show();
    }

    /**
     * Opens a year, month and day wheel. On save it shows the picked date and reloads that date's
     * record through refreshData, so the fields show that date's data.
     */
    private void showDateDialog() {
        //浮出年月日的Dialog
        View timepickerview1 = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo1 = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview1);
        wheelMain.screenheight = screenInfo1.getHeight();
        // Starts as the current moment; if time1 fails to parse, the catch leaves it there and the
        // wheel opens at the current date.
        Calendar calendar1 = Calendar.getInstance();

        // The wheel starts from time1, the date the screen opened with, and not from a date picked
        // earlier.
        if (JudgeDate.isDate(time1, "yyyy-MM-dd")) {
            try {
                calendar1.setTime(dateFormat.parse(time1));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year1 = calendar1.get(Calendar.YEAR);
        // Calendar.MONTH is zero based and is passed to initDateTimePicker unchanged.
        int month1 = calendar1.get(Calendar.MONTH);
        int day1 = calendar1.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year1, month1, day1);
        MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("请选择日期")
                .setView(timepickerview1)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtInputDate.setText(wheelMain.getTime());
                // The record is requested with the label's text, which is exactly the string the
                // wheel returned.
                refreshData(txtInputDate.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Opens a four-digit wheel set to the given digits; these parameters shadow the fields of the
     * same names. Save writes wheelNumberMain.getNumber() into txtInput.
     */
    private void showNumberDialog(int n1, int n2, int n3, int n4, final TextView txtInput) {
        //浮出数字的Dialog
        View numberpicker = LayoutInflater.from(this).inflate(R.layout.numberpicker, null);
        ScreenInfo screenInfo1 = new ScreenInfo(this);
        wheelNumberMain = new WheelNumberMain(numberpicker);
        wheelNumberMain.screenheight = screenInfo1.getHeight();
        wheelNumberMain.initNumberPicker(n1, n2, n3, n4);
        MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("请选择数字")
                .setView(numberpicker)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        dialog.setPositiveButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtInput.setText(wheelNumberMain.getNumber());
            }
        });
        dialog.show();
    }

    /**
     * Handles every tap registered in initEvent, branching on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                // Checks run in a fixed order: the date first, then readings one to four. The
                // first failure shows a toast and returns before any request is sent.
                Map<String,String> map = new HashMap<String,String>();
                //去掉空格并把*转换为.
                String firstInputStr = firstInput.getText().toString().trim().replace("*", ".");
                String secondInputStr = secondInput.getText().toString().trim().replace("*",".");
                String thirdInputStr = thirdInput.getText().toString().trim().replace("*",".");
                String fourthInputStr = fourthInput.getText().toString().trim().replace("*",".");
                if (TextUtils.isEmpty(txtInputDate.getText().toString().trim())){
                    alert("录入日期不能为空！");
                    return;
                }
                else if (firstInputStr.equals("00.00")) {
                    alert("第一次输入值不能为0!");

                    return;
                }else if (TextUtils.isEmpty(firstInputStr)) {
                    map.put("record_firsttime", "");
                }else {
                    map.put("record_firsttime", firstTime.getText().toString());
                }

                if (secondInputStr.equals("00.00")) {
                    alert("第二次输入值不能为0!");
                    return;
                }else if (TextUtils.isEmpty(secondInputStr)) {
                    map.put("record_secondtime", "");
                }else {
                    map.put("record_secondtime", secondTime.getText().toString());
                }

                if (thirdInputStr.equals("00.00")) {
                    alert("第三次输入值不能为0!");
                    return;
                }else if (TextUtils.isEmpty(thirdInputStr)) {
                    map.put("record_thirdtime", "");
                }else {
                    map.put("record_thirdtime", thirdTime.getText().toString());
                }

                if (fourthInputStr.equals("00.00")) {
                    alert("第四次输入值不能为0!");
                    return;
                }else if (TextUtils.isEmpty(fourthInputStr)) {
                    map.put("record_fourthtime", "");
                }else {
                    map.put("record_fourthtime", fourthTime.getText().toString());
                }

                map.put("member_account", MyApp.getInstance().getMember_account());
                // The date is sent as displayed, in the same form that refreshData uses to request
                // that date.
                map.put("record_date",txtInputDate.getText().toString().trim());

                map.put("record_first", firstInputStr);
                map.put("record_second", secondInputStr);
                map.put("record_third", thirdInputStr);
                map.put("record_fourth", fourthInputStr);
                //提交到服务器，上传血糖录入
                new HttpPostAsyncTask(ActivityInput.this, "personalrecord", map, new HttpCallBack(){

                    @Override
                    public void execute(JsonModel result) throws JSONException {
                        if (result.status == 1)
                        {
                            alert("提交成功!");
                            Intent it = new Intent(getApplicationContext(),ActivityGLU.class);
                            startActivity(it);
                            finish();
                        }else {

                            String msg = "";
                            switch (result.status){
                                case 0:
                                    msg = "系统异常抛出错误";
                                    break;
                                case 2:
                                    msg = "会员账号错误";
                                    break;
                                case 3:
                                    msg = "该日期已经录入";
                                    break;

                            }
                            alert(msg);
                        }
                    }
                }).execute();
                break;

            case R.id.inputDate:
                showDateDialog(); //录入日期
                break;

            // Splits the time text at its colon: "9:05" gives n1 = 9 and n2 = 5, which become the
            // starting position of the time wheel.
            case R.id.firstTime:
                res = firstTime.getText().toString();  //第一次录入时间
                int fhPos = res.indexOf(":");
                n1 = Integer.parseInt(res.substring(0,fhPos));
                n2 = Integer.parseInt(res.substring(fhPos+1, res.length()));
                showTimeDialog(n1, n2, firstTime);
                break;

            // A reading is read digit by digit at positions 0, 1, 3 and 4, skipping the dot at
            // position 2, so "05.60" gives 0, 5, 6 and 0. An empty field skips this and keeps the
            // n values left by the previous tap.
            case R.id.firstInput:
                if (!TextUtils.isEmpty(firstInput.getText()))
                {
                    res = firstInput.getText().toString();
                    n1 = Integer.parseInt(res.substring(0, 1));
                    n2 = Integer.parseInt(res.substring(1, 2));
                    n3 = Integer.parseInt(res.substring(3, 4));
                    n4 = Integer.parseInt(res.substring(4, 5));
                }

                showNumberDialog(n1, n2, n3, n4, firstInput);
                break;

            // Same split as for the first time field: hour before the colon, minute after it.
            case R.id.secondTime:
                res = secondTime.getText().toString();
                 fhPos = res.indexOf(":");
                n1 = Integer.parseInt(res.substring(0,fhPos));
                n2 = Integer.parseInt(res.substring(fhPos+1, res.length()));
                showTimeDialog(n1, n2, secondTime);
                break;

            // Same digit positions as the first reading, with the same fallback when the field is
            // empty.
            case R.id.secondInput:
                if (!TextUtils.isEmpty(secondInput.getText()))
                {
                    res = secondInput.getText().toString();
                    n1 = Integer.parseInt(res.substring(0, 1));
                    n2 = Integer.parseInt(res.substring(1, 2));
                    n3 = Integer.parseInt(res.substring(3, 4));
                    n4 = Integer.parseInt(res.substring(4, 5));
                }
                showNumberDialog(n1, n2, n3, n4, secondInput);
                break;

            // Same hour and minute split, applied to the third time field.
            case R.id.thirdTime:
                res = thirdTime.getText().toString();
                fhPos = res.indexOf(":");
                n1 = Integer.parseInt(res.substring(0,fhPos));
                n2 = Integer.parseInt(res.substring(fhPos+1, res.length()));
                showTimeDialog(n1, n2, thirdTime);
                break;

            case R.id.thirdInput:
                if (!TextUtils.isEmpty(thirdInput.getText()))
                {
                    res = thirdInput.getText().toString();
                    n1 = Integer.parseInt(res.substring(0, 1));
                    n2 = Integer.parseInt(res.substring(1, 2));
                    n3 = Integer.parseInt(res.substring(3, 4));
                    n4 = Integer.parseInt(res.substring(4, 5));
                }
                showNumberDialog(n1, n2, n3, n4, thirdInput);
                break;

            // Same hour and minute split, applied to the fourth time field.
            case R.id.fourthTime:
                res = fourthTime.getText().toString();
                fhPos = res.indexOf(":");
                n1 = Integer.parseInt(res.substring(0,fhPos));
                n2 = Integer.parseInt(res.substring(fhPos+1, res.length()));
                showTimeDialog(n1, n2, fourthTime);
                break;

            // Same digit positions, applied to the fourth reading.
            case R.id.fourthInput:
                if (!TextUtils.isEmpty(fourthInput.getText()))
                {
                    res = fourthInput.getText().toString();
                    n1 = Integer.parseInt(res.substring(0, 1));
                    n2 = Integer.parseInt(res.substring(1, 2));
                    n3 = Integer.parseInt(res.substring(3, 4));
                    n4 = Integer.parseInt(res.substring(4, 5));
                }
                showNumberDialog(n1, n2, n3, n4, fourthInput);
                break;

            default:
                break;
        }
    }
    /**
     * Shows a short toast in this activity; used both for validation errors and for the server's
     * reply.
     */
    private void alert(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();

    }
    /**
     * 验证是否是浮点数
     *
     * @param value
     * @return
     */
    public static boolean isDouble(String value) {
        // Matches one to three digits, optionally followed by a dot and one or two more digits.
        // For example, "5.6" and "120.25" match, while "1234", "5." and ".5" do not.
        Pattern pattern = Pattern.compile("^\\d{1,3}(\\.\\d{1,2})?$"); // 判断小数点后2位的数字的正则表达式
        Matcher match = pattern.matcher(value);
        return match.matches();
    }

}
