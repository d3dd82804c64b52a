/*
 * Simulates push broadcasts, each carrying a JPush action, a notification id and a JSON extra
 * naming a type, and checks what the app's receivers do.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 26: push notifications received and opened. */
public class PushTest extends AppCase {
	/**
	 * Sends the broadcast, idles the main looper so receivers handle it, then returns the next
	 * activity the application started.
	 */
	private static Intent push(String action, String type) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void pushRefreshesListsAndOpensHomeOnItsTab() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		// A received newOrder push must send REFRESH_GOT_ORDERS_LIST.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "newOrder");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "REFRESH_GOT_ORDERS_LIST".equals(i.getAction())));
		Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "receivedOrder");
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("receivedOrder", opened.getStringExtra("type"));
		// onNewIntent is protected, so it is called by reflection. A receivedOrder intent must
		// move the home pager to tab 1.
		ReflectionHelpers.callInstanceMethod(home, "onNewIntent", ClassParameter.from(Intent.class, opened));
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_home_activity)).getCurrentItem());
	}

	@Test
	public void openedPushWhenLoggedOutStartsSplash() {
		// With no login, opening a push starts SplashActivity instead of home.
		Intent opened = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "newOrder");
		assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
	}
}
