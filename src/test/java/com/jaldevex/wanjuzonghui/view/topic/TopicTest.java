/*
 * Runs the app in theme 6 and checks its topic shell: the tab labels, the topic gallery on the
 * home tab, and the topic detail pages, whose last page jumps to a mapped tab and target. The
 * helpers keep one order. open selects a gallery item by position, checks its title and counter,
 * and taps it. more swipes the open detail to its last page and taps its button. back finishes the
 * top screen until the shell is on top again, so the test must set shell before it calls any
 * helper.
 */
package com.jaldevex.wanjuzonghui.view.topic;

import static com.jaldevex.wanjuzonghui.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.main.MainIndexActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.CatalogActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.CatalogGoodsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECInfoDetailsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.InfoActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.taptwo.android.widget.ViewFlow;

import server.StandInServer;

/** The topic mode (theme 6): its shell, the topic gallery and the topic pages with their "more" jump. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest
{
	private StandInServer server;
	/**
	 * Set once the shell is on top; back compares Host.top with it.
	 */
	private Activity shell;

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

	/** Selects the gallery's topic and taps it; returns its pages once they came. */
	private ViewFlow open(int pos, String name, String num)
	{
		Activity home = Host.shown(shell);
		Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
		// Selecting updates the title and a counter of one-based position over the topic count, so
		// position 1 reads 2/3.
		gallery.setSelection(pos);
		assertTrue(Host.waitFor(() -> name.equals(((TextView) home.findViewById(R.id.topic_title)).getText().toString()), 2000));
		assertEquals(num, ((TextView) home.findViewById(R.id.topic_cur_num)).getText().toString());
		gallery.performItemClick(gallery.getSelectedView(), pos, pos);
		// A loading dialog shows while the pages load, so the wait also requires it to be closed.
		assertTrue(Host.waitFor(() -> Host.top instanceof TopicDetailActivity && !ShadowDialog.getLatestDialog().isShowing(), 10000));
		assertEquals(name, ((TextView) Host.top.findViewById(R.id.ec_title)).getText().toString());
		return (ViewFlow) Host.top.findViewById(R.id.viewflow);
	}

	/** Swipes to the last page, the "more" page, and taps its button. */
	private void more(ViewFlow pages, String text)
	{
		Activity detail = Host.top;
		// The more page is the last one, at count minus one.
		pages.setSelection(pages.getCount() - 1);
		assertEquals(text, ((TextView) pages.getSelectedView().findViewById(R.id.topic_more)).getText().toString());
		pages.getSelectedView().findViewById(R.id.view_more_btn).performClick();
		// The jump finishes the detail screen, so its destruction marks the jump as done.
		assertTrue(Host.waitFor(() -> detail.isDestroyed(), 10000));
	}

	private void back()
	{
		Host.top.finish();
		assertTrue(Host.waitFor(() -> Host.top == shell, 5000));
	}

	@Test
	public void topicPagesEndWithAMorePageJumpingToTheMappedTab()
	{
		WiseSiteApplication.getContext().setWiseTheme("6");
		Host.launch(MainIndexActivity.class, null);
		assertTrue(Host.waitFor(() -> Host.top instanceof MainContainerActivity && shows("暑期玩具节"), 15000));
		shell = Host.top;
		List<String> tabs = new ArrayList<String>();
		for (int id : new int[] { R.id.tab_home, R.id.tab_catalog, R.id.tab_lbs, R.id.tab_shop, R.id.tab_info, R.id.tab_more })
		{
			tabs.add(((TextView) shell.findViewById(id)).getText().toString());
		}
		// In theme 6 the first of the six tabs reads 专题 and holds the topic home.
		assertEquals(Arrays.asList("专题", "产品", "生活", "商铺", "资讯", "更多"), tabs);

		// topic 2: two pages and the more page; its mapping is news [53] with detail 307
		ViewFlow pages = open(1, "益智成长季", "2/3");
		assertEquals(3, pages.getCount());
		assertTrue(shows("百变积木，搭出孩子的想象力。") && shows("一百片拼图，一家人的周末。"));
		more(pages, "查看更多“益智成长季”专题");
		assertTrue(Host.waitFor(() -> Host.top instanceof ECInfoDetailsActivity && shows("三岁宝宝适合玩什么玩具"), 10000));
		back();
		// Back from the detail leaves the shell on the info tab, with its list loaded.
		assertTrue(Host.shown(shell) instanceof InfoActivity && shows("如何给毛绒玩具清洁消毒"));
		// topic 3 jumps to the same tab with its own target: news [52], detail 305
		shell.findViewById(R.id.tab_home).performClick();
		more(open(2, "新品尝鲜", "3/3"), "查看更多“新品尝鲜”专题");
		assertTrue(Host.waitFor(() -> Host.top instanceof ECInfoDetailsActivity && shows("夏季水枪新款抢先看"), 10000));
		back();
		assertTrue(shows("可编程积木机器人发布"));

		// topic 1: its mapping is the category supply_demand [22, 222]
		shell.findViewById(R.id.tab_home).performClick();
		more(open(0, "暑期玩具节", "1/3"), "查看更多“暑期玩具节”专题");
		assertTrue(Host.waitFor(() -> Host.top instanceof CatalogGoodsActivity && shows("迷你四轴飞行器"), 10000));
		back();
		assertTrue(Host.shown(shell) instanceof CatalogActivity);

		shell.findViewById(R.id.tab_home).performClick();
		Host.shown(shell).findViewById(R.id.title_search).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof SearchActivity, 5000));
		back();
		// Back on the shell asks to confirm leaving, with the exit_review message.
		shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(shell.getString(R.string.exit_review), shadowOf(exit).getMessage());

		// without the server a topic opens with no pages, its loading dialog closed
		exit.dismiss();
		server.stop();
		// With the server stopped, the detail still opens with zero pages and its loading dialog
		// closed.
		assertEquals(0, open(0, "暑期玩具节", "1/3").getCount());
	}
}
