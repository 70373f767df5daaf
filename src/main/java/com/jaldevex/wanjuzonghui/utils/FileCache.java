package com.jaldevex.wanjuzonghui.utils;

import com.jaldevex.wanjuzonghui.WiseSiteApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Replies kept by key, so that a screen can fall back to the last one when the server can't be
 * reached. Values put with toDisk are also written under the app's cache folder and outlive the
 * process.
 */
public class FileCache
{
	private static final String TAG = "FileCache";
	private static FileCache sInstance;

	private final Hashtable<String, Object> mMemory = new Hashtable<String, Object>();

	public static synchronized FileCache getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new FileCache();
		}
		return sInstance;
	}

	public void put(String key, Object value, boolean toDisk)
	{
		// A null key or value is ignored, since Hashtable rejects both.
		if (key == null || value == null)
		{
			return;
		}
		mMemory.put(key, value);
		// Values that are not Serializable stay in memory only, with no error.
		if (toDisk && value instanceof Serializable)
		{
			try
			{
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)));
				out.writeObject(value);
				out.close();
			}
			catch (Exception e)
			{
				// Write failures are only logged, and the memory copy is kept.
				Log.w(TAG, key + ": " + e);
			}
		}
	}

	public Object get(String key)
	{
		if (key == null)
		{
			return null;
		}
		Object value = mMemory.get(key);
		if (value != null)
		{
			return value;
		}
		try
		{
			File f = file(key);
			if (!f.exists())
			{
				return null;
			}
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			value = in.readObject();
			in.close();
			// A value read from disk is kept in memory, so later gets skip the file.
			mMemory.put(key, value);
			return value;
		}
		catch (Exception e)
		{
			Log.w(TAG, key + ": " + e);
			// An unreadable file reads as absent, the same as a missing one.
			return null;
		}
	}

	private File file(String key) throws java.io.UnsupportedEncodingException
	{
		File dir = new File(WiseSiteApplication.getContext().getCacheDir(), "filecache");
		dir.mkdirs();
		// Keys are URL-encoded, so a '/' cannot create subfolders: "a/b" becomes "a%2Fb".
		return new File(dir, java.net.URLEncoder.encode(key, "UTF-8"));
	}
}
