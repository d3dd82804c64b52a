// Stand-in for Baidu's location SDK (com.baidu.location), which no reachable registry serves.
// A plain stand-in for the device: start() takes the last known position from Android's
// LocationManager (GPS provider, then network provider) and hands it to the listeners on the main
// thread, again every scanSpan ms until stop(). No position known: no callback. Written from the app's use.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			locate();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(report);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private void locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		int type = BDLocation.TypeGpsLocation;
		Location position = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (position == null) {
			type = BDLocation.TypeNetWorkLocation;
			position = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// With no position known, this stub calls no listener; Baidu's own client still calls
		// onReceiveLocation, with an error locType in place of a position.
		if (position == null) {
			return;
		}
		String address = option.isNeedAddress ? address(position) : null;
		BDLocation location = new BDLocation(type, position.getLatitude(), position.getLongitude(), address);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	/** The street address from Android's Geocoder; the coordinates when it knows none. */
	private String address(Location position) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(position.getLatitude(), position.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
				return found.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			// no geocoder service: the coordinates below
		}
		return position.getLatitude() + "," + position.getLongitude();
	}
}
