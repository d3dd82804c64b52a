package com.example.ec_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.LoginActivity;

import org.junit.Test;

/** Job 1: the splash leads to the login screen, or to Home when a session is stored. */
public class StartTest extends AppCase {
	@Test
	public void freshStartShowsLoginThenStoredSessionShowsHome() throws Exception {
		Activity first = AppStart.launch();
		assertTrue(first instanceof LoginActivity);
		HomeActivity home = (HomeActivity) AppStart.login(first, WORKER, WORKER_PWD);
		assertEquals(HomeActivity.class, home.getClass());
		// A second launch finds the session the login stored and goes straight to Home.
		assertTrue(AppStart.launch() instanceof HomeActivity);
	}
}
