/*
 * Tests HomeActivity's tabs and badges and the background work that polls for new orders and
 * reports the device position. The tab test drives the ViewPager with taps and with made-up swipe
 * events, lets its scroll settle frame by frame, then reads the cursor's left margin and the
 * colours of the tab labels. Robolectric does not run started services or alarms by itself, so the
 * tests take each queued intent from the shadow application and build the service with it,
 * following the chain one step at a time. poll runs MyDotService and counts its log lines to know
 * when the server's answers have arrived.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ec_service.service.DotReceiver;
import com.example.ec_service.service.DotTimerService;
import com.example.ec_service.service.HeartReceiver;
import com.example.ec_service.service.MyDotService;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.NewsActivity;
import com.example.ec_service.utils.Consts;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 (Home), 23 (position report) and 24 (new-order polling). */
public class HomeJobsTest extends AppCase {
	/**
	 * The text colours of the selected and unselected tab labels, compared with
	 * getCurrentTextColor.
	 */
	private static final int SELECTED = 0xff330066, UNSELECTED = 0xffbcbcbc;

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static TextView badge(HomeActivity home, int targetId) {
		// The badge is expected to be the second child of the target view's parent.
		return (TextView) ((ViewGroup) home.findViewById(targetId).getParent()).getChildAt(1);
	}

	private static int color(HomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getCurrentTextColor();
	}

	private static int cursorMargin(HomeActivity home) {
		// The cursor's left margin is the tab index times the cursor width, for example 2 × tab
		// for the finished tab.
		return ((LinearLayout.LayoutParams) home.findViewById(R.id.tv_home_cursor).getLayoutParams()).leftMargin;
	}

	private static void settle(View pager) {
		// Sixty frames of 16 ms, about one second. Calling computeScroll each frame moves the
		// pager's scroller forward until it rests on a page.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	private static void swipe(View pager, float fromX, float toX) {
		// Sends a down event, then ten moves 10 ms apart, then an up at 110 ms, all at y 100. From
		// 20 to 300, each move goes 28 px further.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, 100, 0));
		settle(pager);
	}

