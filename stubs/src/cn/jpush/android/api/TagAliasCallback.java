// Stand-in for JPush's TagAliasCallback (cn.jpush.android.api), an SDK that no reachable registry
// serves: told the outcome of JPushInterface.setAliasAndTags (code 0 = done). Written from the app's use.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
