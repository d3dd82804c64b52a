package com.example.ec_service;

import android.app.Activity;
import android.widget.TextView;

import com.example.ec_service.utils.ApplicationData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Base of the tests: a fresh backend stand-in with the sample data, and the app run from its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	/** The joined worker and the one who has not joined, in stubs/server/sample-data.json. */
	protected static final String WORKER = "13800000000", WORKER_PWD = "123456";
	protected static final String NEWCOMER = "13900000000", NEWCOMER_PWD = "654321";
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		// the app keeps these in statics, which outlive one test's application
		ApplicationData.daoMaster = null;
		ApplicationData.daoSession = null;
		// Both static flags are set back to service, so a value left by an earlier test does not
		// carry into this one.
		ApplicationData.getDataNewOrdersFlag = "service";
		ApplicationData.getDataFinishedOrdersFlag = "service";
		// Each test gets a new server from the same file, so orders and users changed in one test
		// do not reach the next.
		server = AppStart.backend("stubs/server/sample-data.json");
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Starts the app, logs in on its login screen and returns the screen that opens. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T loggedIn(String phone, String password) throws Exception {
		// The cast is unchecked. A caller expecting the wrong screen gets a ClassCastException at
		// its own assignment.
		return (T) AppStart.login(AppStart.launch(), phone, password);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		// This is the latest toast of the whole test, so an old message still matches until a new
		// toast is shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
