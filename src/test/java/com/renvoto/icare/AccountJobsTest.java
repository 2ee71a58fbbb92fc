/*
 * Robolectric tests that drive the account screens as a user would, through JobTest's helpers.
 * Each test types into fields, clicks, and then checks the toast, the alert message, or which
 * screen starts next. The tests rely on prepared accounts: zhangsan with 123456 can log in, wangwu
 * is waiting for review, and D001 is accepted as a doctor number. login returns the home page
 * after a complete log-in.
 */
package com.renvoto.icare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RadioButton;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 to 7 and 19: start, log in, register, passwords, settings menu, waiting screen. */
public class AccountJobsTest extends JobTest {

	@Test
	public void startShowsLoginUnderTheActionBar() {
		// The login screen is the first screen, with its title and the menu button in the custom
		// action bar.
		ActivityLogin login = launch();
		View bar = login.getActionBar().getCustomView();
		assertEquals("登 录", ((android.widget.TextView) bar.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.rightButton).getVisibility());
		assertNotNull(login.findViewById(R.id.username));
		assertNotNull(login.findViewById(R.id.password));
	}

	@Test
	public void loginOpensTheHomePageAndKeepsTheAccount() {
		login("zhangsan", "123456");
		assertEquals("zhangsan", MyApp.getInstance().getMember_account());
		assertEquals(Boolean.TRUE, MyApp.getInstance().getLogined());
	}

	@Test
	public void loginRefusesEmptyFieldsAndTellsEachStatus() {
		// Empty fields are reported one at a time, account first, and no screen starts while a
		// field is empty.
		ActivityLogin login = launch();
		click(login, R.id.btnLogin);
		assertEquals("账户不能为空!", toast());
		type(login, R.id.username, "zhangsan");
		click(login, R.id.btnLogin);
		assertEquals("密码不能为空!", toast());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Each failed status has its own toast, a wrong password or an unknown account, and
		// neither stores the account.
		type(login, R.id.password, "wrong");
		click(login, R.id.btnLogin);
		assertEquals("账户或者密码不正确", toast());
		type(login, R.id.username, "nobody");
		click(login, R.id.btnLogin);
		assertEquals("账户不存在", toast());
		assertNull(MyApp.getInstance().getMember_account());

		// An account registered with a case image waits for review.
		type(login, R.id.username, "wangwu");
		type(login, R.id.password, "123456");
		click(login, R.id.btnLogin);
		next(login, WaitActivity.class);
	}

	@Test
	public void registerChecksEachFieldInOrder() {
		ActivityRegister register = next(clickOn(launch(), R.id.btnRegister), ActivityRegister.class);
		// Each step types one field, written as view id name and value, then expects the message
		// for the next check that fails. The table therefore fixes the order of checks: every
		// empty field first, then confirm-password match, ID length of 18, ID format, weight
		// format, leading zero, mobile length and email. For example, the ID 1234567890123456A7
		// has the right length but a letter inside, so it fails the format check, while one ending
		// in X passes.
		String[][] steps = {
				{ "", "账户不能为空!" }, { "member_account:newone", "密码不能为空!" },
				{ "member_pwd:abc", "姓名不能为空!" }, { "member_name:小明", "身份证号码不能为空!" },
				{ "member_iden:1234", "确诊时间不能为空!" }, { "member_birthday:2020-1-1", "确认密码不能为空!" },
				{ "member_confirm_password:abd", "体重不能为空!" }, { "member_weight:x", "手机号码不能为空!" },
				{ "member_mobile:123", "电子邮件不能为空!" }, { "member_mail:a", "确认密码与原密码不符!" },
				{ "member_confirm_password:abc", "身份证号码位数不正确!" },
				{ "member_iden:1234567890123456A7", "身份证号码格式不正确!" },
				{ "member_iden:12345678901234567X", "体重格式错误!" }, { "member_weight:05", "体重不能以0为开头!" },
				{ "member_weight:52.5", "手机号码位数不正确!" }, { "member_mobile:13900000009", "电子邮件地址不正确!" } };
		for (String[] step : steps) {
			// The first step types nothing, so it checks the form while every field is empty.
			if (!step[0].isEmpty()) {
				String[] field = step[0].split(":");
				// getIdentifier turns the name into the view id at run time, so the table can hold
				// plain strings.
				type(register, register.getResources().getIdentifier(field[0], "id", register.getPackageName()), field[1]);
			}
			click(register, R.id.btnRegister);
			assertEquals(step[1], alertMessage());
		}
	}

	@Test
	public void registerByMemberThenLogIn() {
		ActivityRegister register = fillRegister("newone");
		// The diagnosis date comes from the date wheels.
		click(register, R.id.member_birthday);
		// Confirming without turning a wheel keeps today's date, written without zero padding.
		latestDialog().findViewById(R.id.btn_pos).performClick();
		Calendar today = Calendar.getInstance();
		// Calendar months are 0-based, hence the +1.
		assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-"
				+ today.get(Calendar.DAY_OF_MONTH), text(register, R.id.member_birthday));
		((RadioButton) register.findViewById(R.id.rbtFemale)).setChecked(true);
		// A referrer account that does not exist is refused before anything is stored.
		type(register, R.id.member_no, "nobody");
		click(register, R.id.btnRegister);
		assertEquals("推荐会员账号不存在", alertMessage());
		type(register, R.id.member_no, "zhangsan");
		click(register, R.id.btnRegister);
		next(register, ActivityLogin.class);
		// Logging in with the new account proves the registration was stored.
		login("newone", "secret");

