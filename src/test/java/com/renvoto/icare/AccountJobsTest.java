package com.renvoto.icare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.ActionBar;

import org.junit.Test;

/** Jobs 1 to 7 and 19: start, log in, register, passwords, settings menu, waiting screen. */
public class AccountJobsTest extends JobTest {

	@Test
	public void startShowsLoginUnderTheActionBar() {
		ActivityLogin login = launch();
		ActionBar bar = login.getActionBar();
		assertNotNull(bar);
		assertEquals("登 录", text(bar.getCustomView(), R.id.title));
		assertNotNull(login.findViewById(R.id.username));
		assertNotNull(login.findViewById(R.id.password));
	}

	@Test
	public void loginOpensTheHomePageAndKeepsTheAccount() {
		ActivityHomePage home = login("zhangsan", "123456");
		assertEquals("zhangsan", MyApp.getInstance().getMember_account());
		assertEquals(Boolean.TRUE, MyApp.getInstance().getLogined());
		assertNotNull(home);
	}

	private static String text(android.view.View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}
}
