/*
 * Drives the worker's received-orders tab, the order-serving screen and two step screens under
 * Robolectric, and checks both what the screens show and the order records the test server keeps.
 * The helpers log the worker in and open the received tab. They wait until its adapter holds the
 * expected rows, then lay the list out at a fixed size so rows can be found and tapped with
 * synthetic touch events. Each test edits server records directly to set up refusals or new
 * orders. Replacing the stored session id forces the session-lost path back to login.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ec_service.entity.Order;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.ui.OrderDetailActivity_02;
import com.example.ec_service.ui.OrderDetailActivity_03;
import com.example.ec_service.ui.StartSerActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** Jobs 8 (received orders), 9 (serving an order) and 22 (the step screens). */
public class ServeJobsTest extends AppCase {
	/** Home on its received-orders tab, with the list loaded (the header row counts). */
	private static ListView receivedList(HomeActivity home, int rows) throws Exception {
		home.findViewById(R.id.tv_home_got_order).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_got_order);
		// The wait is for rows + 1 because the adapter count includes the header row. Waiting only
		// for a non-null adapter could return before the fetched orders arrive.
		AppStart.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		return list;
	}

	/** Row k of a list, laid out so that its views sit in the window. */
	static View row(ListView list, int k) {
		// A ListView has no children until it is measured and laid out. 480 by 4000 pixels, both
		// EXACTLY, leaves room for every row of these short lists, so getChildAt finds them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Adapter position k + 1 skips the header, and subtracting the first visible position
		// turns it into a child index. For example, k = 1 with nothing scrolled gives child 2.
		return list.getChildAt(k + 1 - list.getFirstVisiblePosition());
	}

	/** Taps row k with a finger. */
	static void click(ListView list, int k) {
		long t = SystemClock.uptimeMillis();
		// Touching 5 pixels below the row's top, at x = 100, keeps the tap inside that row rather
		// than on its edge.
		float y = row(list, k).getTop() + 5;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0));
		// ListView posts its click handling instead of running it at once. Advancing the main
		// looper by a second runs those posted steps, so the item click has fired when this method
		// returns.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The move from y = 10 to y = 600 drags far below the header. The release at the same
		// point is what should start the refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens the row's menu and picks an entry of its popup. */
	private static Dialog rowMenu(ListView list, int k, int entry) {
		row(list, k).findViewById(R.id.bt_got_order_item_pop).performClick();
		// The row menu is a popup window, so its entry is reached through Robolectric's record of
		// the latest popup. Clicking the entry is expected to show a dialog, which is returned as
		// the latest dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens the serving screen for received row k. The list must hold the worker's three orders,
	 * and the activity the tap starts is returned.
	 */
	private static StartSerActivity serve(int k) throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		click(receivedList(home, 3), k);
		return AppStart.follow(home);
	}

	private static void sessionLost(Activity screen) {
		// Replaces the stored session id with one the server never issued, so the next request is
		// answered as a lost session. commit writes synchronously, so the very next click already
		// reads the new value.
		screen.getSharedPreferences("user_info", 0).edit().putString("sessionID", "bogus").commit();
	}

	@Test
	public void receivedListRefreshesOnPullAndOpensTheTappedOrder() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger's device
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		ListView list = receivedList(home, 3);
		assertEquals("陈先生", ((TextView) row(list, 0).findViewById(R.id.tv_gotOrder_item_cusName)).getText().toString());
		// Order 101 is handed to this worker with status 2, and the pull should add it. The wait
		// below expects 5 rows: the three orders, the new one and the header.
		server.order(101).put("worker", 1).put("status", "2");
		pull(list);
		AppStart.waitFor(() -> list.getAdapter().getCount() == 5);
		// Pulling must not open any order, so nothing may have started before the tap.
		assertNull(shadowOf(home).getNextStartedActivity());
		click(list, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(StartSerActivity.class.getName(), next.getComponent().getClassName());
		// After the refresh, row 1 holds order 201. It reaches StartSerActivity as a serialized
		// Order under the gotOrderInfo extra.
		assertEquals(201, (int) ((Order) next.getSerializableExtra("gotOrderInfo")).getOrderID());
		sessionLost(home);
		pull(list);
		// The lost session only shows once the refresh answer arrives, so the test waits for a
		// started activity instead of checking at once.
		AppStart.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录已失效，请重新登录！", toast());
		assertTrue(home.isFinishing());
	}

	@Test
	public void rowMenuAbandonsWithAReasonAndComplainsWithAText() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		ListView list = receivedList(home, 3);
		Dialog closed = rowMenu(list, 1, R.id.tv_pop_gotOrder_abandonOrder);
		closed.findViewById(R.id.rl_pop_dialog_money_problem).performClick();
		closed.cancel(); // a reason picked in a closed dialog is not the next dialog's
		Dialog abandon = rowMenu(list, 0, R.id.tv_pop_gotOrder_abandonOrder);
		// Submitting with no reason chosen must be refused with a toast.
		abandon.findViewById(R.id.bt_pop_dialog_submit).performClick();
		assertEquals("请选择放弃订单的原因！", toast());
		abandon.findViewById(R.id.rl_pop_dialog_accident).performClick();
		assertTrue(abandon.findViewById(R.id.iv_pop_dialog_accident).isSelected());
		((EditText) abandon.findViewById(R.id.et_pop_dialog_remark)).setText("路上堵车");
		abandon.findViewById(R.id.bt_pop_dialog_submit).performClick();
		// Abandoning drops the order from the list, so the count falls from 4 (three orders plus
		// the header) to 3.
		AppStart.waitFor(() -> list.getAdapter().getCount() == 3);
		JSONObject order = server.order(201);
		// The record is back in the pool: status 0 and no worker. Its giveOrder entry carries type
		// 2 for the accident reason and the remark as content.
		assertEquals("0", order.getString("status"));
		assertFalse(order.has("worker"));
		assertEquals("2", order.getJSONArray("giveOrder").getJSONObject(0).getString("type"));
		assertEquals("路上堵车", order.getJSONArray("giveOrder").getJSONObject(0).getString("content"));

		// With 201 gone, row 0 is now order 202, so the complaint is filed on that order.
		Dialog complain = rowMenu(list, 0, R.id.tv_pop_gotOrder_complain);
		complain.findViewById(R.id.bt_popComplain_dialog_submit).performClick();
		assertEquals("请输入投诉内容！", toast());
		((EditText) complain.findViewById(R.id.et_popComplain_dialog_remark)).setText("客户不在家");
		complain.findViewById(R.id.bt_popComplain_dialog_submit).performClick();
		// The dialog closes only after the submit succeeds, so the test waits for it to close
		// before reading the toast.
		AppStart.waitFor(() -> !complain.isShowing());
		assertEquals("提交成功！", toast());
		assertEquals("客户不在家", server.order(202).getJSONArray("lodge").getJSONObject(0).getString("content"));
	}

	@Test
	public void abandonRefusedByServerKeepsTheOrder() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		ListView list = receivedList(home, 3);
		// With status 5 the abandon is refused. The order must therefore keep worker 1 and gain no
		// giveOrder entry.
		server.order(201).put("status", "5");
		Dialog abandon = rowMenu(list, 0, R.id.tv_pop_gotOrder_abandonOrder);
		abandon.findViewById(R.id.rl_pop_dialog_customer_adandon).performClick();
		abandon.findViewById(R.id.bt_pop_dialog_submit).performClick();
		AppStart.waitFor(() -> "提交失败，请稍后重试！".equals(toast()));
		assertEquals(1, server.order(201).getInt("worker"));
		assertFalse(server.order(201).has("giveOrder"));
	}

	@Test
	public void serviceRunsFromStartToChargeAndCallsTheCustomer() throws Exception {
		StartSerActivity ser = serve(0);
		ser.findViewById(R.id.bt_startSer_connect).performClick();
		Dialog call = ShadowDialog.getLatestDialog();
		// Row 0 is order 201, and its customer's number ends the dialog's phone text.
		assertTrue(text(call, R.id.tv_cs_phoneNum).endsWith("13700000201"));
		call.findViewById(R.id.bt_pop_cs_dialog_call).performClick();
		Intent dial = shadowOf(ser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The call button dials the customer's number directly with ACTION_CALL and closes the
		// dialog.
		assertEquals("tel:13700000201", dial.getDataString());
		assertFalse(call.isShowing());

		View button = ser.findViewById(R.id.bt_startSer_startService);
		assertEquals("开始服务", text(ser, R.id.bt_startSer_startService));
		button.performClick();
		// Each step's reply arrives asynchronously, so the test waits for the new button text. The
		// status goes from 2 to 3 here and from 3 to 4 on the next click.
		AppStart.waitFor(() -> "服务完成".equals(text(ser, R.id.bt_startSer_startService)));
		assertEquals("3", server.order(201).getString("status"));
		assertTrue(ser.findViewById(R.id.tv_orderDetail_01_step1).isSelected());
		button.performClick();
		AppStart.waitFor(() -> "提交维修金额".equals(text(ser, R.id.bt_startSer_startService)));
		assertEquals("4", server.order(201).getString("status"));
		assertEquals(View.VISIBLE, ser.findViewById(R.id.ll_orderDetail_writeFixMoney).getVisibility());

		EditText labour = ser.findViewById(R.id.et_startSer_manualMoney);
		EditText material = ser.findViewById(R.id.et_startSer_materialMoney);
		// Each empty fee, an unparsable fee and a zero labour fee is refused on the screen with a
		// toast. The status stays 4 until valid amounts are sent.
		button.performClick();
		assertEquals("亲，请输入人工费用吧~", toast());
		labour.setText("0");
		button.performClick();
		assertEquals("亲，请输入材料费用吧~", toast());
		// A lone "." counts as no material fee, just like an empty field.
		material.setText(".");
		button.performClick();
		assertEquals("亲，请输入材料费用吧~", toast());
		material.setText("0");
		button.performClick();
		// With material set to 0, a labour fee of 0 now triggers a question about the labour fee
		// and is still not sent.
		assertEquals("亲，您真不收手工费么？", toast());
		labour.setText(".");
		button.performClick();
		assertEquals("亲，请输入人工费用吧~", toast());
		assertEquals("4", server.order(201).getString("status"));
		// 180.5 + 39.5 makes 220, and the record is expected to hold "220", not "220.0".
		labour.setText("180.5");
		material.setText("39.5");
		button.performClick();
		AppStart.waitFor(ser::isFinishing);
		assertEquals("提交完成！", toast());
		JSONObject order = server.order(201);
		assertEquals("5", order.getString("status"));
		assertEquals("220", order.getString("total"));
		assertEquals("180.5", order.getString("workprice"));
	}

	@Test
	public void serviceStepRefusedByServerOrSessionLost() throws Exception {
		// Row 1 is order 202, which is already at status 3, so the screen opens on the finish
		// step.
		StartSerActivity ser = serve(1);
		assertEquals("服务完成", text(ser, R.id.bt_startSer_startService));
		// Moving the record to status 4 makes the finish request fail. The button must keep its
		// text and the screen must stay open.
		server.order(202).put("status", "4");
		ser.findViewById(R.id.bt_startSer_startService).performClick();
		AppStart.waitFor(() -> "提交失败，请稍后重试！".equals(toast()));
		assertEquals("服务完成", text(ser, R.id.bt_startSer_startService));
		assertFalse(ser.isFinishing());
		// The status goes back to 3 so that only the lost session can stop the request. The screen
		// must then go to login and the status must stay 3.
		server.order(202).put("status", "3");
		sessionLost(ser);
		ser.findViewById(R.id.bt_startSer_startService).performClick();
		AppStart.waitFor(ser::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(ser).getNextStartedActivity().getComponent().getClassName());
		assertEquals("3", server.order(202).getString("status"));
	}

	@Test
	public void stepScreensMarkStepsAndOpenTheDialer() throws Exception {
		// nothing in the app opens OrderDetailActivity_02: it is opened directly
		OrderDetailActivity_02 second = Robolectric.buildActivity(OrderDetailActivity_02.class).setup().get();
		// The second step screen opens with only step 1 marked. Its connect button opens the
		// dialer with ACTION_CALL_BUTTON rather than calling a number.
		assertTrue(second.findViewById(R.id.tv_orderDetail_02_step1).isSelected());
		assertFalse(second.findViewById(R.id.tv_orderDetail_02_step2).isSelected());
		second.findViewById(R.id.bt_startSer_connect).performClick();
		assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(second).getNextStartedActivity().getAction());
		// Finishing the service marks step 2 and starts the third screen, which opens with step 2
		// marked.
		second.findViewById(R.id.bt_orderDetail_02_finish_service).performClick();
		assertTrue(second.findViewById(R.id.tv_orderDetail_02_step2).isSelected());
		OrderDetailActivity_03 third = AppStart.follow(second);
		assertTrue(third.findViewById(R.id.tv_orderDetail_03_step2).isSelected());
		assertFalse(third.findViewById(R.id.tv_orderDetail_03_step3).isSelected());
		third.findViewById(R.id.bt_orderDetail_03_connect).performClick();
		assertEquals(Intent.ACTION_CALL_BUTTON, shadowOf(third).getNextStartedActivity().getAction());
		// Submitting the money marks step 3, and that step's label is expected to be empty.
		third.findViewById(R.id.bt_orderDetail_03_submit_money).performClick();
		assertTrue(third.findViewById(R.id.tv_orderDetail_03_step3).isSelected());
		assertEquals("", text(third, R.id.tv_orderDetail_03_step3));
	}

	/**
	 * Reads the shown text of the view with this id in the dialog. The view must be a TextView, or
	 * the cast fails.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
