// Stand-in for Baidu's location SDK (com.baidu.location), which no reachable registry serves:
// the app only creates a GeofenceClient. Written from the app's use of it.
package com.baidu.location;

import android.content.Context;

public class GeofenceClient {
	public GeofenceClient(Context context) {
	}
}
