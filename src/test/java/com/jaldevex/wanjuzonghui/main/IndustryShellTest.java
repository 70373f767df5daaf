/*
 * Exercises MainIndexActivity, the tab shell, in themes 0, 1 and 4. It checks the tab titles, each
 * tab's screen, the broadcasts that switch tabs or open screens, and the hiding of the tab bar. It
 * also covers the more tab's icon against PushService.HAVINGNEW, the exit dialog and a restart
 * with the server stopped. start and open are also used by IndustryHomeTest, and both wait through
 * Host.waitFor, so loads finish and started activities are launched before a check runs.
 * Host.shown resolves the shell to its current tab's activity, and open compares against that.
 */
package com.jaldevex.wanjuzonghui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.push.PushService;
import com.jaldevex.wanjuzonghui.view.ecommerce.AboutActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.FeedBackActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.LoginActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.UnionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import server.StandInServer;

/** The industry mode's tab shell (themes 0-4): tabs from the model, the sw.* routes, the push icon, back. */
@RunWith(RobolectricTestRunner.class)
public class IndustryShellTest
{
	/**
	 * The text of the home tab's loaded news; start waits for it, and IndustryHomeTest opens it.
	 */
	static final String HEADLINE = "上半年玩具出口同比增长一成";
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

	/** Starts the app in the theme and returns the shell once its home tab shows the headline. */
	static MainIndexActivity start(String theme)
	{
		// The theme is set before launch, so the shell is created in it.
		WiseSiteApplication.getContext().setWiseTheme(theme);
		MainIndexActivity m = Host.launch(MainIndexActivity.class, null);
		// 15 s leaves room for the model and the home lists to load from the server.
		assertTrue(Host.waitFor(() -> Host.texts(m.getWindow().getDecorView()).contains(HEADLINE), 15000));
		return m;
	}

	/** Shows the tab or sends the broadcast, and returns the activity the tab shell then shows. */
	static Activity open(MainIndexActivity m, Object tabOrAction, Class<?> expected)
	{
		// An Integer is taken as a tab's view id and clicked; anything else must be a String
		// action, broadcast through the shell.
		if (tabOrAction instanceof Integer)
		{
			m.findViewById((Integer) tabOrAction).performClick();
		}
		else
		{
			m.sendBroadcast(new Intent((String) tabOrAction));
		}
		// The failure message names the tab or action and the class expected.
		assertTrue(tabOrAction + " shows " + expected.getSimpleName(), Host.waitFor(() -> expected.isInstance(Host.shown(Host.top)), 5000));
		return Host.shown(Host.top);
	}

