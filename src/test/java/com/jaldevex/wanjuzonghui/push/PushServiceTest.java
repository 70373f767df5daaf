/*
 * Runs PushService twice against a local server and checks that only the first poll reports a new
 * message: the HAVINGNEW flag is set and one "push.news.action" broadcast is sent. The second poll
 * finds the same message already seen, so the flag stays false and the broadcast count stays at
 * one; poll waits for each answer by queuing a later request behind the service's own.
 */
package com.jaldevex.wanjuzonghui.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.protocol.ProtocolTest;
import com.jaldevex.wanjuzonghui.protocol.action.LbsAction;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void onlyAMessageNewerThanTheLastSeenIsNews() throws Exception
	{
		StandInServer server = StandInServer.start(URI.create(app.getString(R.string.server_url)).getPort());
		try
		{
			// The flag is static, so it is cleared before each poll to see whether that poll set
			// it.
			PushService.HAVINGNEW = false;
			poll();
			assertTrue(PushService.HAVINGNEW);
			assertEquals(1, news());

			PushService.HAVINGNEW = false;
			poll();
			assertFalse(PushService.HAVINGNEW);
			assertEquals(1, news());
		}
		finally
		{
			server.stop();
		}
	}

	/** Starts the service and waits until its call has been answered (a later call is answered after it). */
	private void poll() throws Exception
	{
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns only after this request's reply, by which time the service's earlier request has
		// been answered.
		ProtocolTest.call(new LbsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsType"));
	}

	private int news()
	{
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents())
		{
			// Counts every broadcast sent so far in the test, so the totals are cumulative across
			// polls.
			n += "push.news.action".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}
}
