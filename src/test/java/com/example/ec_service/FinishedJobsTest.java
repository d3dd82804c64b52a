/*
 * Tests the finished-orders tab, the two forms for changing an order's charge and the news screen,
 * all against the backend server after logging in as WORKER. finishedList and changeCharge do the
 * shared setup: they switch Home to the finished tab, wait for the list to load, and open
 * ChangeChargeActivity2 from the first row. Rows are built with ServeJobsTest.row, and refreshes
 * are started with ServeJobsTest.pull. The tests change records directly through server.order to
 * check that the app shows fresh values, keeps a copy in SQLite and handles refusals from the
 * server.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ec_service.entity.Order;
import com.example.ec_service.ui.ChangeChargeActivity;
import com.example.ec_service.ui.ChangeChargeActivity2;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.ui.NewsActivity;
import com.example.ec_service.utils.ApplicationData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10 (finished orders, changing the charge) and 11 (news). */
public class FinishedJobsTest extends AppCase {
	/** Home on its finished-orders tab, with the list loaded (the header row counts). */
	private static ListView finishedList(HomeActivity home) throws Exception {
		// Tapping the tab label switches the pager to the finished-orders page.
		home.findViewById(R.id.tv_home_finished_order).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_finished_order);
		// A count of 4 means the header row plus the three finished orders in the sample data,
		// which matches the three rows later read from SQLite.
		AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		return list;
	}

	private static String rowText(ListView list, int k, int id) {
		// Builds row k with ServeJobsTest.row and returns the text of view id in that row.
		return ((TextView) ServeJobsTest.row(list, k).findViewById(id)).getText().toString();
	}

	private static ChangeChargeActivity2 changeCharge(HomeActivity home) throws Exception {
		// The change-charge button on the first row starts ChangeChargeActivity2. The wait ends
		// once the order number has been loaded from the server.
		ServeJobsTest.row(finishedList(home), 0).findViewById(R.id.bt_finished_order_item_changeCharge).performClick();
		ChangeChargeActivity2 change = AppStart.follow(home);
		AppStart.waitFor(() -> "EC20150420301".equals(text(change, R.id.tv_changeCharge2_orderNum)));
		return change;
	}

	@Test
	public void finishedListShowsPaymentAndIsReadBackFromSqlite() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		ListView list = finishedList(home);
		// Row 0 is unpaid: it shows the change-charge button and hides the payment label. Rows 1
		// and 2 show a payment label instead of the button.
		assertEquals("70元", rowText(list, 0, R.id.tv_finished_order_item_totalMoney));
		assertEquals(View.VISIBLE, ServeJobsTest.row(list, 0).findViewById(R.id.bt_finished_order_item_changeCharge).getVisibility());
		assertEquals(View.GONE, ServeJobsTest.row(list, 0).findViewById(R.id.tv_finished_order_item_completeMoney).getVisibility());
		assertEquals("已在线支付", rowText(list, 1, R.id.tv_finished_order_item_completeMoney));
		assertEquals(View.GONE, ServeJobsTest.row(list, 1).findViewById(R.id.bt_finished_order_item_changeCharge).getVisibility());
		assertEquals("已现金支付", rowText(list, 2, R.id.tv_finished_order_item_completeMoney));
		// Reads the saved list through the app's own DaoSession. Sorting by _id puts the orders in
		// the order they were saved.
		Cursor saved = ApplicationData.getDaoSession(home).getDatabase()
				.rawQuery("SELECT ORDER_ID, PAYMENT, ORDER_TOTAL FROM FINISHED_ORDERS ORDER BY _id", null);
		assertEquals(3, saved.getCount());
		saved.moveToPosition(1);
		// Row 1 holds order 302 with payment 1 and total 200, stored as strings.
		assertEquals("302 1 200", saved.getString(0) + " " + saved.getString(1) + " " + saved.getString(2));
		saved.close();

		// The server's total now differs from the saved one. The next launch still shows 200 from
		// SQLite until a pull fetches 999.
		server.order(302).put("total", "999");
		HomeActivity again = (HomeActivity) AppStart.launch();
		ListView cached = finishedList(again);
		assertEquals("200元", rowText(cached, 1, R.id.tv_finished_order_item_totalMoney));
		ServeJobsTest.pull(cached);
		AppStart.waitFor(() -> "999元".equals(rowText(cached, 1, R.id.tv_finished_order_item_totalMoney)));
		// With the server stopped, the refresh fails with a toast, and the next launch still shows
		// the 999 that was saved last.
		server.stop();
		ServeJobsTest.pull(cached);
		AppStart.waitFor(() -> "服务器异常，刷新失败！".equals(toast()));
		assertEquals("999元", rowText(finishedList((HomeActivity) AppStart.launch()), 1, R.id.tv_finished_order_item_totalMoney));
	}

	@Test
	public void changeChargeChecksAmountsThenSavesLabourAndMaterial() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		ChangeChargeActivity2 change = changeCharge(home);
		assertEquals("04-21 11:30", text(change, R.id.tv_changeCharge2_createTime));
		EditText labour = change.findViewById(R.id.tv_changeCharge2_manualMoney);
		EditText material = change.findViewById(R.id.tv_changeCharge2_materialMoney);
		View submit = change.findViewById(R.id.bt_chargeCharge2_submitMoney);
		// The checks run in this order: empty labour, empty material, where "." counts as empty,
		// then labour of 0, which asks whether no labour fee is meant. Only after that is a labour
		// of "." refused as empty.
		submit.performClick();
		assertEquals("亲，请输入人工费用吧~", toast());
		labour.setText("0");
		submit.performClick();
		assertEquals("亲，请输入材料费用吧~", toast());
		material.setText(".");
		submit.performClick();
		assertEquals("亲，请输入材料费用吧~", toast());
		material.setText("0");
		submit.performClick();
		assertEquals("亲，您真不收手工费么？", toast());
		labour.setText(".");
		submit.performClick();
		assertEquals("亲，请输入人工费用吧~", toast());
		// 60 plus 15 gives the total of 75 the server stores, with 15 kept as materialprice. The
		// Home list then refreshes to show 75.
		labour.setText("60");
		material.setText("15");
		submit.performClick();
		AppStart.waitFor(change::isFinishing);
		assertEquals("提交成功！", toast());
		JSONObject order = server.order(301);
		assertEquals("75", order.getString("total"));
		assertEquals("15", order.getString("materialprice"));
		ListView list = (ListView) home.findViewById(R.id.lv_finished_order);
		AppStart.waitFor(() -> "75元".equals(rowText(list, 0, R.id.tv_finished_order_item_totalMoney)));
	}

	@Test
	public void changeChargeRefusedOncePaid() throws Exception {
		ChangeChargeActivity2 change = changeCharge(loggedIn(WORKER, WORKER_PWD));
		// The status is changed after the form has loaded, so only the server's check at submit
		// refuses it. The form stays open and the total stays at 70.
		server.order(301).put("status", "6");
		((EditText) change.findViewById(R.id.tv_changeCharge2_manualMoney)).setText("60");
		((EditText) change.findViewById(R.id.tv_changeCharge2_materialMoney)).setText("15");
		change.findViewById(R.id.bt_chargeCharge2_submitMoney).performClick();
		AppStart.waitFor(() -> "订单已支付或不存在，不能修改".equals(toast()));
		assertFalse(change.isFinishing());
		assertEquals("70", server.order(301).getString("total"));
	}

	@Test
	public void olderChangeChargeFormSavesTotalAndCallsTheCustomer() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		// nothing in the app opens ChangeChargeActivity: it is opened with the extra its code reads
		Order order = new Order();
		order.setOrderID(301);
		order.setOrderTotalMoney("70");
		ChangeChargeActivity change = AppStart.open(new Intent(home, ChangeChargeActivity.class).putExtra("finishedOrder", order));
		assertEquals("70", text(change, R.id.et_changeCharge_repairMoney));
		AppStart.waitFor(() -> "孙女士".equals(text(change, R.id.tv_changeCharge_cusName)));
		assertEquals("电路维修", text(change, R.id.tv_changeCharge_type));
		// The connect button opens a dialog, and its call button starts ACTION_CALL with a tel:
		// URI for the customer's phone from the server data.
		change.findViewById(R.id.bt_changeCharge_connect).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		call.findViewById(R.id.bt_pop_cs_dialog_call).performClick();
		Intent dial = shadowOf(change).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13700000301", dial.getDataString());
		((EditText) change.findViewById(R.id.et_changeCharge_repairMoney)).setText("88");
		change.findViewById(R.id.bt_chargeCharge_submitMoney).performClick();
		AppStart.waitFor(change::isFinishing);
		assertEquals("88", server.order(301).getString("total"));
	}

	@Test
	public void newsShowIconByTypeAndRefresh() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		home.findViewById(R.id.bt_home_news).performClick();
		// Keeping the controller makes it possible to deliver a second intent to the same
		// NewsActivity with newIntent.
		ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		NewsActivity news = controller.get();
		ListView list = news.findViewById(R.id.lv_news);
		AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals(R.drawable.icon_order_notice, icon(list, 0));
		assertEquals(R.drawable.icon_other_notice, icon(list, 1));
		assertEquals("五一期间上门费可自行调整。", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.tv_news_newsContent)).getText().toString());

		ListAdapter first = list.getAdapter();
		// A second tap on news, delivered as a new intent, makes the screen reload and set a new
		// adapter.
		home.findViewById(R.id.bt_home_news).performClick();
		controller.newIntent(shadowOf(home).getNextStartedActivity());
		AppStart.waitFor(() -> list.getAdapter() != first);
		// With a session the server does not know, the refresh broadcast sends the user to
		// LoginActivity and finishes both News and Home.
		news.getSharedPreferences("user_info", 0).edit().putString("sessionID", "bogus").commit();
		news.sendBroadcast(new Intent("REFRESH_NEWS_LIST"));
		AppStart.waitFor(news::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	private static int icon(ListView list, int k) {
		// Reads the resource id the row icon's background was created from, which depends on the
		// type of the news item.
		return shadowOf(list.getAdapter().getView(k, null, list).findViewById(R.id.iv_news_item_header).getBackground()).getCreatedFromResId();
	}
}
