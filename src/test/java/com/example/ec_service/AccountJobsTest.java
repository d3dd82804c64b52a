/*
 * Drives the account screens through the app's own UI against the backend server that AppCase
 * starts, the way a user would: it types into fields, clicks buttons, reads the latest toast and
 * follows the activity each screen starts. The registration and reset tests read the verification
 * code the server issued with server.code and check the saved password with server.user. Each test
 * starts from the launcher with AppStart.launch, and the LoginActivity casts expect that launch to
 * end on the login screen, because no session is stored yet. Replies from the server arrive on the
 * main looper, so every step that depends on one waits with AppStart.waitFor.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.example.ec_service.ui.ForgetPwdActivity;
import com.example.ec_service.ui.GetPwdActivity;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.ui.LogoutActivity;
import com.example.ec_service.ui.RegistActivity;
import com.example.ec_service.ui.SetNewPwdActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2, 3, 4 and 21: register, log in, reset a forgotten password, the logged-out page. */
public class AccountJobsTest extends AppCase {
	/**
	 * The view must be an EditText, or the cast throws ClassCastException.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		// performClick runs the listener at once on the test thread. Only work that the listener
		// hands to the network has to be waited for afterwards.
		screen.findViewById(id).performClick();
	}

	/**
	 * Fills all four fields and then submits, so each call overwrites the values from the one
	 * before. An empty code lets the checks that come before the code check be tested.
	 */
	private static void fillRegist(RegistActivity regist, String phone, String pwd, String rePwd, String code) {
		type(regist, R.id.et_regist_phonenumber, phone);
		type(regist, R.id.et_regist_pwd, pwd);
		type(regist, R.id.et_regist_rePwd, rePwd);
		type(regist, R.id.et_regist_codeNumber, code);
		click(regist, R.id.bt_regist_submit);
	}

