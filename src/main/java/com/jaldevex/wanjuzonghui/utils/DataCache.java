package com.jaldevex.wanjuzonghui.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Values shared between screens for the life of the process (the logged-in user as "isLogined").
 * A null value is allowed and reads back as absent.
 */
public class DataCache
{
	private static final DataCache sInstance = new DataCache();

	/**
	 * A synchronized map, so screens on different threads may read and write it.
	 */
	private final Map<String, Object> mData = Collections.synchronizedMap(new HashMap<String, Object>());

	public static DataCache getInstance()
	{
		return sInstance;
	}

	public Object get(String key)
	{
		return mData.get(key);
	}

	public void put(String key, Object value)
	{
		mData.put(key, value);
	}

	/** The Integer kept under key, or def when there is none. */
	public int getIntByKey(String key, int def)
	{
		Object value = mData.get(key);
		// A value of another type, or a null, reads as def instead of throwing.
		return value instanceof Integer ? (Integer) value : def;
	}
}
