/*
 * Base for a server call. A subclass fixes the method name, fills the params through addJsonParam,
 * and turns the reply text into its result type in parseJson. ProtocolManager takes the name and a
 * string copy of the params at submit time, calls parse on its worker thread, and looks up the
 * listener only when it delivers.
 */
package com.jaldevex.wanjuzonghui.protocol.base;

import com.jaldevex.wanjuzonghui.utils.FileCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server call: the method name and its JSON parameters. ProtocolManager sends it and hands
 * the reply text to parseJson; one instance may be submitted again after its params change.
 */
public abstract class SoapAction<T>
{
	public static enum ACTION_TYPE
	{
		ACTION_COMMON
	}

	public static interface ActionListener<T>
	{
		void onSucceed(T result);

		void onError(int resultCode);
	}

	protected FileCache mCache = FileCache.getInstance();

	private final ACTION_TYPE mType;
	private final String mMethodName;
	private final JSONObject mParams = new JSONObject();
	/**
	 * Read on the main thread at delivery time, so a listener that is set or cleared after
	 * submitting still decides who is told.
	 */
	private ActionListener<T> mListener;

	public SoapAction(ACTION_TYPE type, String methodName)
	{
		mType = type;
		mMethodName = methodName;
	}

	protected abstract T parseJson(String json) throws Exception;

	public void addJsonParam(String key, Object value)
	{
		// Every access to mParams locks on it, so adds from one thread cannot interleave with a
		// getParams copy made on another.
		synchronized (mParams)
		{
			try
			{
				mParams.put(key, value);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public Object getJsonParam(String key)
	{
		synchronized (mParams)
		{
			return mParams.opt(key);
		}
	}

	public void setActionListener(ActionListener<T> listener)
	{
		mListener = listener;
	}

	ActionListener<T> getActionListener()
	{
		return mListener;
	}

	ACTION_TYPE getType()
	{
		return mType;
	}

	String getMethodName()
	{
		return mMethodName;
	}

	String getParams()
	{
		synchronized (mParams)
		{
			return mParams.toString();
		}
	}

	T parse(String json) throws Exception
	{
		return parseJson(json);
	}
}
