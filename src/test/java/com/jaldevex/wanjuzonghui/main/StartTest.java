/*
 * Checks the launch path for each theme value stored in the application: MainIndexActivity reads
 * the theme and routes to a shell activity whose embedded home tab must show text served by the
 * local server. The start helper sets the theme, launches the launcher and waits up to 15 seconds
 * for the text anywhere in the top window, then returns the activity shown inside the shell.
 * Further tests cover starting again with the server down, with and without a cached home, and
 * broadcasts that reach a shell before its tabs are built.
 */
package com.jaldevex.wanjuzonghui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECMainContainerActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.HomeActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.HomeActivty_NewOne;
import com.jaldevex.wanjuzonghui.view.topic.MainContainerActivity;
import com.jaldevex.wanjuzonghui.view.topic.TopicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The start: the launcher routes the config's theme to its shell, whose home tab shows the server's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	/**
	 * Served on the home page of both the industry and the e-commerce themes.
	 */
	private static final String HEADLINE = "上半年玩具出口同比增长一成";
	private StandInServer server;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** Starts the app with the theme and returns the home tab once it shows the text. */
	private Activity start(String theme, final String text)
	{
		// Must be set before the launch because the launcher reads the theme when it starts.
		WiseSiteApplication.getContext().setWiseTheme(theme);
		Host.launch(MainIndexActivity.class, null);
		assertTrue("home of theme " + theme + " shows " + text, Host.waitFor(
				() -> Host.texts(Host.top.getWindow().getDecorView()).contains(text), 15000));
		// Host.shown returns the tab activity displayed inside the shell, which is what the tests
		// compare by class.
		return Host.shown(Host.top);
	}

	@Test
	public void industryThemeShowsTheIndexerInItsOwnTabs()
	{
		assertEquals(IndexerActivity.class, start("0", HEADLINE).getClass());
		assertEquals(MainIndexActivity.class, Host.top.getClass());
	}

	@Test
	public void ecommerceThemeShowsItsHomeVariant()
	{
		assertEquals(HomeActivity.class, start("5", HEADLINE).getClass());
		assertEquals(ECMainContainerActivity.class, Host.top.getClass());
	}

	@Test
	public void ecommerceTheme7ShowsRecommendedProducts()
	{
		assertEquals(HomeActivty_NewOne.class, start("7", "百变颗粒积木 500片").getClass());
	}

	@Test
	public void topicThemeShowsTheTopicGallery()
	{
		assertEquals(TopicActivity.class, start("6", "暑期玩具节").getClass());
		assertEquals(MainContainerActivity.class, Host.top.getClass());
	}

	@Test
	public void withTheServerDownTheCachedHomeStillRoutes() throws Exception
	{
		// The first start fills the cache; Host.restart then begins a new start with the server
		// down, so only the cached home can route.
		start("5", HEADLINE);
		server.stop();
		Host.restart();
		Host.launch(MainIndexActivity.class, null);
		assertTrue(Host.waitFor(() -> Host.top instanceof ECMainContainerActivity, 15000));
	}

	@Test
	public void withNeitherServerNorCacheTheUserIsToldAndTheAppCloses()
	{
		// Stopped before anything was cached, so the launcher can neither fetch nor fall back.
		server.stop();
		Activity launcher = Host.launch(MainIndexActivity.class, null);
		assertTrue(Host.waitFor(() -> launcher.isFinishing() || launcher.isDestroyed(), 15000));
		assertEquals(launcher.getString(R.string.connection_timeout_exit), ShadowToast.getTextOfLatestToast());
		// No activity is left on top once the launcher has closed.
		assertNull(Host.top);
	}

	@Test
	public void tabBroadcastsBeforeTheTabsExistAreIgnored()
	{
		WiseSiteApplication.getContext().setWiseTheme("0");
		MainIndexActivity launcher = Host.launch(MainIndexActivity.class, null);
		// Sent while the shell has not built its tabs yet; the launcher must not finish because of
		// them.
		for (String action : new String[] { "show.tabs", "hide.tabs", "sw.shop", "sw.product" })
		{
			launcher.sendBroadcast(new Intent(action));
		}
		ShadowLooper.idleMainLooper();
		assertFalse(launcher.isFinishing());
		server.stop();
		// The topic shell gets a second away with the server down before main_lbs arrives, and
		// must not finish either.
		Activity topic = Host.launch(MainContainerActivity.class, null);
		Host.pause(1000);
		topic.sendBroadcast(new Intent("main_lbs"));
		ShadowLooper.idleMainLooper();
		assertFalse(topic.isFinishing());
	}
}
