/*
 * Drives the activity list, its join flow and detail screen, and the knowledge list and article
 * screen through the UI, logged in as the test account. Each test starts at login and moves from
 * screen to screen with the shared helpers, which run pending service calls before each check.
 * Lists load ten rows a page. Reaching the end adds an eleventh row, and a further fling leaves
 * the count as it is and shows a toast.
 */
package com.renvoto.icare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

/** Jobs 16 to 18: activities (list, join, detail) and type-1 knowledge. */
public class ActivityKnowledgeJobsTest extends JobTest {

	@Test
	public void activitiesPageJoinAndOpenTheDetail() {
		ActivityHomePage home = login("zhangsan", "123456");
		click(home, R.id.button3);
		ActivityActivity activities = next(home, ActivityActivity.class);
		ListView list = (ListView) activities.findViewById(R.id.list_activity);
		// The first page holds ten activities. Row 0 is one the account has already joined, so its
		// button shows the joined label.
		assertEquals(10, list.getCount());
		View first = row(list, 0);
		assertEquals("2027-01-01 14:00", text(first, R.id.activity_time));
		assertEquals("活动1", text(first, R.id.activity_title));
		assertEquals("活动1的内容", text(first, R.id.actity_desc));
		assertEquals("人数1/20", text(first, R.id.people));
		assertEquals("已参与", text(first, R.id.join));

		// The first fling at the last row loads one more activity. The second, with nothing left,
		// keeps eleven rows and shows the all-shown toast.
		scrollToEnd(activities, list);
		assertEquals(11, list.getCount());
		assertEquals("活动11", text(row(list, 10), R.id.activity_title));
		scrollToEnd(activities, list);
		assertEquals("已经显示所有活动信息!", toast());
		assertEquals(11, list.getCount());

		row(list, 2).findViewById(R.id.join).performClick();
		assertEquals("确定要参加此活动?", alertMessage());
		// In this confirm dialog the negative button joins and the positive one cancels, as the
		// last test shows.
		alertButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("参与成功!", toast());
		// A freshly drawn row shows the join: the joined label, and a button that no longer takes
		// clicks.
		View joined = row(list, 2);
		assertEquals("人数1/20", text(joined, R.id.people));
		assertEquals("已参与", text(joined, R.id.join));
		assertFalse(joined.findViewById(R.id.join).hasOnClickListeners());

		// The item click, not the join button, opens the detail screen.
		list.performItemClick(joined, 2, 0);
		next(activities, Activity_DetailActivity.class);
	}

	@Test
	public void activityDetailShowsTheActivityAndGoesBack() {
		ActivityHomePage home = login("zhangsan", "123456");
		home.findViewById(R.id.hdgl).performClick();
		ActivityActivity activities = next(home, ActivityActivity.class);
		ListView list = (ListView) activities.findViewById(R.id.list_activity);
		// Row 1 is the second activity, a full one at 1/1. Its detail screen shows the date and
		// the head count on one line.
		list.performItemClick(row(list, 1), 1, 0);
		Activity_DetailActivity detail = next(activities, Activity_DetailActivity.class);
		assertEquals("活动2", text(detail, R.id.detail_title));
		assertEquals("日期：2027-01-02 14:00  人数：1/1", text(detail, R.id.detail_time));
		assertEquals("活动2的内容", text(detail, R.id.detail_desc));

		// Back builds a new list screen, which loads only the first page of ten again.
		ActivityActivity again = back(detail, ActivityActivity.class);
		assertEquals(10, ((ListView) again.findViewById(R.id.list_activity)).getCount());
	}

	@Test
	public void knowledgePagesTitlesAndOpensAnArticle() {
		ActivityHomePage home = login("zhangsan", "123456");
		click(home, R.id.button4);
		KnowledgeActivity knowledge = next(home, KnowledgeActivity.class);
		ListView list = (ListView) knowledge.findViewById(R.id.knowledge_list);
		assertEquals(10, list.getCount());
		assertEquals("知识1", text(row(list, 0), R.id.know_title));
		scrollToEnd(knowledge, list);
		assertEquals(11, list.getCount());
		scrollToEnd(knowledge, list);
		assertEquals("已经显示所有1型知识!", toast());
		assertEquals(11, list.getCount());

		// Row 10 came from the second page, and its article opens like any other, showing the
		// eleventh item's title and content.
		list.performItemClick(row(list, 10), 10, 10);
		Know_DetailActivity detail = next(knowledge, Know_DetailActivity.class);
		assertEquals("知识11", text(detail, R.id.detail_title));
		assertEquals("知识11的内容", text(detail, R.id.detail_desc));

		KnowledgeActivity again = back(detail, KnowledgeActivity.class);
		// The reopened list starts again from the first item.
		assertEquals("知识1", text(row((ListView) again.findViewById(R.id.knowledge_list), 0), R.id.know_title));
	}

	/** Only a 0 answer counts the join: cancel, a full activity and a repeated join leave the count. */
	@Test
	public void joinCountsOnlyWhenTheServiceAccepts() {
		ActivityHomePage home = login("zhangsan", "123456");
		click(home, R.id.button3);
		ActivityActivity activities = next(home, ActivityActivity.class);
		ListView list = (ListView) activities.findViewById(R.id.list_activity);

		// Row 1 is full, so the join is refused: the count stays at 1/1 and the button keeps its
		// unjoined label.
		View full = row(list, 1);
		full.findViewById(R.id.join).performClick();
		alertButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("参与失败，人数已满!", toast());
		assertEquals("人数1/1", text(row(list, 1), R.id.people));
		assertEquals("参  与", text(row(list, 1), R.id.join));

		// Cancel sends nothing; a row drawn before the join, tapped again, gets -1 from the service.
		View shown = row(list, 3);
		shown.findViewById(R.id.join).performClick();
		alertButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("人数0/20", text(row(list, 3), R.id.people));
		shown.findViewById(R.id.join).performClick();
		// This confirmed join succeeds. The view drawn earlier still carries its listener, so
		// tapping it asks to join again.
		alertButton(DialogInterface.BUTTON_NEGATIVE);
		shown.findViewById(R.id.join).performClick();
		alertButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("参与失败!", toast());
		assertEquals("人数1/20", text(row(list, 3), R.id.people));
	}
}
