// Stand-in for afinal's AjaxCallBack (net.tsz.afinal), a library that no reachable registry serves:
// the callbacks FinalHttp calls on the main thread. Written from the app's use of it.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Called before the request is answered. */
	public void onStart() {
	}

	/** Called with the reply's body text. */
	public void onSuccess(T t) {
	}

	/** Called when the request fails: errorNo is the HTTP status code, or 0 when no reply came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
