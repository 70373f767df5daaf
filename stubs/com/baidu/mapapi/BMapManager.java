// Stand-in for the Baidu map SDK's BMapManager (the SDK can't be had): the map engine's life
// cycle. There is no engine to start and no key server to ask, so every step succeeds and the
// listener is never called.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager
{
	public BMapManager(Context context)
	{
	}

	public boolean init(String key, MKGeneralListener listener)
	{
		return true;
	}

	public boolean start()
	{
		return true;
	}

	public boolean stop()
	{
		return true;
	}

	public void destroy()
	{
	}
}
