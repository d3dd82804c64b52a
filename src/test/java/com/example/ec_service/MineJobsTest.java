/*
 * Drives the worker's Mine screen and the screens reached from it under Robolectric, against the
 * stub server held in the inherited server field. Each test logs in as WORKER through mine() and
 * clicks views by id. It takes the next activity from AppStart.follow or AppStart.open and uses
 * AppStart.waitFor wherever a server reply arrives asynchronously. It then asserts on view text,
 * toasts, the user_info shared preferences or the server's stored user record. The startedAction
 * and startedScreen helpers pop the next started intent off the Robolectric shadow, so each launch
 * can be read only once.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.ec_service.ui.AccountActivity;
import com.example.ec_service.ui.ChangeCityActivity;
import com.example.ec_service.ui.CheckPointsActivity;
import com.example.ec_service.ui.CusServiceActivity;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.ui.MineActivity;
import com.example.ec_service.ui.SetReachMoneyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 12–15, 19, 20: the Mine screen and the screens it leads to. */
public class MineJobsTest extends AppCase {

	/**
	 * Logs in, taps the Mine button on home and polls until the name field shows the fixture's
	 * name, because the profile arrives asynchronously and earlier assertions could race the load.
	 */
	private MineActivity mine() throws Exception {
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		home.findViewById(R.id.bt_home_mine).performClick();
		MineActivity mine = AppStart.follow(home);
		AppStart.waitFor(() -> text(mine, R.id.tv_mine_name).equals("张师傅"));
		return mine;
	}

	/**
	 * Starts the screen with an explicit intent, so a test can reach it without clicking the view
	 * that normally leads there.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
		return AppStart.open(new Intent(from, screen));
	}

	/**
	 * Builds the row view from the adapter and passes the index as both position and id, so a
	 * listener that reads either one gets the same value.
	 */
	private static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/**
	 * Joins action and data with a space, so ACTION_CALL with tel:4000000000 gives
	 * "android.intent.action.CALL tel:4000000000". getNextStartedActivity removes the intent from
	 * the shadow's queue, so a second call sees the next launch.
	 */
	private static String startedAction(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		return next.getAction() + " " + next.getData();
	}