	static int icon(TextView tab)
	{
		// Index 1 of the compound drawables is the top one, the tab's icon; its resource id
		// compares directly with R.drawable values.
		return shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void tabsAreTitledFromTheModelAndEachShowsItsScreen()
	{
		MainIndexActivity m = start("0");
		// Theme 0 opens on IndexerActivity as the home tab.
		assertEquals(IndexerActivity.class, Host.shown(m).getClass());
		String[] titles = new String[5];
		int[] tabs = { R.id.tab_home, R.id.tab_catalog, R.id.tab_lbs, R.id.tab_shop, R.id.tab_more };
		for (int i = 0; i < 5; i++)
		{
			titles[i] = ((TextView) m.findViewById(tabs[i])).getText().toString();
		}
		assertEquals(Arrays.asList("首页", "产品", "生活", "商铺", "更多"), Arrays.asList(titles));
		open(m, R.id.tab_catalog, CatalogActivity.class);
		open(m, R.id.tab_lbs, LbsActivity.class);
		open(m, R.id.tab_shop, ShopActivity.class);
		open(m, R.id.tab_more, MoreActivity.class);
		open(m, R.id.tab_home, IndexerActivity.class);
	}

	@Test
	public void swBroadcastsSwitchTabsOrOpenScreens()
	{
		MainIndexActivity m = start("0");
		open(m, "sw.product", CatalogActivity.class);
		open(m, "sw.sale", LbsActivity.class);
		// sw.product and sw.buy both lead to CatalogActivity.
		open(m, "sw.buy", CatalogActivity.class);
		open(m, "sw.shop", ShopActivity.class);
		open(m, "sw.more", MoreActivity.class);
		// the e-commerce screens that the more tab hosts open and show
		assertTrue(Host.texts(open(m, "sw.hot", UnionActivity.class).getWindow().getDecorView()).contains("商家联盟"));
		assertTrue(Host.texts(open(m, "sw.feedback", FeedBackActivity.class).getWindow().getDecorView()).contains("意见反馈"));
		assertTrue(Host.texts(open(m, "sw.about", AboutActivity.class).getWindow().getDecorView()).contains("关于我们"));
		m.sendBroadcast(new Intent("hide.tabs"));
		// hide.tabs and show.tabs toggle the shell's tab bar between GONE and VISIBLE.
		assertTrue(Host.waitFor(() -> m.findViewById(R.id.tab_container).getVisibility() == View.GONE, 3000));
		m.sendBroadcast(new Intent("show.tabs"));
		assertTrue(Host.waitFor(() -> m.findViewById(R.id.tab_container).getVisibility() == View.VISIBLE, 3000));
		m.sendBroadcast(new Intent("sw.login"));
		// sw.login opens the login screen above the shell, so it is checked on Host.top.
		assertTrue(Host.waitFor(() -> Host.top instanceof LoginActivity, 5000));
	}

	@Test
	public void themes1To3HideTheBarUntilAButtonSwitchesThroughTheShell()
	{
		MainIndexActivity m = start("1");
		Activity home = Host.shown(m);
		assertEquals(Theme1Activity.class, home.getClass());
		// In theme 1 the home tab is Theme1Activity, and the tab bar goes away once it shows.
		assertTrue(Host.waitFor(() -> m.findViewById(R.id.tab_container).getVisibility() == View.GONE, 3000));
		ViewGroup buttons = (ViewGroup) home.findViewById(R.id.theme_buttons);
		// Each theme button carries its sw action as a tag; this one is found by tag.
		buttons.findViewWithTag("sw.sale").performClick();
		assertTrue(Host.waitFor(() -> Host.shown(m) instanceof LbsActivity, 5000));
		// Switching through the shell brings the tab bar back.
		assertEquals(View.VISIBLE, m.findViewById(R.id.tab_container).getVisibility());
	}

	@Test
	public void theme4KeepsTheBar()
	{
		MainIndexActivity m = start("4");
		assertEquals(Theme4Activity.class, Host.shown(m).getClass());
		m.sendBroadcast(new Intent("hide.tabs"));
		// Running the looper for 300 ms gives the broadcast time to arrive before the bar is
		// checked.
		Host.pause(300);
		assertEquals(View.VISIBLE, m.findViewById(R.id.tab_container).getVisibility());
	}

	@Test
	public void moreTabIconFollowsThePushFlag()
	{
		MainIndexActivity m = start("0");
		TextView more = (TextView) m.findViewById(R.id.tab_more);
		// The push service is started through Host.follow; once it has raised the flag, the tab's
		// icon reflects it.
		assertTrue(Host.waitFor(() -> PushService.HAVINGNEW, 5000));
		assertEquals(R.drawable.more_icon_normal_n, icon(more));
		Activity tab = open(m, R.id.tab_more, MoreActivity.class);
		// Selecting the tab with the flag set swaps in the selected _n icon.
		assertEquals(R.drawable.more_icon_selected_n, icon(more));
		tab.findViewById(R.id.push).performClick();
		// Tapping push inside the tab changes the tab's icon to more_selected and hides the
		// push_new mark.
		assertTrue(Host.waitFor(() -> icon(more) == R.drawable.more_selected, 3000));
		assertEquals(View.GONE, tab.findViewById(R.id.push_new).getVisibility());
	}

	@Test
	public void backAsksBeforeItExits()
	{
		MainIndexActivity m = start("0");
		// Back on the shell opens a confirmation dialog instead of finishing.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(m.getString(R.string.exit_review), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The cancel button closes the dialog and the shell stays on top, unfinished.
		Host.pause(200);
		assertFalse(dialog.isShowing());
		assertFalse(m.isFinishing());
		assertSame(m, Host.top);
	}

	@Test
	public void offlineTheCachedModelAndListsStillShow() throws Exception
	{
		start("0");
		// The first start stored the model and lists on disk; with the server stopped,
		// Host.restart clears only process-wide state.
		server.stop();
		Host.restart();
		// start still waits for HEADLINE, so the cached lists must show it without the server.
		MainIndexActivity m = start("0");
		// The tab title still comes from the model, read from the cache.
		assertEquals("产品", ((TextView) m.findViewById(R.id.tab_catalog)).getText().toString());
	}
}
