/*
 * Tests the new-order list on the home screen, the offer screen a rob button leads to, and the
 * picture viewer, under Robolectric against the stub server. The list adapter reports one more
 * entry than there are orders, so orders() waits for count + 1 and row() shifts each order index
 * by one. stored() reads the order ids kept in the app's myOrders.db, and pullDown() fakes a drag
 * to trigger a refresh. The first test mutates, stops and replaces the inherited server, so its
 * steps depend on running in that order.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.ImagePagerActivity;
import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.ui.OfferActivity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 (new orders), 7 (offer) and 25 (image viewer). */
public class NewOrderJobsTest extends AppCase {

	/**
	 * Polls until the adapter reports count + 1 entries, so a count of 3 waits for 4. The extra
	 * entry comes before the orders, which is why row() adds one.
	 */
	private static XListView orders(HomeActivity home, int count) throws Exception {
		XListView list = (XListView) home.findViewById(R.id.lv_new_order);
		AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 1);
		return list;
	}

	private static View row(XListView list, int k) {
		return list.getAdapter().getView(k + 1, null, list);
	}

	/**
	 * Opens the app's database read-only with its own handle and lists NEW_ORDERS ids ordered by
	 * _id, so the expected lists compare in a fixed order.
	 */
	private static List<String> stored() {
		List<String> ids = new ArrayList<String>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("myOrders.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		// try-with-resources closes the cursor before the database is closed below.
		try (Cursor c = db.rawQuery("select ORDER_ID from NEW_ORDERS order by _id", null)) {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		}
		db.close();
		return ids;
	}

	/**
	 * Sends a down at y=10, ten moves from y=60 to y=510 in 50-pixel steps with times offset by y,
	 * then an up at 510. This is a 500-pixel downward drag in proper gesture order.
	 */
	private static void pullDown(XListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 510; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 510, 0));
	}

	// Job 6: list from the server kept in SQLite, read back on the next open, pull to refresh, ignore; status 99 → login.
	@Test
	public void newOrdersAreCachedRefreshedAndIgnored() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		XListView list = orders(home, 3);
		assertEquals("空调维修", ((TextView) row(list, 0).findViewById(R.id.tv_newOrder_item_type)).getText().toString());
		assertEquals("厨房水管漏水", ((TextView) row(list, 2).findViewById(R.id.tv_newOrder_item_remark)).getText().toString());
		// The fetched orders are stored in SQLite in server order.
		assertEquals(Arrays.asList("101", "102", "103"), stored());

		// Order 103 is marked status 1 on the server and the app is relaunched. The cached three
		// orders show first, and only the pull-to-refresh drops 103 from both the list and the
		// database.
		server.order(103).put("status", "1");
		HomeActivity again = (HomeActivity) AppStart.launch();
		XListView cached = orders(again, 3);
		pullDown(cached);
		// Three adapter entries means two orders.
		AppStart.waitFor(() -> cached.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("101", "102"), stored());

		// Cancelling the ignore dialog leaves every entry in place.
		row(cached, 0).findViewById(R.id.bt_newOrder_item_ignore).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_pop_ignoreOrder_cancel).performClick();
		assertEquals(3, cached.getAdapter().getCount());
		row(cached, 0).findViewById(R.id.bt_newOrder_item_ignore).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming closes the dialog and removes order 101 from both the adapter and the
		// database, leaving 102 first.
		dialog.findViewById(R.id.bt_pop_ignoreOrder_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, cached.getAdapter().getCount());
		assertEquals("冰箱维修", ((TextView) row(cached, 0).findViewById(R.id.tv_newOrder_item_type)).getText().toString());
		assertEquals(Arrays.asList("102"), stored());
		// With the server stopped, a refresh fails with a toast and leaves the cache untouched.
		server.stop();
		pullDown(cached);
		AppStart.waitFor(() -> "服务器异常，刷新失败！".equals(toast()));
		assertEquals(Arrays.asList("102"), stored());
		// A fresh server built from the same fixture file replaces the stopped one for the
		// remaining steps.
		server = AppStart.backend("stubs/server/sample-data.json");

		// With a bogus session, the next refresh must finish home, toast the expiry and start
		// LoginActivity. ApplicationData.getDataNewOrdersFlag is expected to read service
		// afterwards.
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putString("sessionID", "bogus").commit();
		pullDown(cached);
		AppStart.waitFor(() -> again.isFinishing());
		assertEquals("登录已失效，请重新登录！", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("service", ApplicationData.getDataNewOrdersFlag);
	}

	// Jobs 7, 25: rob → offer detail; a picture opens the viewer (n/total, the served 48 px picture); empty price refused; offer taken.
	@Test
	public void robShowsTheOrderAndItsPicturesThenTakesTheOffer() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		XListView list = orders(home, 3);
		// Rob on the first order, 101, opens OfferActivity, which loads its details
		// asynchronously, so the customer name is awaited before the other fields are read.
		row(list, 0).findViewById(R.id.bt_newOrder_item_rob).performClick();
		OfferActivity offer = AppStart.follow(home);
		AppStart.waitFor(() -> "李女士".equals(text(offer, R.id.tv_offer_cusName)));
		assertEquals("EC20150426101", text(offer, R.id.tv_offer_orderNum));
		assertEquals("格力", text(offer, R.id.tv_offer_proName));
		assertEquals("空调", text(offer, R.id.tv_offer_repairType));
		assertEquals("2015-04-27 09:00", text(offer, R.id.tv_offer_reachTime));
		assertEquals("空调不制冷", text(offer, R.id.tv_offer_remark));
		// The offer shows the worker's own visit fee, the same 30 that Mine shows.
		assertEquals("30元", text(offer, R.id.tv_offer_myReachMoney));

		GridView pictures = (GridView) offer.findViewById(R.id.gv_offer_images);
		assertEquals(2, pictures.getAdapter().getCount());
		// Tapping picture 1 opens the viewer on that page, and the one-based indicator shows 2/2.
		pictures.performItemClick(pictures.getAdapter().getView(1, null, pictures), 1, 1);
		ImagePagerActivity viewer = AppStart.follow(offer);
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(2, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		assertEquals("2/2", text(viewer, R.id.indicator));
		// Turning to page 0 updates the indicator. The image loads asynchronously, so the wait
		// ends only once a bitmap 48 pixels wide is shown.
		pages.setCurrentItem(0);
		assertEquals("1/2", text(viewer, R.id.indicator));
		AppStart.waitFor(() -> {
			Drawable shown = ((ImageView) pages.getChildAt(0).findViewById(R.id.image)).getDrawable();
			return shown instanceof BitmapDrawable && shown.getIntrinsicWidth() == 48;
		});

		// An empty price is refused, and order 101 stays at status 0 on the server.
		offer.findViewById(R.id.bt_offer_submit).performClick();
		AppStart.waitFor(() -> "提交失败，请输入正确的报价".equals(toast()));
		assertEquals("0", server.order(101).getString("status"));
		((EditText) offer.findViewById(R.id.et_offer_repairMoney)).setText("80");
		// A price of 80 sets 101 to status 1 with worker 1 and predict 80, and the home list drops
		// to two orders.
		offer.findViewById(R.id.bt_offer_submit).performClick();
		AppStart.waitFor(() -> offer.isFinishing());
		assertEquals("报价已提交，等待用户确认！", toast());
		assertEquals("1", server.order(101).getString("status"));
		assertEquals(1, server.order(101).getInt("worker"));
		assertEquals("80", server.order(101).getString("predict"));
		orders(home, 2);
	}
}
