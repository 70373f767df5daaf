/*
 * Starts the app from the launcher with themes "5", "7" and "8" and checks the e-commerce shell
 * and the home screen each theme shows: tab labels, tiles, banners, the small ad, recommended
 * products and featured shops. start records the shell in a field that back, tab and jump rely on,
 * so it must run first in each test. jump sends the same broadcast other screens send to open a
 * tab's target, with a list of menu levels and a detail id. A StandInServer is started per test,
 * and the last test stops it to check the exit question and the load-failed dialog.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import static com.jaldevex.wanjuzonghui.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.main.MainIndexActivity;
import com.jaldevex.wanjuzonghui.protocol.result.Adv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.taptwo.android.widget.ViewFlow;

import server.StandInServer;

/** The e-commerce shell and its three home variants, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ECShellTest
{
	private StandInServer server;
	/**
	 * Set by start; back waits for it to return to the top, tab clicks its tab bar, and jump sends
	 * broadcasts from it.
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

	/** Starts the app with the theme; returns the home tab once its shortcut tiles are titled. */
	private Activity start(String theme)
	{
		// The theme must be set before the launcher starts, since it picks which home variant
		// appears.
		WiseSiteApplication.getContext().setWiseTheme(theme);
		Host.launch(MainIndexActivity.class, null);
		// Uses the one-argument shows, waiting up to 15 seconds for both the shell and the
		// shortcut tile's title.
		assertTrue(Host.waitFor(() -> Host.top instanceof ECMainContainerActivity && shows("批发商行"), 15000));
		shell = Host.top;
		return Host.shown(shell);
	}

	/** Waits for the screen the user sees (a tab's screen inside the shell) to be cls showing text. */
	private static Activity await(final Class<?> cls, final String text)
	{
		assertTrue(cls.getSimpleName() + " shows " + text,
				Host.waitFor(() -> cls.isInstance(Host.shown(Host.top)) && shows(text), 10000));
		return Host.shown(Host.top);
	}

	private void back()
	{
		Host.top.finish();
		assertTrue(Host.waitFor(() -> Host.top == shell, 5000));
	}

	private void tab(int id)
	{
		shell.findViewById(id).performClick();
	}

	/** The broadcast another screen (a topic page, a home tile) sends to open a tab's target. */
	private void jump(String action, int detailId, Integer... levels)
	{
		// The action names the tab: "main_catalog", "main_info", "main_lbs" or "main_shop".
		Intent i = new Intent(action);
		// The levels become an Integer ArrayList extra; with none given the list is empty.
		i.putIntegerArrayListExtra("levels", new ArrayList<Integer>(Arrays.asList(levels)));
		i.putExtra("detailId", detailId);
		shell.sendBroadcast(i);
	}

	private static String url(Activity web)
	{
		// The page a WebViewActivity was opened with.
		return web.getIntent().getStringExtra("url");
	}

	@Test
	public void tilesJumpToTheirTabsAndEachJumpOpensItsOwnTarget()
	{
		Activity home = start("5");
		List<String> tabs = new ArrayList<String>();
		for (int id : new int[] { R.id.tab_home, R.id.tab_catalog, R.id.tab_lbs, R.id.tab_shop, R.id.tab_info, R.id.tab_more })
		{
			// The labels are read in tab-bar order.
			tabs.add(((TextView) shell.findViewById(id)).getText().toString());
		}
		assertEquals(Arrays.asList("首页", "产品", "生活", "商铺", "资讯", "更多"), tabs);
		// the icons of all four tiles and of all four shops get the same size
		int w = home.findViewById(R.id.new_info_icon).getLayoutParams().width;
		for (int id : new int[] { R.id.new_product_icon, R.id.new_shop_icon, R.id.shop1_icon, R.id.shop3_icon })
		{
			assertEquals(w, home.findViewById(id).getLayoutParams().width);
		}

		tab(R.id.tab_catalog);
		tab(R.id.tab_home);
		home.findViewById(R.id.new_info).performClick(); // 积木拼装: supply_demand [21, 211]
		await(CatalogGoodsActivity.class, "百变颗粒积木 500片");
		back(); // one goods screen, though the catalog tab was open before the jump
		// Levels 22 and 222 lead to a different goods list from the tile's 21 and 211.
		jump("main_catalog", 0, 22, 222);
		await(CatalogGoodsActivity.class, "迷你四轴飞行器");
		back();
		tab(R.id.tab_catalog); // the catalog of the last jump closes; it answers no later jump
		jump("main_catalog", 0, 21, 211);
		await(CatalogGoodsActivity.class, "百变颗粒积木 500片");
		back();

		tab(R.id.tab_home);
		home.findViewById(R.id.new_buy).performClick(); // 育儿知识: news [53]
		await(InfoActivity.class, "三岁宝宝适合玩什么玩具");
		// A detail id of 305 with level 52 opens that article's detail, not only the news list.
		jump("main_info", 305, 52);
		await(ECInfoDetailsActivity.class, "夏季水枪新款抢先看");
		back();

		tab(R.id.tab_home);
		home.findViewById(R.id.new_product).performClick(); // 游乐场: lbs [73]
		await(LbsShopsActivity.class, "欢乐岛亲子乐园");
		back();
		// Level 71 shows a different place list from the tile's level 73.
		jump("main_lbs", 0, 71);
		await(LbsShopsActivity.class, "童趣屋");
		back();

		tab(R.id.tab_home);
		home.findViewById(R.id.new_shop).performClick(); // 批发商行: shop [42]
		await(ShopActivity.class, "小熊玩具批发");
		// Detail id 3 with level 43 goes straight to that shop's detail.
		jump("main_shop", 3, 43);
		await(ECShopsDetailsActivity.class, "深圳市福田区深南中路 3024 号");
	}

	@Test
	public void jumpsToUnknownCategoriesAndNewsOfOnlyTheHeadlineMenuStillShowTheirTabs()
	{
		start("5");
		jump("main_catalog", 0, 99, 211); // no such level 1: the first menu, as with no path
		await(CatalogActivity.class, "拼图魔方");
		jump("main_catalog", 0, 21, 211, 9999); // no such level 3: its level-2 row opens, no goods screen
		await(CatalogActivity.class, "颗粒积木");
		ArrayList<HomeItem.MenuItem> news = WiseSiteApplication.getContext().getHomeResult().getNews().getMenus();
		news.subList(1, news.size()).clear(); // only 头条 (type 1) is left, which the tab leaves out
		tab(R.id.tab_info);
		// With no menus left, the tab still shows InfoActivity.
		assertTrue(Host.waitFor(() -> Host.shown(shell) instanceof InfoActivity, 5000));
	}

	@Test
	public void bannersMoveOnAndOpenTheirPagesAsDoesTheSmallAdAndSearch()
	{
		Activity home = start("5");
		final TextView caption = (TextView) home.findViewById(R.id.ad_text);
		assertTrue(Host.waitFor(() -> caption.getText().toString().equals("六一儿童节，全场玩具八折"), 10000));
		final View decor = shell.getWindow().getDecorView();
		// A bitmap the size of the decor view gives decor.draw a surface to draw each frame on.
		final Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// the host draws no frames by itself; the flow scrolls as frames are drawn
		assertTrue(Host.waitFor(() -> {
			// Each poll draws one frame, moving the banner flow on until the caption changes.
			decor.draw(screen);
			return caption.getText().toString().equals("新款遥控车上市");
		}, 15000));
		((ViewFlow) home.findViewById(R.id.viewflow)).getSelectedView().findViewById(R.id.image).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof WebViewActivity, 5000));
		assertEquals(shell.getString(R.string.server_url) + "page/ad2", url(Host.top));
		back();

		View small = home.findViewById(R.id.adv_small);
		assertEquals(View.VISIBLE, small.getVisibility());
		// The small ad carries its Adv as the view's tag; it is one of two ads, so the test reads
		// which one before checking its URL.
		Adv ad = (Adv) small.getTag();
		assertTrue(ad.title, Arrays.asList("注册会员送积分", "新店入驻免三个月年费").contains(ad.title));
		small.performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof WebViewActivity, 5000));
		assertEquals(ad.url, url(Host.top));
		back();

		home.findViewById(R.id.title_search).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof SearchActivity, 5000));
	}

	@Test
	public void theme7ShowsThreeOfTheRecommendedProductsEachOpeningItsDetail()
	{
		Activity home = start("7");
		// Waits until the home screen is HomeActivty_NewOne and shows this product.
		await(HomeActivty_NewOne.class, "四驱攀爬越野车"); // the server recommends four
		assertTrue(shows("百变颗粒积木 500片") && shows("彩色磁力片 64片"));
		assertFalse(shows("高速遥控快艇"));
		// The right-hand image opens the detail of 四驱攀爬越野车.
		home.findViewById(R.id.ec_model2_shop_imvright).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof ECSupplyDetailsActivity && shows("四驱攀爬越野车"), 10000));
	}

	@Test
	public void theme8FeaturedShopsAndHeadlinesOpenTheirDetails()
	{
		Activity home = start("8");
		assertEquals(HomeActivty_NewTwo.class, home.getClass());
		await(HomeActivty_NewTwo.class, "乐童玩具旗舰店"); // the shops' reply binds their clicks
		home.findViewById(R.id.shop1).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof ECShopsDetailsActivity && shows("乐童玩具旗舰店"), 10000));
		back();
		final ListView headlines = (ListView) home.findViewById(R.id.headline_list);
		assertTrue(Host.waitFor(() -> headlines.getChildCount() > 0, 10000));
		// The first headline row opens that article's detail.
		headlines.getChildAt(0).performClick();
		assertTrue(Host.waitFor(() -> Host.top instanceof ECInfoDetailsActivity && shows("上半年玩具出口同比增长一成"), 10000));
	}

	@Test
	public void backAsksBeforeExitAndWithoutNetworkTheShellShowsLoadFailed() throws Exception
	{
		start("5");
		// A back key press on the shell asks before exiting rather than finishing.
		shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(shell.getString(R.string.exit_review), shadowOf(exit).getMessage());
		// The negative button only closes the question; the shell must not be finishing.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> !exit.isShowing(), 2000));
		assertFalse(shell.isFinishing());

		server.stop();
		Host.restart();
		// shell still refers to the shell from before the restart and is used here only for its
		// system services and strings.
		ConnectivityManager cm = (ConnectivityManager) shell.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the relaunched shell shows the load_failed dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.launch(MainIndexActivity.class, null);
		assertTrue(Host.waitFor(() -> Host.top instanceof ECMainContainerActivity, 15000));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(failed.isShowing());
		assertEquals(shell.getString(R.string.load_failed), shadowOf(failed).getMessage());
		Host.top.finish();
		// Once the shell is finished and Host.follow has run, the dialog is no longer showing.
		Host.follow();
		assertFalse(failed.isShowing());
	}
}