	/**
	 * Consumes the queue in the same way as startedAction and reports which activity class a click
	 * or a session failure launched.
	 */
	private static String startedScreen(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The shadow tracks popups for the whole application, so this returns whichever popup was
	 * shown last, whatever screen opened it.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void mineShowsProfileCallsServiceAndLogsOut() throws Exception {
		MineActivity mine = mine();
		assertEquals("260", text(mine, R.id.tv_mine_totalMoney));
		assertEquals("3", text(mine, R.id.tv_mine_monthOrderNum));
		// tv_mine_city holds the visit fee with its unit suffix;
		// visitFeeRefusesEmptyAndZeroThenSaves later changes the same value to 45.
		assertEquals("30元", text(mine, R.id.tv_mine_city));
		// The account is shown masked; accountRefusesBadInput checks the unmasked value the server
		// stores.
		assertEquals("zh****f@alipay.example", text(mine, R.id.tv_mine_accountNum));
		assertEquals("家电维修", text(mine, R.id.tv_mine_skillType));
		assertEquals(4.5f, ((RatingBar) mine.findViewById(R.id.rb_mine_ratebar)).getRating(), 0);
		// The apply-to-join entry is hidden for WORKER, while ProfileJobsTest uses it for
		// NEWCOMER.
		assertEquals(View.GONE, mine.findViewById(R.id.tv_mine_apply_join).getVisibility());
		mine.findViewById(R.id.rl_mine_connect).performClick();
		// The dialog is fetched right after the click because ShadowDialog keeps only the latest
		// one. Its call button must fire ACTION_CALL with the service number.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_pop_cs_dialog_call).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", startedAction(mine));
		// Logout takes two steps, a popup entry and then a confirmation dialog, and only the
		// dialog's confirm button ends the session.
		mine.findViewById(R.id.ll_mine_pop_logout).performClick();
		assertTrue(popup().isShowing());
		popup().getContentView().findViewById(R.id.tv_pop_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.bt_pop_logout_dialog_sureLogout).performClick();
		// Confirming must start the login screen, finish Mine and drop sessionID. The null default
		// makes a missing key fail the check in the same way as a cleared one.
		assertEquals(LoginActivity.class.getName(), startedScreen(mine));
		assertTrue(mine.isFinishing());
		assertNull(mine.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("sessionID", null));
	}

	@Test
	public void ratingsShowTheWorkersMarks() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.tv_mine_readMore).performClick();
		// The points screen loads asynchronously, so the name is awaited before the order count
		// and bars are read.
		CheckPointsActivity points = AppStart.follow(mine);
		AppStart.waitFor(() -> text(points, R.id.tv_checkPoints_name).equals("张师傅"));
		assertEquals("已接3单", text(points, R.id.tv_checkPoints_finishedOrdersNum));
		// bars and marks are parallel arrays: bar i must show marks[i] exactly, with a delta of 0,
		// so the reach-speed bar shows 4.
		int[] bars = {R.id.rb_checkPoints_satisfiedLevel, R.id.rb_checkPoints_reachSpeed, R.id.rb_checkPoints_serviceLevel,
				R.id.rb_checkPoints_serviceAttitude};
		float[] marks = {4.5f, 4f, 5f, 4.5f};
		for (int i = 0; i < bars.length; i++) {
			assertEquals(marks[i], ((RatingBar) points.findViewById(bars[i])).getRating(), 0);
		}
	}

	@Test
	public void accountSavesABankCardOnTheServer() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.rl_mine_account).performClick();
		AccountActivity account = AppStart.follow(mine);
		assertEquals(WORKER, text(account, R.id.et_account_phoneNumber));
		// Asking for a code makes the stub server record one for WORKER. The test polls until it
		// exists and types it back, so the real verification path runs.
		account.findViewById(R.id.bt_account_getCodeNumber).performClick();
		AppStart.waitFor(() -> server.code(WORKER) != null);
		type(account, R.id.et_account_codeNumber, server.code(WORKER));
		View payMethod = account.findViewById(R.id.tv_account_selectorPayMethod);
		payMethod.performClick();
		// Row 1 of the pay-method popup picks the bank-card option, which makes the bank selector
		// visible.
		clickRow((ListView) popup().getContentView().findViewById(R.id.listview), 1);
		assertEquals("银行卡账户", text(account, R.id.tv_account_selectorPayMethod));
		View bank = account.findViewById(R.id.tv_account_selectorBank);
		assertEquals(View.VISIBLE, bank.getVisibility());
		type(account, R.id.et_account_accountNumber, "6222000011112222");
		type(account, R.id.et_account_phoneName, "张师傅");
		// A bank card with no bank chosen is refused on the client, with no server write.
		account.findViewById(R.id.bt_account_submit).performClick();
		assertEquals("亲，请选择一个银行再提交吧~", toast());
		bank.performClick();
		// In both popups the stored code is the row index plus one: pay-method row 1 is stored as
		// shoukuan 2, and bank row 4 as bank 5, as the assertion below expects.
		clickRow((ListView) popup().getContentView().findViewById(R.id.listview), 4);
		assertEquals("招商银行", text(account, R.id.tv_account_selectorBank));
		account.findViewById(R.id.bt_account_submit).performClick();
		// Success finishes the screen, so waiting on isFinishing ensures the reply was handled
		// before the toast and the server record are read.
		AppStart.waitFor(account::isFinishing);
		assertEquals("修改成功！", toast());
		JSONObject user = server.user(WORKER);
		assertEquals("2 5 6222000011112222 张师傅", user.getString("shoukuan") + " " + user.getString("bank") + " "
				+ user.getString("alipayacount") + " " + user.getString("consignee"));
	}

	@Test
	public void accountRefusesBadInput() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.rl_mine_account).performClick();
		AccountActivity account = AppStart.follow(mine);
		// A seven-digit phone number fails the length check before any code is requested.
		type(account, R.id.et_account_phoneNumber, "1380000");
		account.findViewById(R.id.bt_account_getCodeNumber).performClick();
		assertEquals("亲，请检查手机号码的位数是否正确！", toast());
		// With the code field empty, submitting is refused for the missing code first.
		account.findViewById(R.id.bt_account_submit).performClick();
		assertEquals("请输入验证码！", toast());
		// A code the server never issued is refused as wrong.
		type(account, R.id.et_account_codeNumber, "000000");
		account.findViewById(R.id.bt_account_submit).performClick();
		assertEquals("验证码不正确！", toast());
		type(account, R.id.et_account_phoneNumber, WORKER);
		account.findViewById(R.id.bt_account_getCodeNumber).performClick();
		AppStart.waitFor(() -> server.code(WORKER) != null);
		type(account, R.id.et_account_codeNumber, server.code(WORKER));
		// With a valid code, the account and then the payee name are each required in turn.
		account.findViewById(R.id.bt_account_submit).performClick();
		assertEquals("请输入收款账户！", toast());
		type(account, R.id.et_account_accountNumber, "zhang@alipay.example");
		account.findViewById(R.id.bt_account_submit).performClick();
		assertEquals("请输入收款人姓名！", toast());
		// None of the refused submits reached the server, since the stored account is still the
		// fixture's.
		assertEquals("zhangsf@alipay.example", server.user(WORKER).getString("alipayacount"));
	}

	@Test
	public void visitFeeRefusesEmptyAndZeroThenSaves() throws Exception {
		MineActivity mine = mine();
		mine.findViewById(R.id.rl_mine_city).performClick();
		SetReachMoneyActivity fee = AppStart.follow(mine);
		assertEquals("30", text(fee, R.id.et_setReachMoney_reachMoney));
		// inputs and refusals pair up by index. An empty field and a lone dot get the missing-fee
		// message, while 0.00 and -5 get the must-be-above-zero message.
		String[] inputs = {"", "0.00", ".", "-5"};
		String[] refusals = {"请输入您的上门费再提交吧~", "请输入大于0的上门费吧~", "请输入您的上门费再提交吧~", "请输入大于0的上门费吧~"};
		for (int i = 0; i < inputs.length; i++) {
			type(fee, R.id.et_setReachMoney_reachMoney, inputs[i]);
			fee.findViewById(R.id.bt_setReachMoney_submit).performClick();
			// Copied to an effectively final local because the lambda cannot capture refusals[i]
			// while i changes.
			String refusal = refusals[i];
			// Polled rather than asserted once, so the check passes as soon as the matching toast
			// is the latest.
			AppStart.waitFor(() -> refusal.equals(toast()));
		}
		type(fee, R.id.et_setReachMoney_reachMoney, "45");
		fee.findViewById(R.id.bt_setReachMoney_submit).performClick();
		AppStart.waitFor(fee::isFinishing);
		assertEquals("上门费已修改成功~", toast());
		// A saved fee is written to the server, cached in user_info as smPrice, and reflected in
		// the still-open Mine screen, which is polled until it shows 45 with its unit.
		assertEquals("45", server.user(WORKER).getString("smprice"));
		assertEquals("45", fee.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("smPrice", null));
		AppStart.waitFor(() -> text(mine, R.id.tv_mine_city).equals("45元"));
	}

	@Test
	public void changeCityListsAreasShowsPositionAndSelects() throws Exception {
		// The simulated GPS fix is set before the screen opens, so its location view can show it
		// as latitude,longitude.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ChangeCityActivity city = open(mine(), ChangeCityActivity.class);
		AdapterView<?> grid = city.findViewById(R.id.gv_city_citys);
		// The area grid and the location text both fill asynchronously, so the wait covers both.
		AppStart.waitFor(() -> grid.getAdapter() != null && text(city, R.id.tv_city_location).equals("23.13,113.26"));
		// The stub server's fixture supplies six areas.
		assertEquals(6, grid.getAdapter().getCount());
		// Picking row 2 saves area id 3 on the server, one more than the row index.
		clickRow(grid, 2);
		AppStart.waitFor(city::isFinishing);
		assertEquals("切换城市成功！", toast());
		assertEquals("3", server.user(WORKER).getString("areaid"));
	}

	@Test
	public void customerServiceListsContactsAndCalls() throws Exception {
		CusServiceActivity service = open(mine(), CusServiceActivity.class);
		ListView list = service.findViewById(R.id.lv_cusService_list);
		AppStart.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is the second of the two contacts. Its dialog shows name and number, and the call
		// button dials that same number.
		clickRow(list, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("客服小李 : 4000000002", ((TextView) dialog.findViewById(R.id.tv_cs_phoneNum)).getText().toString());
		dialog.findViewById(R.id.bt_pop_cs_dialog_call).performClick();
		assertEquals(Intent.ACTION_CALL + " tel:4000000002", startedAction(service));
	}

	@Test
	public void unknownSessionLeadsEveryMineScreenBackToLogin() throws Exception {
		MineActivity mine = mine();
		// Writes a session id the server does not recognise. commit writes it synchronously, so
		// each screen opened below reads it.
		mine.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("sessionID", "bogus").commit();
		// Each screen is opened fresh with the bad session. It must finish, show the expired-login
		// toast and start LoginActivity.
		Class<?>[] screens = {MineActivity.class, CheckPointsActivity.class, AccountActivity.class, ChangeCityActivity.class,
				CusServiceActivity.class};
		for (Class<?> screen : screens) {
			Activity opened = open(mine, screen.asSubclass(Activity.class));
			AppStart.waitFor(opened::isFinishing);
			// The screen's simple name is the assertion message, so a failure names the screen.
			assertEquals(screen.getSimpleName(), "登录已失效，请重新登录！", toast());
			assertEquals(LoginActivity.class.getName(), startedScreen(opened));
		}
	}
}
