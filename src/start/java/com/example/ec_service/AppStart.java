package com.example.ec_service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * The start: runs the app the way its users do, from its launcher activity, in its host (Robolectric),
 * against the backend stand-in (stubs/server) loaded with -Ddata (default: the sample data). Prints the
 * screen reached and saves a screenshot of it (-Dshot, default target/screen.png). With -Dphone and
 * -Dpassword it logs in on the login screen, then starts the app again with the session stored.
 * Its static helpers are the tests' way to run the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private BackendServer backend;

	/** Starts the backend stand-in with a data file and routes the app's http hosts to it. */
	public static BackendServer backend(String dataFile) throws Exception {
		BackendServer server = BackendServer.start(new File(dataFile));
		// Plain-http requests in this JVM go through a proxy at this host and port, so whatever
		// host the app names ends up at the backend's local port. These properties do not route
		// https.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper until the condition holds (the app's calls answer on it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is wall-clock time, not looper time, because the answers come from real
		// threads that idling the looper does not move on.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is idled before each check, so a condition that is already true still
			// drains the queue once; start() relies on this.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// A short real sleep lets the background calls progress between idles.
			Thread.sleep(20);
		}
	}

	/** Builds and shows the activity that an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The class comes from the intent's component. An intent without a component fails here
		// with a NullPointerException.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out before it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the given one started last, as Android would. */
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// This call consumes the intent. A second follow on the same activity gets the activity
		// started after it, or fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return open(next);
	}

	/** Starts the app from its launcher activity and returns the screen the splash leads to. */
	public static Activity launch() throws Exception {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = open(main);
		// Advancing looper time by 3 s lets the splash's delayed start of the next screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return follow(splash);
	}

	/** Logs in on the login screen and returns the screen it opens. */
	public static Activity login(Activity loginScreen, String phone, String password) throws Exception {
		((EditText) loginScreen.findViewById(R.id.et_login_phonenumber)).setText(phone);
		((EditText) loginScreen.findViewById(R.id.et_login_password)).setText(password);
		loginScreen.findViewById(R.id.bt_login).performClick();
		// Peek rather than get, so that follow still finds the intent.
		waitFor(() -> shadowOf(loginScreen).peekNextStartedActivity() != null);
		return follow(loginScreen);
	}

	@Test
	public void start() throws Exception {
		backend = backend(System.getProperty("data", "stubs/server/sample-data.json"));
		Activity screen = launch();
		String phone = System.getProperty("phone");
		if (phone != null) {
			screen = login(screen, phone, System.getProperty("password", ""));
			System.out.println("Logged in; starting the app again with the session stored.");
			// The second launch starts from the splash again, this time with the stored session.
			screen = launch();
		}
		// let the screen's calls and pictures arrive, then the pictures fade in
		waitFor(() -> true);
		// Real time lets the picture loads on other threads finish. The idleFor then advances the
		// clock for the fade-in.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Screen reached: " + screen.getClass().getSimpleName());
		View root = screen.getWindow().getDecorView();
		// A decor view with zero width or height would make createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File(System.getProperty("shot", "target/screen.png"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect on it.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	@After
	public void stopBackend() {
		// This is null when start() failed before the backend was up.
		if (backend != null) {
			backend.stop();
		}
	}
}
