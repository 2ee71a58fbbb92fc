/*
 * Drives the expert consultation screen through the UI: the unbooked sessions tab, booking through
 * a confirm dialog, the booked tab, the doctor's detail screen and the chat that a booked session
 * opens. Each test logs in and opens the screen through openAdvisory. The book and consult helpers
 * tap a row's zx button, and consult keeps the chat it opens in openChat so that leaveTheChat can
 * pause it after the test. The service's reply method makes the doctor answer while the chat
 * polls.
 */
package com.renvoto.icare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

/** Jobs 13 to 15: the expert consultation lists and booking, the expert's details, the chat. */
public class AdvisoryJobsTest extends JobTest {

	/**
	 * Set by consult and cleared after each test. It is static because the static helper writes
	 * it.
	 */
	private static TalkActivity openChat;

	@Test
	public void expertListShowsSessionsBooksAndOpensTheChat() {
		// 1440 minutes is one day. The first unbooked row is expected to be session 4, starting a
		// day after the service started, and the row's time line is rebuilt from that.
		LocalDateTime start = started.plusMinutes(1440); // session 4, as the stand-in dates it
		AdvisoryActivity advisory = openAdvisory();
		ListView list = advisory.findViewById(R.id.advisory_list);
		assertEquals(10, list.getAdapter().getCount()); // sessions 4 to 13, not booked by zhangsan
		View row = row(list, 0);
		assertEquals("李明", text(row, R.id.Name));
		assertEquals("内分泌科", text(row, R.id.Department));
		assertEquals("擅长胰岛素泵治疗", text(row, R.id.Desc));
		// The line joins the full start with only the end's hour and minute, the end being 60
		// minutes later; a 14:00 start reads 14:00 - 15:00.
		assertEquals("咨询时间：" + start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + " - "
				+ start.plusMinutes(60).format(DateTimeFormatter.ofPattern("HH:mm")), text(row, R.id.Date));
		// The booking label shows booked places over capacity.
		assertEquals(" 预约(0/2) ", text(row, R.id.zx));

		row.findViewById(R.id.zx).performClick();
		assertEquals("确定要预约此专家？", alertMessage());
		// The negative button confirms the booking, and the row's count goes from 0/2 to 1/2.
		alertButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("预约成功!", toast());
		assertEquals(" 预约(1/2) ", text(row(list, 0), R.id.zx));

		// The booked tab replaces the list with the account's booked sessions.
		click(advisory, R.id.y_advisory);
		assertEquals(4, list.getAdapter().getCount()); // sessions 3, 1, 2 and 4, just booked
		// Row 1, a session under way, offers a consultation instead of a booking.
		assertEquals(" 咨  询 ", text(row(list, 1), R.id.zx));
		TalkActivity talk = consult(advisory, list, 1);
		// The rel view is shown for a session under way and hidden for one that is over.
		assertEquals(View.VISIBLE, talk.findViewById(R.id.rel).getVisibility());
	}

	@Test
	public void expertDetailsShowTheDoctorAndPhoto() {
		AdvisoryActivity advisory = openAdvisory();
		ListView list = advisory.findViewById(R.id.advisory_list);
		// The xq button opens the doctor's detail screen rather than booking.
		row(list, 0).findViewById(R.id.xq).performClick();
		DialogActivity details = next(advisory, DialogActivity.class);
		assertEquals("李明", text(details, R.id.doctor_name));
		assertEquals("45", text(details, R.id.doctor_age));
		assertEquals("女", text(details, R.id.doctor_sex));
		assertEquals("内分泌科", text(details, R.id.doctor_de));
		assertEquals("个人资料：擅长胰岛素泵治疗", text(details, R.id.doctor_desc));
		ImageView photo = details.findViewById(R.id.doctor_url);
		// The photo arrives after the screen opens, so the looper runs until it is set.
		waitFor("the doctor's photo", () -> photo.getDrawable() != null);
	}