		// The same account again, now by a doctor's number.
		register = fillRegister("newone");
		((RadioButton) register.findViewById(R.id.rbtYsqz)).setChecked(true);
		// Choosing the doctor option relabels the number field.
		assertEquals("医生编号", text(register, R.id.textView17));
		type(register, R.id.member_no, "D001");
		click(register, R.id.btnRegister);
		// The account registered above is now taken, so this second attempt is refused.
		assertEquals("已存在用户名", alertMessage());
	}

	@Test
	public void registerWithACaseImageWaitsForReview() {
		ActivityRegister register = fillRegister("picone");
		((RadioButton) register.findViewById(R.id.rbtBlsc)).setChecked(true);
		// Only the case-image option shows the camera button.
		assertEquals(View.VISIBLE, register.findViewById(R.id.btnCamera).getVisibility());
		click(register, R.id.btnCamera);
		// The request intent is kept so the picker's result can be delivered back to register
		// under the same request.
		Intent selectIntent = shadowOf(register).peekNextStartedActivityForResult().intent;
		ActivitySelectPic select = next(register, ActivitySelectPic.class);
		click(select, R.id.btn_pick_photo);
		// The gallery is the device's part: its answer comes back as an activity result.
		Intent pick = shadowOf(select).getNextStartedActivity();
		// The selector copies the picture into its cache, returns the path and closes itself.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("src/test/resources/doctor1.png"))));
		assertTrue(select.isFinishing());
		// The select screen's result is handed to register by hand, because the test has to
		// deliver results between activities itself.
		shadowOf(register).receiveResult(selectIntent, shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		settle();
		// The upload message is read only after settle().
		assertEquals("上传成功", alertMessage());
		click(register, R.id.btnRegister);
		next(register, ActivityLogin.class);

		ActivityLogin login = launch();
		type(login, R.id.username, "picone");
		type(login, R.id.password, "secret");
		click(login, R.id.btnLogin);
		next(login, WaitActivity.class);
		// approve returns true for the account that is waiting, and the normal login works after
		// that.
		assertTrue(service.approve("picone"));
		login("picone", "secret");
	}

	@Test
	public void findPasswordTellsEachStatus() {
		ActivityFindPWD find = next(clickOn(launch(), R.id.btnFindPWD), ActivityFindPWD.class);
		type(find, R.id.username, "nobody");
		click(find, R.id.btnFind);
		assertEquals("用户不存在!", toast());
		type(find, R.id.username, "zhangsan");
		// A mobile number that does not match the account gets the "密码不正确!" toast; zhangsan's
		// number is 13800000001.
		type(find, R.id.mobile, "13900000000");
		click(find, R.id.btnFind);
		assertEquals("密码不正确!", toast());
		type(find, R.id.mobile, "13800000001");
		click(find, R.id.btnFind);
		assertEquals("更新成功!", toast());
	}

	@Test
	public void changePasswordFromTheMenu() {
		ActivityMenu menu = openMenu(login("zhangsan", "123456"));
		ActivityChangePWD change = next(clickOn(menu, R.id.changePwd), ActivityChangePWD.class);
		type(change, R.id.oldPassword, "wrong");
		type(change, R.id.newPassword, "654321");
		type(change, R.id.confimPassword, "654320");
		click(change, R.id.btnSubmit);
		// The mismatched confirm password is reported before the old password is checked.
		assertEquals("确认密码与修改密码不相同！", toast());
		type(change, R.id.confimPassword, "654321");
		click(change, R.id.btnSubmit);
		assertEquals("资料不正确", toast());
		type(change, R.id.oldPassword, "123456");
		click(change, R.id.btnSubmit);
		assertEquals("更新成功", toast());
		// Logging in with the new password confirms the change was stored.
		login("zhangsan", "654321");

		// The same menu also opens the find-password screen.
		next(clickOn(menu, R.id.findPwd), ActivityFindPWD.class);
	}

	@Test
	public void menuLogsOutAndExits() {
		ActivityHomePage home = login("zhangsan", "123456");
		ActivityMenu menu = openMenu(home);
		click(menu, R.id.logout);
		// Confirming logout clears the stored account and returns to the login screen.
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertNull(MyApp.getInstance().getMember_account());
		next(menu, ActivityLogin.class);

		menu = openMenu(home);
		// The menu is reopened from the same home screen; confirming exit finishes both the menu
		// and the home screen.
		click(menu, R.id.exit);
		alertButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void baseScreensOpen() {
		// Each of these three screens builds with its custom action bar title.
		for (Class<? extends Activity> screen : new Class[] { WaitActivity.class, ActivityHost.class, ActivityChat.class }) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			assertNotNull(activity.getActionBar().getCustomView().findViewById(R.id.title));
		}
	}

	private static ActivityMenu openMenu(Activity from) {
		// The right button in the action bar opens the menu screen.
		from.getActionBar().getCustomView().findViewById(R.id.rightButton).performClick();
		return next(from, ActivityMenu.class);
	}

	private static <T extends Activity> T clickOn(T activity, int id) {
		// The same activity is returned, so a click can be chained straight into next().
		click(activity, id);
		return activity;
	}

	/** The register screen from the login screen, filled in with valid values. */
	private static ActivityRegister fillRegister(String account) {
		ActivityRegister register = next(clickOn(launch(), R.id.btnRegister), ActivityRegister.class);
		type(register, R.id.member_account, account);
		type(register, R.id.member_pwd, "secret");
		type(register, R.id.member_confirm_password, "secret");
		type(register, R.id.member_name, "小明");
		// This 18-character ID ending in X passes both ID checks; 35.5 passes both weight checks,
		// and the 11-digit mobile passes the length check.
		type(register, R.id.member_iden, "11010120100101123X");
		type(register, R.id.member_birthday, "2020-1-1");
		type(register, R.id.member_weight, "35.5");
		type(register, R.id.member_mobile, "13900000009");
		type(register, R.id.member_mail, "xm@example.com");
		return register;
	}
}
