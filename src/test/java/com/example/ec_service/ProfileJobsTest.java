/*
 * Covers the apply-to-join form, the my-info edits and the my-skill view under Robolectric. Tests
 * drive each screen by clicks and typed text and check toasts, user_info preferences and the stub
 * server's user records. choosePicture() answers the camera or gallery request with a small
 * generated bitmap, either as a data extra or as PNG bytes registered for a content URI.
 * submitExpecting() clicks a button and polls for one exact toast. Forms are filled a step at a
 * time, so each validation message is reached in the order the screen checks its fields.
 */
package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.example.ec_service.ui.ApplyJoinActivity;
import com.example.ec_service.ui.ChangeNickNameActivity;
import com.example.ec_service.ui.ChangePhoneNumberActivity;
import com.example.ec_service.ui.ChangePwdActivity;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.ui.MineActivity;
import com.example.ec_service.ui.MyInfoActivity;
import com.example.ec_service.ui.MySkillActivity;
import com.example.ec_service.ui.SkillDetailItemsActivity;
import com.example.ec_service.ui.SkillTypesActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 16–18: apply to join, my info, my skill. */
public class ProfileJobsTest extends AppCase {

	/**
	 * Runs before each test, so every screen sees external storage reported as mounted.
	 */
	@Before
	public void mountSdcard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Unlike the helper in MineJobsTest, this does not wait for the profile to load, so callers
	 * that read it wait themselves.
	 */
	private static MineActivity mine(String phone, String password) throws Exception {
		HomeActivity home = loggedIn(phone, password);
		home.findViewById(R.id.bt_home_mine).performClick();
		return AppStart.follow(home);
	}

	/**
	 * The generic return lets each caller assign the followed activity to its own type, and a
	 * mismatch fails with ClassCastException at the assignment.
	 */
	private static <T extends Activity> T follow(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return AppStart.follow(from);
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * A blank 40 by 30 ARGB bitmap, used for every chosen picture.
	 */
	private static Bitmap picture() {
		return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
	}

	/** Picks a picture in the camera/gallery dialog the view opens and answers the request. */
	private static void choosePicture(Activity screen, int view, boolean camera) {
		screen.findViewById(view).performClick();
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.bt_pop_camera_dialog_takePic : R.id.bt_pop_camera_dialog_fromPics)
				.performClick();
		// The result must be answered with the intent the screen actually started, because
		// receiveResult matches it to route the reply to onActivityResult.
		Intent request = shadowOf(screen).getNextStartedActivity();
		Intent result = new Intent();
		// A camera result carries the bitmap in the data extra.
		if (camera) {
			result.putExtra("data", picture());
		} else {
			// A gallery result carries a URI, and the content resolver shadow is given PNG bytes
			// for that URI so the screen can open it as a stream.
			Uri uri = Uri.parse("content://media/external/images/media/7");
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			picture().compress(Bitmap.CompressFormat.PNG, 100, png);
			shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
			result.setData(uri);
		}
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
	}

	/**
	 * Polls because some checks only answer after a server reply. The toast must match exactly.
	 */
	private void submitExpecting(Activity screen, int button, String toast) throws Exception {
		screen.findViewById(button).performClick();
		AppStart.waitFor(() -> toast.equals(toast()));
	}

