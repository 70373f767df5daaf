package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (the SDK is a device service here): the calls
 * LocationClient makes with each fix.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
