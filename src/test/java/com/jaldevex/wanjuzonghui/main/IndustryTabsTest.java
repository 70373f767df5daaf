/*
 * Drives the industry shell's tab activities end to end under Robolectric against a local server
 * started before each test and stopped after it. Each test starts the shell with theme "0" through
 * IndustryShellTest, opens one tab, then taps views, waits with Host.await until the expected text
 * appears and follows the newly shown activity through Host.top. Paged lists are checked through
 * their footer and row count, so the helpers below assume a list whose adapter wraps data rows
 * between one header and one footer. Two tests launch the supply and demand screen directly
 * instead of through a tab.
 */
package com.jaldevex.wanjuzonghui.main;

import static com.jaldevex.wanjuzonghui.Host.await;
import static com.jaldevex.wanjuzonghui.Host.shows;
import static com.jaldevex.wanjuzonghui.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.utils.FileCache;
import com.jaldevex.wanjuzonghui.view.ecommerce.AboutActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECShopsDetailsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECSupplyDetailsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.FeedBackActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.LbsAreaActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.LoginActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.MicroBlogActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.NotificationActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.UnionActivity;
import com.jaldevex.wanjuzonghui.widget.IndexerBarGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The industry mode's catalog, LBS, shop and more tabs, and the supply and demand screen. */
@RunWith(RobolectricTestRunner.class)
public class IndustryTabsTest
{
	/**
	 * Fresh for each test, so a test that stops it early does not affect the next.
	 */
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

	/** The "more" footer of a PullRefenceList. */
	private static TextView footer(ListView list)
	{
		// The footer is the adapter's last item; building its view with no convertView gives a
		// ViewGroup whose first child is the "more" label clicked and watched below.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
	}

	/** Rows of the list with data (PullRefenceList adds a header and a footer). */
	private static int rows(ListView list)
	{
		// Subtracts the header and footer, so an empty result reads 0 and one goods item reads 1.
		return list.getAdapter().getCount() - 2;
	}

