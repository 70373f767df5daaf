// Stand-in for the Baidu map SDK's MKGeneralListener (the SDK can't be had): the manager's
// callbacks for network and key/permission errors (300 = bad key).
package com.baidu.mapapi;

public interface MKGeneralListener
{
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
