/*
 * Polls for push messages on the service's Handler: mPoll runs poll and re-posts itself,
 * onStartCommand restarts the loop and onDestroy ends it. poll reduces the reply to its largest
 * message id and compares that with the id stored in the "push" preferences.
 */
package com.jaldevex.wanjuzonghui.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.view.ecommerce.MoreActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks "msg_getmsg" at start and then every ten minutes. When the newest message is newer than the
 * last one seen, HAVINGNEW is set and the push broadcast tells the screens that show the badge.
 */
public class PushService extends Service
{
	/** 有新的推送消息 */
	public static boolean HAVINGNEW = false;

	private static final long PERIOD = 10 * 60 * 1000;

	private final Handler mHandler = new Handler();
	private final Runnable mPoll = new Runnable()
	{
		@Override
		public void run()
		{
			poll();
			// Re-posting after each poll keeps one pending run per loop; the period counts from
			// submission, not from the reply.
			mHandler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Clearing first makes repeated starts replace the loop instead of running two side by
		// side; the post polls at once.
		mHandler.removeCallbacks(mPoll);
		mHandler.post(mPoll);
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		mHandler.removeCallbacks(mPoll);
		super.onDestroy();
	}

	private void poll()
	{
		final SharedPreferences prefs = getSharedPreferences("push", MODE_PRIVATE);
		SoapAction<Integer> action = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "msg_getmsg")
		{
			@Override
			protected Integer parseJson(String json) throws Exception
			{
				JSONObject reply = new JSONObject(json);
				// Starting at 0 means a refused reply or an empty array returns 0, and since only
				// larger ids are ever stored over the default 0, 0 never counts as new.
				int newest = 0;
				if (reply.getInt("flag") == 1)
				{
					JSONArray messages = new JSONArray(reply.getString("msg"));
					for (int i = 0; i < messages.length(); ++i)
					{
						newest = Math.max(newest, messages.getJSONObject(i).getInt("id"));
					}
				}
				return newest;
			}
		};
		action.addJsonParam("AccountID", "1260");
		action.addJsonParam("UUID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		action.addJsonParam("PhoneType", 1);
		action.addJsonParam("IP", "");
		action.setActionListener(new SoapAction.ActionListener<Integer>()
		{
			@Override
			public void onSucceed(Integer newest)
			{
				// For ids 5, 9 and 7, newest is 9; with 8 stored, 9 is saved, the flag set and the
				// broadcast sent, and a later reply topping out at 9 changes nothing.
				if (newest > prefs.getInt("last_id", 0))
				{
					prefs.edit().putInt("last_id", newest).commit();
					HAVINGNEW = true;
					sendBroadcast(new Intent(MoreActivity.PUSH_NEW_ACTION));
				}
			}

			// Failures are dropped; the next scheduled poll tries again.
			@Override
			public void onError(int resultCode)
			{
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}
}