	@Test
	public void catalogLevelsLeadToPagedGoodsAndTheirDetail()
	{
		MainIndexActivity m = IndustryShellTest.start("0");
		// open taps the tab button and returns the embedded activity once it is of the given
		// class; m stays the top activity.
		Activity c = IndustryShellTest.open(m, R.id.tab_catalog, CatalogActivity.class);
		tap((Gallery) c.findViewById(R.id.nav_gallery), "遥控模型");
		ListView level2 = (ListView) c.findViewById(R.id.catalog_list);
		await(() -> shows(c, "飞机船模"));
		tap(level2, "飞机船模");
		await(() -> shows(c, "四轴飞行器"));
		// Child 1 of the level-2 list is the row just opened, and its own gallery holds the
		// third-level classes.
		tap((Gallery) level2.getChildAt(1).findViewById(R.id.class_gallery), "四轴飞行器");
		await(() -> Host.top instanceof CatalogGoodsActivity && shows(Host.top, "迷你四轴飞行器"));
		Activity goods = Host.top;
		assertTrue(shows(goods, "四轴飞行器"));
		ListView list = (ListView) goods.findViewById(R.id.goods_list);
		// The goods list holds one row, so asking for the next page adds nothing and the footer
		// hides once no page is left.
		footer(list).performClick();
		await(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(1, rows(list));
		// pull down to refresh: page 1 again
		long t = SystemClock.uptimeMillis();
		// A 400 px drag from y=20 to y=420 with the press, move and release spaced 100 ms apart is
		// what the list treats as a pull to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 420, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, 420, 0));
		// The refresh reloads page 1 instead of appending, so the footer comes back and the count
		// stays at 1 rather than 2.
		await(() -> footer(list).getVisibility() == View.VISIBLE && rows(list) == 1);
		tap(list, "迷你四轴飞行器");
		await(() -> Host.top instanceof ECSupplyDetailsActivity && shows(Host.top, "139.00"));
	}

	@Test
	public void catalogRowIconCollapsesTheRowThatIsOpen()
	{
		MainIndexActivity m = IndustryShellTest.start("0");
		Activity c = IndustryShellTest.open(m, R.id.tab_catalog, CatalogActivity.class);
		tap((Gallery) c.findViewById(R.id.nav_gallery), "遥控模型");
		ListView level2 = (ListView) c.findViewById(R.id.catalog_list);
		await(() -> shows(c, "飞机船模"));
		tap(level2, "飞机船模");
		await(() -> shows(c, "四轴飞行器"));
		// The first click on the open row's icon panel hides its third level; the second click
		// opens it again.
		level2.getChildAt(1).findViewById(R.id.select_icon_panel).performClick();
		await(() -> !shows(c, "四轴飞行器"));
		level2.getChildAt(1).findViewById(R.id.select_icon_panel).performClick();
		await(() -> shows(c, "四轴飞行器"));
		tap((Gallery) c.findViewById(R.id.nav_gallery), "益智玩具"); // another menu's list opens with no row open
		await(() -> shows(c, "拼图魔方"));
		assertFalse(shows(c, "儿童拼图"));
	}

	@Test
	public void lbsCityTypeAndNearShopsWithTheirDistances()
	{
		// Robolectric's LocationManager shadow hands this fix to the app; the city in its extras
		// is what the tab is expected to show in lbs_city.
		Location here = new Location("gps");
		here.setLatitude(22.5460);
		here.setLongitude(114.0600);
		here.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", "深圳");
		here.setExtras(extras);
		shadowOf((LocationManager) WiseSiteApplication.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		MainIndexActivity m = IndustryShellTest.start("0");
		Activity lbs = IndustryShellTest.open(m, R.id.tab_lbs, LbsActivity.class);
		TextView city = (TextView) lbs.findViewById(R.id.lbs_city);
		await(() -> "深圳".equals(city.getText().toString()) && shows(lbs, "玩具店"));
		ListView types = (ListView) lbs.findViewById(R.id.listview);
		tap(types, "玩具店");
		await(() -> Host.top instanceof LbsShopsActivity && shows(Host.top, "宝贝乐玩具城"));
		Activity near = Host.top;
		// The near list writes distances under a kilometre in metres with one decimal and larger
		// ones in kilometres with two decimals.
		assertTrue(shows(near, "388.0m"));
		assertTrue(shows(near, "13.67km"));
		tap((ListView) near.findViewById(R.id.listview), "宝贝乐玩具城");
		await(() -> Host.top instanceof ECShopsDetailsActivity && shows(Host.top, "深圳市南山区南海大道 2748 号"));
		// The tab activities live inside m, so finishing the detail and the near list leaves m on
		// top again.
		Host.top.finish();
		near.finish();
		await(() -> Host.top == m);
		// another city from the picker
		lbs.findViewById(R.id.select_city).performClick();
		await(() -> Host.top instanceof LbsAreaActivity && shows(Host.top, "广东省"));
		Activity area = Host.top;
		tap((ListView) area.findViewById(R.id.province_list), "广东省");
		await(() -> shows(area, "广州市"));
		tap((ListView) area.findViewById(R.id.city_list), "广州市");
		await(() -> Host.top == m && "广州市".equals(city.getText().toString()));
		// opened again and left without a choice, the picker keeps the city chosen before
		lbs.findViewById(R.id.select_city).performClick();
		await(() -> Host.top instanceof LbsAreaActivity);
		// Clicking the picker's main area dismisses it without a province or city tap.
		Host.top.findViewById(R.id.main).performClick();
		await(() -> Host.top == m);
		tap(types, "母婴店");
		await(() -> Host.top instanceof LbsShopsActivity && shows(Host.top, "贝贝母婴"));
		// The shops listed for the city chosen earlier are far from the simulated fix, and
		// distances past the cap are written as ">50km".
		assertTrue(shows(Host.top, ">50km"));
	}

	@Test
	public void shopTabListsItsOwnCategoriesShopsFromTheFirstLoad()
	{
		MainIndexActivity m = IndustryShellTest.start("0");
		Activity shop = IndustryShellTest.open(m, R.id.tab_shop, ShopActivity.class);
		ListView list = (ListView) shop.findViewById(R.id.list);
		await(() -> shows(shop, "乐童玩具旗舰店") && rows(list) == 2);
		// the first load asked for the shop tab's first category, never for the LBS tab's
		assertNull(FileCache.getInstance().get("shop_71"));
		// the bar settles on another category, as after a tap (Robolectric otherwise reports a fake selection)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try
		{
			((IndexerBarGallery) shop.findViewById(R.id.index_gallery)).setSelection(2);
			await(() -> shows(shop, "欢乐岛亲子乐园") && rows(list) == 3);
		}
		finally
		{
			// Cleared in finally so later tests run with Robolectric's default spinner behaviour
			// even if the wait fails.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		tap(list, "童趣屋");
		await(() -> Host.top instanceof ECShopsDetailsActivity && shows(Host.top, "童趣屋"));
		Host.top.finish();
		await(() -> Host.top == m);
		shop.findViewById(R.id.search_input).performClick();
		await(() -> Host.top instanceof SearchActivity);
		// The shop tab opens search with type 1, while the supply and demand screen opens it with
		// type 0.
		assertEquals(1, Host.top.getIntent().getIntExtra("intent.search.type", -1));
	}

	@Test
	public void shopTabSentWithoutCategoriesStillOpens()
	{
		MainIndexActivity m = IndustryShellTest.start("0");
		// No assertion follows: the test passes as long as opening the tab with a null category
		// list throws nothing.
		WiseSiteApplication.getContext().getModelResult().getTabItem(4).indexBarList = null; // the tab came without "menus"
		IndustryShellTest.open(m, R.id.tab_shop, ShopActivity.class);
	}

	@Test
	public void moreTilesOpenTheirScreens()
	{
		MainIndexActivity m = IndustryShellTest.start("0");
		Activity more = IndustryShellTest.open(m, R.id.tab_more, MoreActivity.class);
		// Parallel arrays: the tile at index i must open the screen at index i, after which the
		// test finishes it and waits for m.
		int[] tiles = { R.id.member_center, R.id.about_US, R.id.weibo_setting, R.id.feedback, R.id.push, R.id.union };
		Class<?>[] screens = { LoginActivity.class, AboutActivity.class, MicroBlogActivity.class, FeedBackActivity.class,
				NotificationActivity.class, UnionActivity.class };
		for (int i = 0; i < tiles.length; i++)
		{
			more.findViewById(tiles[i]).performClick();
			Class<?> screen = screens[i];
			await(() -> screen.isInstance(Host.top));
			// Only the member-center tile, which opens the login screen, must carry toMemberCenter
			// set to true.
			if (i == 0)
			{
				assertTrue(Host.top.getIntent().getBooleanExtra("toMemberCenter", false));
			}
			Host.top.finish();
			await(() -> Host.top == m);
		}
	}

	@Test
	public void businessSwitchesFiltersPagesSearchesAndOpensTheDetail()
	{
		IndustryShellTest.start("0");
		// Launched on its own after the shell has loaded the model, not through a tab.
		Activity b = Host.launch(BusinessActivity.class, null);
		IndexerBarGallery bar = (IndexerBarGallery) b.findViewById(R.id.index_gallery);
		ListView list = (ListView) b.findViewById(R.id.list);
		// supply opens on the bar's type-2 entry, and that entry is the one highlighted
		await(() -> bar.getSelected() != null);
		assertEquals("求购专区", bar.getSelectEntry().text);
		b.findViewById(R.id.buy_btn).performClick();
		await(() -> shows(b, "求购磁力片 500套"));
		assertEquals("求购专区", bar.getSelectEntry().text);
		b.findViewById(R.id.sale_btn).performClick();
		// The sale list for the initial entry is empty, leaving 0 rows between header and footer.
		await(() -> rows(list) == 0);
		tap(bar, "遥控模型");
		await(() -> shows(b, "四驱攀爬越野车") && rows(list) == 5);
		assertEquals("遥控模型", bar.getSelectEntry().text);
		footer(list).performClick();
		await(() -> footer(list).getVisibility() == View.GONE);
		// All five rows fit on the first page, so the extra page adds none and the footer hides.
		assertEquals(5, rows(list));
		b.findViewById(R.id.search_input).performClick();
		await(() -> Host.top instanceof SearchActivity);
		assertEquals(0, Host.top.getIntent().getIntExtra("intent.search.type", -1));
		Host.top.finish();
		await(() -> Host.top == b);
		tap(list, "四驱攀爬越野车");
		await(() -> Host.top instanceof ECSupplyDetailsActivity && shows(Host.top, "268.00"));
	}

	@Test
	public void aNextPageOfSupplyThatFailsAddsNoRows()
	{
		IndustryShellTest.start("0");
		Activity b = Host.launch(BusinessActivity.class, null);
		IndexerBarGallery bar = (IndexerBarGallery) b.findViewById(R.id.index_gallery);
		ListView list = (ListView) b.findViewById(R.id.list);
		await(() -> bar.getSelected() != null);
		tap(bar, "遥控模型");
		await(() -> rows(list) == 5);
		// With the server stopped, the next-page request fails; the footer must still hide and the
		// five rows already shown must stay.
		server.stop();
		footer(list).performClick();
		await(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(5, rows(list));
	}
}
