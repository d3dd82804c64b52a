// Stand-in for Baidu's location SDK (com.baidu.location), which no reachable registry serves:
// the options LocationClient reads. Written from the app's use of it.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	/** The coordinate system asked for; this stand-in hands on the device's own coordinates. */
	String coorType;
	/** Milliseconds between two positions; below 1000, a single position. */
	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
