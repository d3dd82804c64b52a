// Stand-in for Baidu's location SDK (com.baidu.location), which no reachable registry serves:
// told each position LocationClient finds. Written from the app's use of it.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
