/*
 * Drives the blood glucose part through the UI: the home page buttons and bottom bar, the glucose
 * screen, the input screen with its wheel dialogs, and the paged history. Two tests also build the
 * wheel helpers directly on an inflated layout. drag moves a wheel of the latest dialog by sending
 * touch events, and save presses that dialog's confirm button. A submitted reading is checked
 * twice: on the history list, and when the input screen is reopened for the same day.
 */
package com.renvoto.icare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renvoto.icare.ui.WheelMain;
import com.renvoto.icare.ui.WheelNumberMain;
import com.renvoto.icare.ui.WheelView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 to 12: home page, bottom bar, blood glucose, glucose input with its wheels, history. */
public class GlucoseJobsTest extends JobTest {

	/**
	 * Each home button opens its section and finishes the home page. The section's back button
	 * then opens a new home page for the next round.
	 */
	@Test
	public void homePageOpensTheFourSectionsAndTheirBackButtonsReturn() {
		ActivityHomePage home = login("zhangsan", "123456");
		assertMarked(home, R.id.homepage, R.drawable.home);
		int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
		List<Class<? extends Activity>> screens = List.of(ActivityGLU.class, AdvisoryActivity.class,
				ActivityActivity.class, KnowledgeActivity.class);
		for (int i = 0; i < 4; i++) {
			click(home, buttons[i]);
			Activity screen = next(home, screens.get(i));
			assertTrue(home.isFinishing());
			home = back(screen, ActivityHomePage.class);
		}
	}

