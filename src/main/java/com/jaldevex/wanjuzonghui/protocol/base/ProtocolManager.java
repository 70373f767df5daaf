package com.jaldevex.wanjuzonghui.protocol.base;

import android.os.Handler;
import android.os.Looper;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends each action as an HTTP POST of its params (JSON) to the server address (the string
 * server_url) plus its method name. The reply body is parsed on a worker thread; the listener
 * that the action holds when the reply arrives is told on the main thread.
 */
public class ProtocolManager
{
	/** onError code for a call that did not reach the server or got no reply. */
	public static final int ERROR_NETWORK = -1;
	/** onError code for a reply that could not be parsed. */
	public static final int ERROR_PARSE = -2;

	private static final String TAG = "ProtocolManager";
	private static ProtocolManager sInstance;

	/**
	 * A single worker, so actions run one at a time in submit order.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized ProtocolManager getProtocolManager()
	{
		if (sInstance == null)
		{
			sInstance = new ProtocolManager();
		}
		return sInstance;
	}

	public void submitAction(final SoapAction<?> action)
	{
		// Params are read on the caller's thread at submit, so later addJsonParam calls don't
		// change this request and the action can be submitted again.
		final String params = action.getParams();
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				execute(action, params);
			}
		});
	}

	private <T> void execute(final SoapAction<T> action, String params)
	{
		String reply;
		try
		{
			reply = post(action.getMethodName(), params);
		}
		catch (Exception e)
		{
			Log.e(TAG, action.getMethodName() + ": " + e);
			// A non-200 status also lands here, as ERROR_NETWORK.
			deliverError(action, ERROR_NETWORK);
			return;
		}
		final T result;
		try
		{
			result = action.parse(reply);
		}
		catch (Exception e)
		{
			Log.e(TAG, action.getMethodName() + ": " + e);
			deliverError(action, ERROR_PARSE);
			return;
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The listener is read when the reply is delivered, not at submit, so clearing it
				// before then drops the result.
				SoapAction.ActionListener<T> listener = action.getActionListener();
				if (listener != null)
				{
					listener.onSucceed(result);
				}
			}
		});
	}

	private void deliverError(final SoapAction<?> action, final int code)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				SoapAction.ActionListener<?> listener = action.getActionListener();
				if (listener != null)
				{
					listener.onError(code);
				}
			}
		});
	}

	private String post(String method, String params) throws Exception
	{
		// The method name is appended to server_url as it is, with nothing between.
		String server = WiseSiteApplication.getContext().getString(R.string.server_url);
		HttpURLConnection conn = (HttpURLConnection) new URL(server + method).openConnection();
		try
		{
			// Up to 10 s to connect and 20 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		}
		finally
		{
			// Runs on every path, also when a status or stream error is thrown.
			conn.disconnect();
		}
	}
}