	@Test
	public void chatShowsHistorySendsAndPolls() {
		AdvisoryActivity advisory = openAdvisory();
		click(advisory, R.id.y_advisory);
		ListView booked = advisory.findViewById(R.id.advisory_list);
		TalkActivity talk = consult(advisory, booked, 1); // session 1, under way
		ListView list = talk.findViewById(R.id.list_talk);
		// The history holds one message from each side. A row from the account fills s_message and
		// hides r_message, and a row from the doctor does the reverse.
		assertEquals(2, list.getAdapter().getCount());
		View mine = row(list, 0), theirs = row(list, 1);
		assertEquals("医生您好", text(mine, R.id.s_message));
		assertEquals(View.GONE, mine.findViewById(R.id.r_message).getVisibility());
		assertEquals("您好，请讲", text(theirs, R.id.r_message));
		assertEquals(View.GONE, theirs.findViewById(R.id.s_message).getVisibility());
		ImageView photo = theirs.findViewById(R.id.r_photo);
		waitFor("the doctor's photo", () -> photo.getDrawable() != null);

		// A message of spaces alone is refused with a toast, and nothing is added.
		type(talk, R.id.edit_message, "  ");
		click(talk, R.id.btn_send);
		assertEquals("不能发送空消息！", toast());
		assertEquals(2, list.getAdapter().getCount());

		type(talk, R.id.edit_message, "血糖偏高");
		click(talk, R.id.btn_send);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("血糖偏高", text(row(list, 2), R.id.s_message));
		// A sent message is added at once and the edit box is cleared.
		assertEquals("", text(talk, R.id.edit_message));

		// The reply is made on the service side. Only the chat's poll can bring it, so the test
		// waits for a fourth row.
		assertTrue(service.reply("1", "请测凌晨血糖"));
		waitFor("the doctor's reply", () -> list.getAdapter().getCount() == 4);
		assertEquals("请测凌晨血糖", text(row(list, 3), R.id.r_message));
		// Running the looper 3.5 seconds more lets the poll come round again. The count staying at
		// four shows the reply is not added twice.
		long end = System.currentTimeMillis() + 3500;
		while (System.currentTimeMillis() < end)
			settle();
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void consultDependsOnTheSessionsState() {
		AdvisoryActivity advisory = openAdvisory();
		click(advisory, R.id.y_advisory);
		ListView list = advisory.findViewById(R.id.advisory_list);
		// performClick is called directly here, so settle runs the pending call before the toast
		// is read.
		row(list, 2).findViewById(R.id.zx).performClick(); // session 2, not started
		settle();
		assertEquals("未到咨询时间!", toast());
		// A session that has not started shows a toast and keeps the consultation screen open.
		assertFalse(advisory.isFinishing());

		// A session that is over still opens the chat, but with its rel view hidden.
		TalkActivity talk = consult(advisory, list, 0); // session 3, over
		assertEquals(View.GONE, talk.findViewById(R.id.rel).getVisibility());
	}

	@Test
	public void bookingAnswersFullAndAlreadyBooked() {
		AdvisoryActivity advisory = openAdvisory();
		ListView list = advisory.findViewById(R.id.advisory_list);
		// The full session refuses the booking, and its count stays at 1/1.
		book(list, 1); // session 5, 1 of 1
		assertEquals("预约人数已满!", toast());
		assertEquals(" 预约(1/1) ", text(row(list, 1), R.id.zx));
		// The same session is booked twice. The second answer is already booked, and the count
		// stays at 1/2.
		book(list, 0);
		book(list, 0);
		assertEquals("已经预约过!", toast());
		assertEquals(" 预约(1/2) ", text(row(list, 0), R.id.zx));
	}

	@Test
	public void tabsStartAgainAndPagingStopsAtTheEnd() {
		AdvisoryActivity advisory = openAdvisory();
		ListView list = advisory.findViewById(R.id.advisory_list);
		// Switching tabs and back starts the unbooked list again from its first page.
		click(advisory, R.id.y_advisory);
		click(advisory, R.id.n_advisory);
		assertEquals(10, list.getAdapter().getCount());
		// back to the first tab before the booked sessions have come: their reply is not shown
		advisory.findViewById(R.id.y_advisory).performClick();
		click(advisory, R.id.n_advisory);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(" 预约(0/2) ", text(row(list, 0), R.id.zx));
		// Paging adds session 14 as the eleventh row. A second fling at the end only brings the
		// toast.
		scrollToEnd(advisory, list);
		assertEquals(11, list.getAdapter().getCount()); // session 14
		scrollToEnd(advisory, list);
		assertEquals("已经显示所有专家!", toast());
		assertEquals(11, list.getAdapter().getCount());
	}

	/**
	 * Logs in and opens the consultation screen from the home page's second button.
	 */
	private static AdvisoryActivity openAdvisory() {
		ActivityHomePage home = login("zhangsan", "123456");
		click(home, R.id.button2);
		return next(home, AdvisoryActivity.class);
	}

	/**
	 * Taps a row's booking button and presses the negative button, the one that books.
	 */
	private static void book(ListView list, int position) {
		row(list, position).findViewById(R.id.zx).performClick();
		alertButton(DialogInterface.BUTTON_NEGATIVE);
	}

	/**
	 * Opens the chat from a booked row and keeps it for leaveTheChat.
	 */
	private static TalkActivity consult(AdvisoryActivity advisory, ListView list, int position) {
		row(list, position).findViewById(R.id.zx).performClick();
		openChat = next(advisory, TalkActivity.class);
		return openChat;
	}

	/** Stops the chat's poll, which would otherwise run on into the next test. */
	@After
	public void leaveTheChat() {
		// Pausing the chat stops its poll. A test that opened no chat leaves openChat null and
		// skips this.
		if (openChat != null)
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(openChat);
		openChat = null;
	}

}