	@Test
	public void newcomerAppliesToJoinWithSkillsAndIdPhotos() throws Exception {
		MineActivity mine = mine(NEWCOMER, NEWCOMER_PWD);
		ApplyJoinActivity apply = follow(mine, R.id.tv_mine_apply_join);
		// A Latin-letter name fails the real-name check.
		type(apply, R.id.tv_applyJoin_realName, "Tom");
		submitExpecting(apply, R.id.bt_applyJoin_submit, "请输入正确的真实姓名！");
		type(apply, R.id.tv_applyJoin_realName, "李四");
		// The toggle is clicked once, and the submitted form is expected to carry sex 0.
		apply.findViewById(R.id.slidebutton).performClick();
		apply.findViewById(R.id.tv_applyJoin_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 5 is shown and sent as 06.
		date.updateDate(1985, 5, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(() -> text(apply, R.id.tv_applyJoin_birthday).equals("1985-06-15"));
		// Seventeen digits fail the ID check, while the eighteen-digit value below passes.
		type(apply, R.id.et_applyJoin_IDNumber, "44010119850615001");
		submitExpecting(apply, R.id.bt_applyJoin_submit, "请输入正确的身份证号码！");
		type(apply, R.id.et_applyJoin_IDNumber, "440101198506150011");
		// With only the front photo chosen, submitting asks for both sides.
		choosePicture(apply, R.id.iv_applyJoin_idPic01, true);
		submitExpecting(apply, R.id.bt_applyJoin_submit, "请上传身份证正反面照片！");
		choosePicture(apply, R.id.iv_applyJoin_idPic02, false);
		type(apply, R.id.et_applyJoin_address, "广州市天河区天河路2号");
		submitExpecting(apply, R.id.bt_applyJoin_submit, "请选择技能！");
		// Type row 0 opens its items, and rows 0 and 2 are chosen. Confirming returns to the form,
		// which names the type with a count of two items, and both picker screens finish.
		SkillTypesActivity types = follow(apply, R.id.tv_applyJoin_skills_selector);
		AdapterView<?> typeGrid = types.findViewById(R.id.gv_skillTypes);
		AppStart.waitFor(() -> typeGrid.getAdapter() != null);
		clickRow(typeGrid, 0);
		SkillDetailItemsActivity items = AppStart.follow(types);
		AdapterView<?> itemGrid = items.findViewById(R.id.gv_skillDetail_items_back);
		AppStart.waitFor(() -> itemGrid.getAdapter() != null);
		clickRow(itemGrid, 0);
		clickRow(itemGrid, 2);
		items.findViewById(R.id.bt_skillDetail_items_sure).performClick();
		AppStart.waitFor(() -> text(apply, R.id.tv_applyJoin_skills_selector).equals("家电维修    2个小项"));
		assertTrue(types.isFinishing() && items.isFinishing());
		type(apply, R.id.et_applyJoin_workTimes, "5");
		apply.findViewById(R.id.bt_applyJoin_submit).performClick();
		AppStart.waitFor(apply::isFinishing);
		JSONObject user = server.user(NEWCOMER);
		JSONObject form = user.getJSONObject("apply");
		assertEquals("1 李四 0 1985-06-15 440101198506150011 5", user.getString("isapplyjoin") + " " + form.getString("realname") + " "
				+ form.getString("sex") + " " + form.getString("birthday") + " " + form.getString("idcard") + " " + form.getString("worktime"));
		// The stored skill list holds the type name followed by each chosen item.
		assertEquals("[{\"name\":\"家电维修\"},{\"name\":\"空调\"},{\"name\":\"洗衣机\"}]", user.getJSONArray("skill").toString());
		// Success is mirrored to isApplyJoin in user_info. The still-open Mine screen hides its
		// apply entry and shows the real name.
		assertEquals("1", apply.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("isApplyJoin", null));
		AppStart.waitFor(() -> mine.findViewById(R.id.tv_mine_apply_join).getVisibility() == View.GONE);
		assertEquals("李四", text(mine, R.id.tv_mine_name));
	}

	@Test
	public void skillItemsConfirmAfterAFailedLoadStaysOnTheScreen() throws Exception {
		ApplyJoinActivity apply = follow(mine(NEWCOMER, NEWCOMER_PWD), R.id.tv_mine_apply_join);
		SkillTypesActivity types = follow(apply, R.id.tv_applyJoin_skills_selector);
		AdapterView<?> typeGrid = types.findViewById(R.id.gv_skillTypes);
		AppStart.waitFor(() -> typeGrid.getAdapter() != null);
		// The server is stopped after the types load but before one is picked, so the items load
		// fails. Confirming then must leave the screen open.
		server.stop();
		clickRow(typeGrid, 0);
		SkillDetailItemsActivity items = AppStart.follow(types);
		AppStart.waitFor(() -> "服务器异常，请稍后再试！".equals(toast()));
		items.findViewById(R.id.bt_skillDetail_items_sure).performClick();
		assertFalse(items.isFinishing());
	}

	@Test
	public void myInfoChangesNicknameAndPhoneAndShowsThem() throws Exception {
		MineActivity mine = mine(WORKER, WORKER_PWD);
		MyInfoActivity info = follow(mine, R.id.tv_mine_complete_info);
		AppStart.waitFor(() -> text(info, R.id.tv_myInfo_phoneNum).equals(WORKER));
		assertEquals("张师傅", text(info, R.id.tv_myInfo_nickName));
		ChangeNickNameActivity nick = follow(info, R.id.rl_my_info_changeNickName);
		submitExpecting(nick, R.id.bt_changNickName_submit, "请输入要修改的昵称！");
		type(nick, R.id.et_changNickName_nickName, "张大师");
		nick.findViewById(R.id.bt_changNickName_submit).performClick();
		AppStart.waitFor(nick::isFinishing);
		assertEquals("张大师", server.user(WORKER).getString("realname"));
		assertEquals("张大师", text(info, R.id.tv_myInfo_nickName));
		AppStart.waitFor(() -> text(mine, R.id.tv_mine_name).equals("张大师"));
		ChangePhoneNumberActivity phone = follow(info, R.id.rl_my_info_changePhoneNumber);
		String newPhone = "13812345678";
		type(phone, R.id.et_changePhNum_newPhNum, newPhone);
		phone.findViewById(R.id.bt_changePhNum_getCodeNum).performClick();
		AppStart.waitFor(() -> server.code(newPhone) != null);
		// A wrong code is refused, and the user is still stored under WORKER with id 1.
		type(phone, R.id.et_changePhNum_codeNum, "0");
		type(phone, R.id.et_changePhNum_pwd, WORKER_PWD);
		submitExpecting(phone, R.id.bt_changePhNum_submit, "验证码错误！");
		assertEquals("1", server.user(WORKER).getString("id"));
		// The right code paired with a different number is also refused, so a code only counts for
		// the number it was sent to.
		type(phone, R.id.et_changePhNum_codeNum, server.code(newPhone));
		type(phone, R.id.et_changePhNum_newPhNum, "13812345679");
		submitExpecting(phone, R.id.bt_changePhNum_submit, "验证码错误！");
		type(phone, R.id.et_changePhNum_newPhNum, newPhone);
		// With code and number correct, a wrong password is refused next.
		type(phone, R.id.et_changePhNum_pwd, "000000");
		submitExpecting(phone, R.id.bt_changePhNum_submit, "修改失败，密码错误");
		type(phone, R.id.et_changePhNum_pwd, WORKER_PWD);
		phone.findViewById(R.id.bt_changePhNum_submit).performClick();
		AppStart.waitFor(phone::isFinishing);
		// After success, the same user id 1 is found under the new number, and my-info shows it.
		assertEquals("1", server.user(newPhone).getString("id"));
		assertEquals(newPhone, text(info, R.id.tv_myInfo_phoneNum));
	}

	@Test
	public void myInfoChangesPasswordAndAvatar() throws Exception {
		MyInfoActivity info = follow(mine(WORKER, WORKER_PWD), R.id.tv_mine_complete_info);
		ChangePwdActivity pwd = follow(info, R.id.rl_my_info_changePwd);
		type(pwd, R.id.et_changePwd_oldPwd, "111111");
		type(pwd, R.id.et_changePwd_newPwd, "abcdef");
		// Mismatched new passwords are refused before the old password is checked.
		type(pwd, R.id.et_changePwd_rePwd, "abcdeg");
		submitExpecting(pwd, R.id.bt_changePwd_submit, "两次新密码不一致！");
		type(pwd, R.id.et_changePwd_rePwd, "abcdef");
		submitExpecting(pwd, R.id.bt_changePwd_submit, "原密码错误，更改密码失败！");
		type(pwd, R.id.et_changePwd_oldPwd, WORKER_PWD);
		pwd.findViewById(R.id.bt_changePwd_submit).performClick();
		AppStart.waitFor(pwd::isFinishing);
		assertEquals("abcdef", server.user(WORKER).getString("password"));
		// A gallery picture chosen on my-info is uploaded as the avatar. The server stores its
		// path and a CHANGE_HEADER broadcast is sent.
		choosePicture(info, R.id.rl_my_info_changeHeader, false);
		AppStart.waitFor(() -> "头像修改成功！".equals(toast()));
		assertEquals("Uploads/avatar/1-1.png", server.user(WORKER).getString("avatar"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(sent -> "CHANGE_HEADER".equals(sent.getAction())));
	}

	@Test
	public void mySkillShowsTheSkillFromMine() throws Exception {
		MineActivity mine = mine(WORKER, WORKER_PWD);
		// My-skill shows what Mine loaded, so Mine's skill field is awaited before opening it.
		AppStart.waitFor(() -> text(mine, R.id.tv_mine_skillType).equals("家电维修"));
		MySkillActivity skill = follow(mine, R.id.rl_mine_myskill);
		assertEquals("家电维修   2个小项", text(skill, R.id.tv_mySkill_skillsName));
	}

	@Test
	public void unknownSessionLeadsProfileScreensBackToLogin() throws Exception {
		MineActivity mine = mine(WORKER, WORKER_PWD);
		// Three screens start with a bogus session: two fail on load and the nickname screen fails
		// on submit. Each must finish and start LoginActivity, and the server's name stays
		// unchanged.
		mine.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("sessionID", "bogus").commit();
		Activity info = AppStart.open(new Intent(mine, MyInfoActivity.class));
		Activity types = AppStart.open(new Intent(mine, SkillTypesActivity.class));
		ChangeNickNameActivity nick = AppStart.open(new Intent(mine, ChangeNickNameActivity.class));
		type(nick, R.id.et_changNickName_nickName, "张大师");
		nick.findViewById(R.id.bt_changNickName_submit).performClick();
		for (Activity screen : new Activity[] {info, types, nick}) {
			AppStart.waitFor(screen::isFinishing);
			assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("登录已失效，请重新登录！", toast());
		assertEquals("张师傅", server.user(WORKER).getString("realname"));
	}
}