	// Job 5: tabs by tap and swipe move the cursor and colours; badges from the poll, the news badge cleared by News.
	@Test
	public void tabsByTapAndSwipeAndBadgesFromThePoll() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_home_activity);
		int tab = home.findViewById(R.id.tv_home_cursor).getWidth();
		// Three tabs share the pager's width, so the cursor is one third of it.
		assertEquals(pager.getWidth() / 3, tab);
		home.findViewById(R.id.tv_home_finished_order).performClick();
		settle(pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2 * tab, cursorMargin(home));
		assertEquals(SELECTED, color(home, R.id.tv_home_finished_order));
		assertEquals(UNSELECTED, color(home, R.id.tv_home_new_order));
		// A swipe to the right goes back from page 2 to page 1, and a swipe to the left goes
		// forward again.
		swipe(pager, 20, 300);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(tab, cursorMargin(home));
		assertEquals(SELECTED, color(home, R.id.tv_home_got_order));
		assertEquals(UNSELECTED, color(home, R.id.tv_home_finished_order));
		swipe(pager, 300, 20);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2 * tab, cursorMargin(home));
		home.findViewById(R.id.tv_home_new_order).performClick();
		settle(pager);
		assertEquals(0, cursorMargin(home));
		assertEquals(SELECTED, color(home, R.id.tv_home_new_order));

		assertEquals(View.GONE, badge(home, R.id.tv_home_new_order).getVisibility());
		poll(1);
		// The first poll's answers give 3 new orders and 2 news items.
		assertEquals("3", badge(home, R.id.tv_home_new_order).getText().toString());
		assertEquals(View.VISIBLE, badge(home, R.id.tv_home_new_order).getVisibility());
		assertEquals("2", badge(home, R.id.bt_home_news).getText().toString());
		assertEquals(View.VISIBLE, badge(home, R.id.bt_home_news).getVisibility());
		home.findViewById(R.id.bt_home_news).performClick();
		// Tapping news hides its badge at once, and the second poll, made after News has loaded,
		// leaves it hidden.
		assertEquals(View.GONE, badge(home, R.id.bt_home_news).getVisibility());
		NewsActivity news = AppStart.follow(home);
		ListView list = news.findViewById(R.id.lv_news);
		AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		poll(2);
		assertEquals(View.GONE, badge(home, R.id.bt_home_news).getVisibility());
	}

	/** Runs the poll service (as the heartbeat does) until the n-th answers of both its counts are in (it logs them). */
	private static void poll(int n) throws Exception {
		// Each run of the service logs one line per count, so after n runs the filter should find
		// 2n lines. This works only if every line in that tag with these prefixes comes from a
		// poll.
		Robolectric.buildService(MyDotService.class).create().startCommand(0, 1);
		AppStart.waitFor(() -> ShadowLog.getLogsForTag("MyDotService").stream()
				.filter(l -> l.msg.startsWith("4未读消息") || l.msg.startsWith("44新订单")).count() == 2 * n);
	}

	// Job 5: a worker who has not joined sees the guide until tapped (flag stored) and starts no service.
	@Test
	public void newcomerSeesTheGuideOnceAndStartsNoService() throws Exception {
		HomeActivity home = loggedIn(NEWCOMER, NEWCOMER_PWD);
		// A worker who has not joined gets a toast, and Home starts no service.
		assertTrue(ShadowToast.showedToast("还未完成申请加入"));
		assertNull(shadowOf(app()).getNextStartedService());
		FrameLayout frame = (FrameLayout) home.findViewById(R.id.my_content_view).getParent();
		// The guide image sits over the content as the second child of the FrameLayout. Tapping it
		// removes it and stores the flag, so the next launch shows the content alone.
		assertEquals(2, frame.getChildCount());
		ImageView guide = (ImageView) frame.getChildAt(1);
		assertEquals(R.drawable.guid_apply_join01, shadowOf(guide.getDrawable()).getCreatedFromResId());
		guide.performClick();
		assertEquals(1, frame.getChildCount());
		assertEquals("flag01", app().getSharedPreferences("my_pref", 0).getString("guide_activity_01", null));
		home.findViewById(R.id.tv_home_got_order).performClick();
		ListView received = (ListView) home.findViewById(R.id.lv_got_order);
		ServeJobsTest.pull(received);
		ServeJobsTest.pull(received); // the first pull's header has closed again, so this one refreshes too
		// Two log lines mean that both pulls refreshed, and the not-yet-joined check refused each
		// one.
		assertEquals(2, ShadowLog.getLogsForTag("GotOrderFragment").stream().filter(l -> l.msg.equals("已接订单___刷新, 还未申请加入!")).count());
		HomeActivity again = (HomeActivity) AppStart.launch();
		assertEquals(1, ((FrameLayout) again.findViewById(R.id.my_content_view).getParent()).getChildCount());
	}

	// Job 23: DotTimerService → LocationClient → ApplicationData's listener → Position/Report.
	@Test
	public void joinedWorkerReportsTheDevicePosition() throws Exception {
		// The simulated position has latitude 23.13 and longitude 113.32. The server stores it as
		// "longitude,latitude", which gives "113.32,23.13".
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.32);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		loggedIn(WORKER, WORKER_PWD);
		// After logging in, a worker who has joined has DotTimerService queued. The test builds it
		// and runs it with that intent.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(DotTimerService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(DotTimerService.class, started).create().startCommand(0, 1);
		AppStart.waitFor(() -> "113.32,23.13".equals(server.user(WORKER).optString("position")));
	}

	// Job 24: heartbeat alarm → DotReceiver → MyDotService → orderCounts → badge; HeartReceiver likewise.
	@Test
	public void heartbeatPollsTheOpenOrdersIntoTheHomeBadge() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		// Creating the service schedules the repeating alarm. The test then checks its interval
		// and that it targets DotReceiver.
		Robolectric.buildService(DotTimerService.class, shadowOf(app()).getNextStartedService()).create();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(Consts.HEARTBEAT_INTERVAL, alarm.interval);
		assertEquals(DotReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Sending the PendingIntent delivers the heartbeat broadcast, and the receiver queues
		// MyDotService.
		alarm.operation.send();
		AppStart.waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		Intent poll = shadowOf(app()).getNextStartedService();
		assertEquals(MyDotService.class.getName(), poll.getComponent().getClassName());
		Robolectric.buildService(MyDotService.class, poll).create().startCommand(0, 1);
		AppStart.waitFor(() -> badge(home, R.id.tv_home_new_order).getVisibility() == View.VISIBLE);
		assertEquals("3", badge(home, R.id.tv_home_new_order).getText().toString());

		// After this change to order 103, the next poll counts one new order fewer, so the badge
		// goes from 3 to 2. HeartReceiver queues MyDotService the same way DotReceiver does.
		server.order(103).put("status", "1");
		app().sendBroadcast(new Intent(app(), HeartReceiver.class));
		AppStart.waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		Robolectric.buildService(MyDotService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
		AppStart.waitFor(() -> "2".equals(badge(home, R.id.tv_home_new_order).getText().toString()));
	}
}
