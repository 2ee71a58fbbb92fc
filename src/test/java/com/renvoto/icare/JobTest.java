package com.renvoto.icare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvoto.icare.webservice.WebService;

import java.io.File;
import java.time.LocalDateTime;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by the job tests: the web service stand-in runs with the tests' own data, and the
 * screens are driven as a user would, starting from the launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	protected WebService service;
	/** When the stand-in started: the sessions in the test data are dated from it. */
	protected LocalDateTime started;

	/** Web service calls not yet answered. */
	private static final AtomicInteger calls = new AtomicInteger();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	@Before
	public void startService() throws Exception {
		service = new WebService(WebService.DEFAULT_PORT, new File("src/test/resources/data.xml"));
		started = LocalDateTime.now();
		service.start();
		// AsyncTask work runs one at a time, as AsyncTask.execute does, and is counted.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			calls.incrementAndGet();
			worker.execute(() -> {
				try {
					task.run();
				} finally {
					calls.decrementAndGet();
				}
			});
		});
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Runs the main looper until every web service call has answered and been handled. */
	protected static void settle() {
		do {
			waitFor("the web service calls", () -> calls.get() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		} while (calls.get() > 0);
	}

	/** Runs the main looper until the condition holds, for work that comes later (polls, pictures). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The launcher screen, as the manifest names it. */
	protected static ActivityLogin launch() {
		return Robolectric.buildActivity(ActivityLogin.class).setup().get();
	}

	/** Opens the screen that the given one started, checking that it is the expected one. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		settle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		// The new screen's own calls, started in onCreate, answer before the test goes on.
		settle();
		return activity;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The action bar's back button, and the screen it opens. */
	protected static <T extends Activity> T back(Activity from, Class<T> expected) {
		from.getActionBar().getCustomView().findViewById(R.id.leftButton).performClick();
		assertTrue(from.isFinishing());
		return next(from, expected);
	}

	/**
	 * What a list tells its screen when a finger leaves it at its last row, twice: the second fling
	 * comes before the first page has answered.
	 */
	protected static void scrollToEnd(AbsListView.OnScrollListener screen, ListView list) {
		int count = list.getAdapter().getCount();
		for (int i = 0; i < 2; i++) {
			screen.onScroll(list, 0, count, count);
			screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		settle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in from the launcher screen and returns the home page that opens. */
	protected static ActivityHomePage login(String account, String password) {
		ActivityLogin login = launch();
		type(login, R.id.username, account);
		type(login, R.id.password, password);
		click(login, R.id.btnLogin);
		return next(login, ActivityHomePage.class);
	}

	/** The message of the latest AlertDialog (the base screen's dialog()). */
	protected static String alertMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	protected static void alertButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		settle();
	}

	/** The latest dialog, e.g. a MyAlertDialog with its wheels. */
	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A list row as the list shows it, with its listeners. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
