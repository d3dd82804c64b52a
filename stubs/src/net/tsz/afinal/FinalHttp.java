// Stand-in for afinal's FinalHttp (net.tsz.afinal), a library that no reachable registry serves:
// real HTTP through HttpURLConnection (so the JVM's proxy settings apply) on a small pool of
// background threads, with the callbacks posted to the main thread. Written from the app's use of it.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
		Thread thread = new Thread(runnable, "FinalHttp");
		thread.setDaemon(true);
		return thread;
	});
	private final Handler handler = new Handler(Looper.getMainLooper());

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		get(url, null, callBack);
	}

	/** GET with the params as the query string. */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		if (params != null) {
			url = url + (url.contains("?") ? "&" : "?") + params.getParamString();
		}
		send(url, null, callBack);
	}

	/** POST of the params, form-encoded (multipart when a file is put). */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params != null ? params : new AjaxParams(), callBack);
	}

	private <T> void send(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		executor.execute(() -> {
			handler.post(callBack::onStart);
			int status = 0;
			IOException error;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (params != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", params.getContentType());
					try (OutputStream out = conn.getOutputStream()) {
						params.writeTo(out);
					}
				}
				status = conn.getResponseCode();
				if (status < 300) {
					try (InputStream in = conn.getInputStream()) {
						@SuppressWarnings("unchecked")
						T body = (T) new String(in.readAllBytes(), StandardCharsets.UTF_8);
						handler.post(() -> callBack.onSuccess(body));
					}
					return;
				}
				error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
			} catch (IOException e) {
				error = e;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			final int errorNo = status;
			final IOException t = error;
			handler.post(() -> callBack.onFailure(t, errorNo, t.getMessage()));
		});
	}
}