	@Test
	public void bottomBarOpensEachTabMarksItAndSlidesByOrder() {
		Activity screen = login("zhangsan", "123456");
		int[] tabs = {R.id.xtlr, R.id.zjzx, R.id.hdgl, R.id.ixzs, R.id.homepage};
		int[] pictures = {R.drawable.xtsr2, R.drawable.zjzx2, R.drawable.hdgl2, R.drawable.ixzs2, R.drawable.home};
		int[] slides = {R.anim.back_left_in, R.anim.push_left_in, R.anim.push_left_in, R.anim.push_left_in,
				R.anim.back_left_in};
		List<Class<? extends Activity>> screens = List.of(ActivityGLU.class, AdvisoryActivity.class,
				ActivityActivity.class, KnowledgeActivity.class, ActivityHomePage.class);
		for (int i = 0; i < tabs.length; i++) {
			click(screen, tabs[i]);
			Activity left = screen;
			screen = next(left, screens.get(i));
			assertTrue(left.isFinishing());
			assertMarked(screen, tabs[i], pictures[i]);
			assertEquals(slides[i], shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
		}
	}

	@Test
	public void bloodGlucoseOpensInputAndHistoryAndGoesBackHome() {
		ActivityGLU glu = glu();
		click(glu, R.id.btnGLUInput);
		glu = back(next(glu, ActivityInput.class), ActivityGLU.class);
		click(glu, R.id.btnHistory);
		glu = back(next(glu, ActivityHistory.class), ActivityGLU.class);
		back(glu, ActivityHomePage.class);
	}

	@Test
	public void inputLoadsTheDayChangesItWithTheWheelsAndSubmits() {
		ActivityGLU glu = glu();
		click(glu, R.id.btnGLUInput);
		ActivityInput input = next(glu, ActivityInput.class);
		// Today's record loads on opening: a first reading of 06.00 at 7:00. Because a record
		// exists, the submit button shows the change label.
		assertEquals("06.00", text(input, R.id.firstInput));
		assertEquals("7:00", text(input, R.id.firstTime));
		assertEquals("修       改", text(input, R.id.btnSubmit));

		// a year back has no record; the date wheels start from today again
		click(input, R.id.inputDate);
		// One row up on the year wheel picks the same day a year back.
		drag(R.id.year, -1);
		save();
		assertEquals(day(LocalDate.now().minusYears(1)), text(input, R.id.inputDate));
		assertEquals("", text(input, R.id.firstInput));
		click(input, R.id.inputDate);
		save();
		assertEquals("06.00", text(input, R.id.firstInput));

		click(input, R.id.firstInput);
		// The second digit wheel starts on 6, taken from 06.00.
		assertEquals(6, wheel(R.id.number2).getCurrentItem());
		// Four rows move the first digit from 0 to 4. At 40 the other three wheels keep only 0,
		// since 40.00 is the top value.
		drag(R.id.number1, 4);
		for (int id : new int[] {R.id.number2, R.id.number3, R.id.number4})
			assertEquals(1, wheel(id).getAdapter().getItemsCount());
		// Back to 1, the second digit stays at the 0 that 40 set. Five rows on the last wheel then
		// give 10.05.
		drag(R.id.number1, -3);
		drag(R.id.number4, 5);
		save();
		assertEquals("10.05", text(input, R.id.firstInput));
		click(input, R.id.firstTime);
		// Hour 7 plus two rows is 9, and minute 0 plus five rows is 5. Minutes are padded to two
		// digits and hours are not, which gives 9:05.
		drag(R.id.hour, 2);
		drag(R.id.min, 5);
		save();
		assertEquals("9:05", text(input, R.id.firstTime));

		// Submit shows the success toast and opens the glucose screen.
		click(input, R.id.btnSubmit);
		assertEquals("提交成功!", toast());
		glu = next(input, ActivityGLU.class);
		click(glu, R.id.btnHistory);
		ActivityHistory history = next(glu, ActivityHistory.class);
		ListView list = history.findViewById(R.id.listHistory);
		// A history row shows the time and the reading, separated by two spaces.
		assertEquals("9:05  10.05", text(row(list, 0), R.id.txtFirst));
		assertEquals("  ", text(row(list, 0), R.id.txtSecond)); // no reading, so no time is sent
		glu = back(history, ActivityGLU.class);
		click(glu, R.id.btnGLUInput);
		// Reopening the input screen shows today's changed reading.
		assertEquals("10.05", text(next(glu, ActivityInput.class), R.id.firstInput));
	}

	/**
	 * A reading saved for a day a year back shows only on that day. Today keeps 06.00, while the
	 * older day has an empty first field and 05.50 in the second.
	 */
	@Test
	public void anotherDaysRecordShowsOnlyItsOwnReadings() {
		ActivityGLU glu = glu();
		click(glu, R.id.btnGLUInput);
		ActivityInput input = next(glu, ActivityInput.class);
		click(input, R.id.inputDate);
		drag(R.id.year, -1);
		save();
		// Typing bypasses the number wheel, and only the second field is filled.
		type(input, R.id.secondInput, "05.50");
		click(input, R.id.btnSubmit);
		glu = next(input, ActivityGLU.class);

		click(glu, R.id.btnGLUInput);
		input = next(glu, ActivityInput.class);
		assertEquals("06.00", text(input, R.id.firstInput));
		click(input, R.id.inputDate);
		drag(R.id.year, -1);
		save();
		assertEquals("", text(input, R.id.firstInput)); // that day has no first reading
		assertEquals("05.50", text(input, R.id.secondInput));
	}

	/**
	 * History shows one row per day, newest first, ten to a page: today down to nine days back.
	 * The next page adds an eleventh day with 06.10, and a further fling adds nothing and shows a
	 * toast.
	 */
	@Test
	public void historyShowsTheDaysNewestFirstAPageAtATime() {
		ActivityGLU glu = glu();
		click(glu, R.id.btnHistory);
		ActivityHistory history = next(glu, ActivityHistory.class);
		ListView list = history.findViewById(R.id.listHistory);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(day(LocalDate.now()), text(row(list, 0), R.id.txtDate));
		assertEquals("7:00  06.00", text(row(list, 0), R.id.txtFirst));
		assertEquals(day(LocalDate.now().minusDays(9)), text(row(list, 9), R.id.txtDate));
		scrollToEnd(history, list);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("7:00  06.10", text(row(list, 10), R.id.txtFirst));
		scrollToEnd(history, list);
		assertEquals("已经显示所有历史记录!", toast());
		assertEquals(11, list.getAdapter().getCount());
	}

	/**
	 * Each round sets one field to 00.00 and the rest to 07.00. The toast names that field by the
	 * character at its index in the four-character string, and the submit is refused.
	 */
	@Test
	public void inputRefusesAZeroReadingInAnyFieldAndSendsNothing() {
		ActivityGLU glu = glu();
		click(glu, R.id.btnGLUInput);
		ActivityInput input = next(glu, ActivityInput.class);
		int[] fields = {R.id.firstInput, R.id.secondInput, R.id.thirdInput, R.id.fourthInput};
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++)
				type(input, fields[j], j == i ? "00.00" : "07.00");
			click(input, R.id.btnSubmit);
			assertEquals("第" + "一二三四".charAt(i) + "次输入值不能为0!", toast());
		}
		// No screen was started and history still shows 06.00, so none of the four refused submits
		// changed the record.
		assertNull(shadowOf(input).getNextStartedActivity());
		glu = back(input, ActivityGLU.class);
		click(glu, R.id.btnHistory);
		ListView list = next(glu, ActivityHistory.class).findViewById(R.id.listHistory);
		assertEquals("7:00  06.00", text(row(list, 0), R.id.txtFirst));
	}

	@Test
	public void numberWheelsRunFromZeroToFortyAndGiveTwoDecimals() {
		// Built outside any screen, on an inflated number picker layout with no dialog.
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.numberpicker, null);
		WheelNumberMain wheels = new WheelNumberMain(view);
		wheels.initNumberPicker(1, 2, 3, 4);
		// The four wheels give two digits, a point and two decimals, so 1, 2, 3, 4 read 12.34.
		assertEquals("12.34", wheels.getNumber());
		WheelView first = view.findViewById(R.id.number1);
		first.setCurrentItem(5); // the first digit wraps after 4
		assertEquals("02.34", wheels.getNumber());
		// At 4 the other three wheels drop to 0, which gives 40.00.
		first.setCurrentItem(4);
		assertEquals("40.00", wheels.getNumber());
		// Below 4 the second wheel has all ten digits again. Initialised with a first digit of 4,
		// it has only 0.
		first.setCurrentItem(3);
		WheelView second = view.findViewById(R.id.number2);
		assertEquals(10, second.getAdapter().getItemsCount());
		wheels.initNumberPicker(4, 0, 0, 0);
		assertEquals(1, second.getAdapter().getItemsCount());
	}

	@Test
	public void timeAndDateWheelsGivePaddedMinutesAndDaysOfTheMonth() {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		View view = inflater.inflate(R.layout.timepicker, null);
		// Built this way, initDateTimePicker takes an hour and a minute, and getTime gives an
		// unpadded hour, a colon and a padded minute.
		WheelMain time = new WheelMain(view, true, false);
		time.initDateTimePicker(23, 5);
		assertEquals("23:05", time.getTime());
		((WheelView) view.findViewById(R.id.hour)).setCurrentItem(24);
		// Item 24 on the hour wheel reads as hour 0, so the hour wraps after 23.
		assertEquals("0:05", time.getTime());

		view = inflater.inflate(R.layout.timepicker, null);
		WheelMain date = new WheelMain(view);
		// The month argument counts from 0, so 2 shows as month 3 in the text.
		date.initDateTimePicker(2024, 2, 31);
		assertEquals("2024-3-31", date.getTime());
		((WheelView) view.findViewById(R.id.month)).setCurrentItem(1);
		// Month item 1 is February, and day 31 is clamped to 29 because 2024 is a leap year.
		assertEquals("2024-2-29", date.getTime());
		((WheelView) view.findViewById(R.id.year)).setCurrentItem(2025 - 1950);
		// The year wheel's item 0 is 1950, so this item is 2025. That is not a leap year, and the
		// day drops to 28.
		assertEquals("2025-2-28", date.getTime());
	}

	/**
	 * Logs in and opens the glucose screen from the home page's first button.
	 */
	private static ActivityGLU glu() {
		ActivityHomePage home = login("zhangsan", "123456");
		click(home, R.id.button1);
		return next(home, ActivityGLU.class);
	}

	/**
	 * Checks which button in the bottom bar is checked, and that its top drawable (index 1 of the
	 * compound drawables) was made from the expected picture.
	 */
	private static void assertMarked(Activity screen, int tab, int picture) {
		assertEquals(tab, ((RadioGroup) screen.findViewById(R.id.bottomNavigationBarInclude)).getCheckedRadioButtonId());
		RadioButton button = screen.findViewById(tab);
		assertEquals(picture, shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
	}

	/**
	 * The wheels live in the latest dialog, so this finds them in the picker opened last.
	 */
	private static WheelView wheel(int id) {
		return latestDialog().findViewById(id);
	}

	/** Drags a wheel of the latest dialog by whole rows; a positive count brings the later items. */
	private static void drag(int id, int rows) {
		WheelView wheel = wheel(id);
		// One row is taken as a fifth of the wheel's height, using integer division. For a
		// positive count the finger moves up from the middle, which brings later items.
		float y = wheel.getHeight() / 2f, to = y - rows * (wheel.getHeight() / 5);
		// All three events share one time stamp, and x stays at 10.
		long t = SystemClock.uptimeMillis();
		for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, to},
				{MotionEvent.ACTION_UP, to}})
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 10, e[1], 0));
	}

	/**
	 * Presses the latest dialog's confirm button and runs any calls it starts, such as loading the
	 * chosen day's record.
	 */
	private static void save() {
		latestDialog().findViewById(R.id.btn_pos).performClick();
		settle();
	}

	/**
	 * Month and day are not padded, to match the date text that the input and history screens
	 * show.
	 */
	private static String day(LocalDate day) {
		return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
	}
}