	/** The broadcasts carrying the password stay inside the app. */
	private static void passedInsideApp() {
		// Looks at every broadcast the application sent during the test, but checks only the ones
		// with this action. Each must name the app's own package. If none was sent, nothing is
		// asserted.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("PASS_PHONENUM_AND_PWD".equals(sent.getAction())) {
				assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());
			}
		}
	}

	private static String started(Activity screen) {
		// getNextStartedActivity takes the intent off the queue, so the next call sees the next
		// start. If nothing was started it returns null, and the chained call throws.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void registerChecksInputThenFillsLoginForm() throws Exception {
		LoginActivity login = (LoginActivity) AppStart.launch();
		click(login, R.id.bt_join);
		RegistActivity regist = AppStart.follow(login);
		// Submitting with every field empty gives the empty-phone toast first. The checks run in
		// this order: empty phone, phone format, password length, matching passwords, code.
		click(regist, R.id.bt_regist_submit);
		assertEquals("注册手机号码不能为空！", toast());
		// This eleven-digit number fails the format check, while WORKER passes it.
		fillRegist(regist, "12345678901", "abcdef", "abcdef", "");
		assertEquals("手机号码格式不正确！", toast());
		fillRegist(regist, WORKER, "abc", "abc", "");
		assertEquals("密码长度须在6-16位之间！", toast());
		fillRegist(regist, WORKER, "abcdef", "abcdeg", "");
		assertEquals("两次密码不一致！", toast());
		click(regist, R.id.bt_regist_getCodeNumber);
		// The code request is asynchronous, so the test polls until the server has a code recorded
		// for this phone.
		AppStart.waitFor(() -> server.code(WORKER) != null);
		// "0" is expected to differ from the code the server issued.
		fillRegist(regist, WORKER, "abcdef", "abcdef", "0");
		assertEquals("验证码错误！", toast());
		// The code is correct, but WORKER already exists in the sample data, so the server refuses
		// the registration.
		fillRegist(regist, WORKER, "abcdef", "abcdef", server.code(WORKER));
		AppStart.waitFor(() -> "注册失败，该手机号已注册".equals(toast()));
		String phone = "13700000001";
		// Moves the main looper on by 61 seconds before the second code request, so that any
		// delayed task posted after the first request has already run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		type(regist, R.id.et_regist_phonenumber, phone);
		click(regist, R.id.bt_regist_getCodeNumber);
		AppStart.waitFor(() -> server.code(phone) != null);
		fillRegist(regist, phone, "abcdef", "abcdef", server.code(phone));
		// A successful registration finishes RegistActivity and fills LoginActivity's phone and
		// password fields, as the assertions below check.
		AppStart.waitFor(regist::isFinishing);
		assertEquals("abcdef", server.user(phone).getString("password"));
		assertEquals(phone, text(login, R.id.et_login_phonenumber));
		assertEquals("abcdef", text(login, R.id.et_login_password));
		passedInsideApp();
	}

	@Test
	public void loginSavesUserSetsPushAliasAndOpensHome() throws Exception {
		// Setting a null alias clears any alias left over, so the wait below can only pass once
		// login has set "1".
		JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), null, null, (code, alias, tags) -> { });
		HomeActivity home = loggedIn(WORKER, WORKER_PWD);
		AppStart.waitFor(() -> "1".equals(JPushInterface.getAlias()));
		SharedPreferences user = home.getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		// These values come from WORKER's record in the sample data.
		assertEquals("1", user.getString("userID", null));
		assertEquals("1", user.getString("isApplyJoin", null));
		assertEquals("30", user.getString("smPrice", null));
		assertTrue(user.getString("sessionID", "").length() > 0);
		SharedPreferences last = home.getSharedPreferences("login_info", Activity.MODE_PRIVATE);
		assertEquals(WORKER, last.getString("userName", null));
		// The login_info preferences keep the user name but no password.
		assertNull(last.getString("passWord", null));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = (LoginActivity) AppStart.launch();
		// The empty phone is checked before the password.
		click(login, R.id.bt_login);
		assertEquals("用户名不能为空！", toast());
		type(login, R.id.et_login_phonenumber, WORKER);
		click(login, R.id.bt_login);
		assertEquals("密码不能为空！", toast());
		type(login, R.id.et_login_password, "000000");
		click(login, R.id.bt_login);
		AppStart.waitFor(() -> "登录失败，手机号或密码错误".equals(toast()));
		// A refused login starts no activity and stores no sessionID.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(login.getSharedPreferences("user_info", Activity.MODE_PRIVATE).getString("sessionID", null));
	}

	@Test
	public void resetForgottenPasswordThenLogInWithIt() throws Exception {
		LoginActivity login = (LoginActivity) AppStart.launch();
		click(login, R.id.tv_login_forgetPwd);
		ForgetPwdActivity forget = AppStart.follow(login);
		click(forget, R.id.bt_forgetPwd_sendCodeNum);
		assertEquals("亲，请输入手机号码！", toast());
		type(forget, R.id.et_forgetPwd_phoneNum, WORKER);
		click(forget, R.id.bt_forgetPwd_sendCodeNum);
		// GetPwdActivity opens only after the server answers the code request, so the test waits
		// for it to be queued.
		AppStart.waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
		GetPwdActivity getPwd = AppStart.follow(forget);
		type(getPwd, R.id.et_getPwd_codeNum, "0");
		click(getPwd, R.id.bt_getPwd_sure);
		assertEquals("验证码错误！", toast());
		type(getPwd, R.id.et_getPwd_codeNum, server.code(WORKER));
		click(getPwd, R.id.bt_getPwd_sure);
		// This consumes the SetNewPwdActivity start, so the peek in the wait below sees only a
		// start that comes after the resend.
		Intent checked = shadowOf(getPwd).getNextStartedActivity();
		assertEquals(SetNewPwdActivity.class.getName(), checked.getComponent().getClassName());
		assertEquals(WORKER, checked.getStringExtra("phoneNum"));
		// after a resend the new code is checked and the old one refused
		String first = server.code(WORKER);
		click(getPwd, R.id.bt_getPwd_btReSend);
		// Waits until the server has recorded a code that differs from the first one.
		AppStart.waitFor(() -> !first.equals(server.code(WORKER)));
		type(getPwd, R.id.et_getPwd_codeNum, server.code(WORKER));
		// The click is repeated on each poll, so the wait passes as soon as any click after the
		// resend opens the next screen.
		AppStart.waitFor(() -> {
			click(getPwd, R.id.bt_getPwd_sure);
			return shadowOf(getPwd).peekNextStartedActivity() != null;
		});
		SetNewPwdActivity setPwd = AppStart.follow(getPwd);
		assertEquals(WORKER, setPwd.getIntent().getStringExtra("phoneNum"));
		// The old code is refused, and GetPwdActivity stays open.
		type(getPwd, R.id.et_getPwd_codeNum, first);
		click(getPwd, R.id.bt_getPwd_sure);
		assertEquals("验证码错误！", toast());
		assertFalse(getPwd.isFinishing());
		type(setPwd, R.id.et_setPwd_newPwd, "abcdef");
		type(setPwd, R.id.et_setPwd_reNewPwd, "abcdeg");
		click(setPwd, R.id.bt_setPwd_sure);
		assertEquals("两次密码不一致！", toast());
		type(setPwd, R.id.et_setPwd_reNewPwd, "abcdef");
		click(setPwd, R.id.bt_setPwd_sure);
		AppStart.waitFor(setPwd::isFinishing);
		assertEquals("abcdef", server.user(WORKER).getString("password"));
		// Once the new password is saved, ForgetPwdActivity is finished as well.
		assertTrue(forget.isFinishing());
		assertEquals(WORKER, text(login, R.id.et_login_phonenumber));
		assertEquals("abcdef", text(login, R.id.et_login_password));
		passedInsideApp();
		click(login, R.id.bt_login);
		AppStart.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The new password from the server is enough to log in and reach Home.
		assertEquals(HomeActivity.class.getName(), started(login));
	}

	@Test
	public void logoutPageRowsAllLeadToLogin() {
		// nothing in the app opens LogoutActivity, so it is opened directly
		LogoutActivity page = Robolectric.buildActivity(LogoutActivity.class).setup().get();
		for (int id : new int[] { R.id.ll_logout_pop_logout, R.id.tv_logout_loginOrRegist, R.id.rl_logout_account,
				R.id.rl_logout_changeCity, R.id.rl_logout_mySkill, R.id.rl_logout_connect }) {
			click(page, id);
			// Each row starts LoginActivity. started() takes the intent off the queue, so each
			// pass checks only its own click.
			assertEquals(LoginActivity.class.getName(), started(page));
		}
		click(page, R.id.ll_logout_back);
		// The back row finishes the page instead of opening the login screen.
		assertTrue(page.isFinishing());
	}
}
