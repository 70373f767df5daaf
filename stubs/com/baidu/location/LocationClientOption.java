package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. LocationClient uses the scan span (ms between
 * fixes; below 1000 means one fix per request); the device has no use for the other settings.
 */
public class LocationClientOption {
	int scanSpan;

	public void setScanSpan(int ms) {
		scanSpan = ms;
	}

	public void setPriority(int priority) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void disableCache(boolean disabled) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}
}
