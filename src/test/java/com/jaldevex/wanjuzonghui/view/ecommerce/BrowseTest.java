/*
 * Walks through browsing in the e-commerce shell, with theme "5" set in @Before: catalog levels
 * down to goods, the info and shop tabs, product, news and shop details, and comments, all against
 * a StandInServer started per test. The private helpers wait with fixed time limits and fail with
 * a message naming the screen or text, tap and more work on the app's list rows, and logIn
 * finishes a login screen the app has opened itself. Paging and refresh are driven through the
 * lists' "more" footer and a synthetic pull-down gesture, and server hit counters confirm which
 * menu reads were reported.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import static com.jaldevex.wanjuzonghui.Host.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.adapter.SupplyImageAdapter;
import com.jaldevex.wanjuzonghui.detail.DetailShareActivity;
import com.jaldevex.wanjuzonghui.main.MainIndexActivity;
import com.jaldevex.wanjuzonghui.model.MapActivity;
import com.jaldevex.wanjuzonghui.widget.videoview.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StandInServer;

/** Browsing in the e-commerce mode: catalog, info and shop tabs, product detail and comments, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest
{
	/**
	 * Set anew before each test; several tests stop it partway through to check cached or failed
	 * loads.
	 */
	private StandInServer server;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
		WiseSiteApplication.getContext().setWiseTheme("5");
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private static void await(Activity a, String text)
	{
		// Fails after 8 seconds with the screen's class name and the text, instead of hanging.
		assertTrue(a.getClass().getSimpleName() + " shows " + text, Host.waitFor(() -> shows(a, text), 8000));
	}

	private static <T extends Activity> T awaitTop(Class<T> cls)
	{
		assertTrue(cls.getSimpleName() + " on top", Host.waitFor(() -> cls.isInstance(Host.top), 8000));
		// The cast happens only after the wait, so it cannot fail on a different screen being on
		// top.
		return cls.cast(Host.top);
	}

	/** The e-commerce shell started from the launcher, showing the tab the user tapped. */
	private static Activity tab(int tabId)
	{
		// The launcher may take up to 20 seconds to reach the shell; the tapped tab's screen, not
		// the shell, is returned.
		Host.launch(MainIndexActivity.class, null);
		assertTrue(Host.waitFor(() -> Host.top instanceof ECMainContainerActivity, 20000));
		Activity shell = Host.top;
		shell.findViewById(tabId).performClick();
		return Host.shown(shell);
	}

	/** Taps the list row that shows the text, as the list joins its rows (row or item click). */
	private static void tap(ListView list, String text)
	{
		ArrayList<View> found = new ArrayList<View>();
		// Collects every view in the list whose text matches; the first match is used.
		list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View row = found.get(0);
		// Climbs from the matched text view up to the list's direct child, which is the row
		// itself.
		while (row.getParent() != list)
		{
			row = (View) row.getParent();
		}
		// Rows without their own click listener are handled by the list's item click at the row's
		// adapter position; rows with one get a plain click.
		if (!row.hasOnClickListeners())
		{
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		else
		{
			row.performClick();
		}
	}

	/** The "more" footer of a PullRefenceList (its last row). */
	private static View more(ListView list)
	{
		ListAdapter rows = list.getAdapter();
		// The last adapter position is the footer; its first child is the view that loads the next
		// page and is hidden when none is left.
		return ((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0);
	}

	private static void pullDown(ListView list)
	{
		long t = SystemClock.uptimeMillis();
		// DOWN at y=10, then MOVE and UP at y=800 (x=50), all with the same time: a 790 px
		// downward drag that the list treats as a pull to refresh.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 800 }, { MotionEvent.ACTION_UP, 800 } })
		{
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	/** The login screen the app opened: the user signs in and comes back. */
	private static void logIn()
	{
		Activity login = awaitTop(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginname_l)).setText("test");
		EditText password = (EditText) login.findViewById(R.id.password_l);
		password.setText("123456");
		// Focus on the password field, as after the user typed it, before the button is clicked.
		shadowOf(login).setCurrentFocus(password);
		login.findViewById(R.id.login).performClick();
		// Waits only until the login screen is gone; callers then act on whatever screen is back
		// on top.
		assertTrue(Host.waitFor(() -> Host.top != login, 8000));
	}

	private static Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	private static void back(Activity to)
	{
		// Finishes whatever is on top and waits up to 3 seconds for the given screen to be back.
		Host.top.finish();
		assertTrue(Host.waitFor(() -> Host.top == to, 3000));
	}

	private static void play(Activity detail, int button)
	{
		detail.findViewById(button).performClick();
		VideoPlayerActivity player = awaitTop(VideoPlayerActivity.class);
		// Both the news detail and the product detail are expected to pass this same video URL.
		assertTrue(player.getIntent().getStringExtra("videourl").endsWith("/video/XNzE2MDAxMjAw.mp4"));
		back(detail);
	}

	@Test
	public void catalogLevelsLeadToGoodsAndProduct()
	{
		Activity catalog = tab(R.id.tab_catalog);
		await(catalog, "积木拼装");
		((Gallery) catalog.findViewById(R.id.nav_gallery)).performItemClick(null, 1, 1);
		await(catalog, "遥控车");
		assertTrue(Host.waitFor(() -> server.count("flowcount.22") == 1, 5000));
		ListView rows = (ListView) catalog.findViewById(R.id.catalog_list);
		// select_icon_panel expands the first row to show its level-3 gallery.
		rows.getChildAt(0).findViewById(R.id.select_icon_panel).performClick();
		await(catalog, "越野车");
		Gallery level3 = (Gallery) rows.getChildAt(0).findViewById(R.id.class_gallery);
		level3.performItemClick(null, 0, 0);

		CatalogGoodsActivity goods = awaitTop(CatalogGoodsActivity.class);
		await(goods, "大脚怪遥控车");
		// The goods screen lists only the picked level-3 category.
		assertTrue(shows(goods, "越野车") && !shows(goods, "高速漂移赛车"));
		goods.findViewById(R.id.title_search).performClick();
		awaitTop(SearchActivity.class);
		back(goods);
		ListView list = (ListView) goods.findViewById(R.id.goods_list);
		more(list).performClick();
		// Page two of this category is empty, so loading it hides the footer.
		assertTrue("an empty next page hides the footer", Host.waitFor(() -> more(list).getVisibility() != View.VISIBLE, 5000));
		pullDown(list);
		// A refresh goes back to page one, which brings the footer back.
		assertTrue("a refresh brings page one back", Host.waitFor(() -> more(list).getVisibility() == View.VISIBLE, 5000));
		await(goods, "四驱攀爬越野车");
		tap(list, "四驱攀爬越野车");
		await(awaitTop(ECSupplyDetailsActivity.class), "268.00");
	}

	@Test
	public void infoTabListsNewsAndTheDetailPlaysSharesAndCollects()
	{
		Activity info = tab(R.id.tab_info), shell = Host.top;
		await(info, "国际玩具展在广州开幕");
		List<String> menus = Host.texts(info.findViewById(R.id.nav_gallery));
		// The headline menu is left out of the info tab's menus.
		assertTrue(menus.toString(), menus.containsAll(Arrays.asList("行业动态", "新品速递")) && !menus.contains("头条"));
		ListView news = (ListView) info.findViewById(R.id.info_list);
		more(news).performClick();
		assertTrue("an empty next page hides the footer", Host.waitFor(() -> more(news).getVisibility() != View.VISIBLE, 5000));
		tap(news, "国际玩具展在广州开幕");
		ECInfoDetailsActivity article = awaitTop(ECInfoDetailsActivity.class);
		await(article, "本届国际玩具展吸引了八百余家展商参展，展出新品一万余款。");
		article.findViewById(R.id.info_icon).performClick();
		assertEquals("image/*", started().getType());
		back(shell);
		((Gallery) info.findViewById(R.id.nav_gallery)).performItemClick(null, 1, 1);
		await(info, "可编程积木机器人发布");
		// Switching to the second info menu is counted once as "flowcount.52".
		assertTrue(Host.waitFor(() -> server.count("flowcount.52") == 1, 5000));
		tap((ListView) info.findViewById(R.id.info_list), "可编程积木机器人发布");

		ECInfoDetailsActivity detail = awaitTop(ECInfoDetailsActivity.class);
		await(detail, "2014-06-30　来源：新品速递");
		play(detail, R.id.ec_infodetail_btn_play);
		detail.findViewById(R.id.title_comment).performClick();
		// News comments are opened with info.type 3.
		assertEquals(3, awaitTop(ECDetailCommentActivity.class).getIntent().getIntExtra("info.type", 0));
		back(detail);
		detail.findViewById(R.id.title_share).performClick();
		assertEquals("可编程积木机器人发布", awaitTop(DetailShareActivity.class).getIntent().getStringExtra("intent.title.s"));
		back(detail);
		detail.findViewById(R.id.title_collect).performClick();
		// The first collect while logged out opens the login screen; the second click, once logged
		// in, collects.
		logIn();
		detail.findViewById(R.id.title_collect).performClick();
		assertTrue(Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void detailsAskedByAnUnknownIdSayNotFound()
	{
		// 999 is an id the server does not know; the same intent is reused for both detail
		// screens.
		Intent i = new Intent().putExtra("intent.id", 999);
		Host.launch(ECInfoDetailsActivity.class, i);
		assertTrue(Host.waitFor(() -> "没有找到资讯".equals(ShadowToast.getTextOfLatestToast()), 5000));
		Host.launch(ECShopsDetailsActivity.class, i);
		assertTrue(Host.waitFor(() -> "没有找到商铺".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void goodsSeenOnceShowFromTheCacheWithTheServerDown()
	{
		Intent i = new Intent().putExtra("level3Id", 2211).putExtra("level3Name", "越野车");
		await(Host.launch(CatalogGoodsActivity.class, i), "大脚怪遥控车");
		server.stop();
		// With the server stopped, the second launch can only show the goods from the first load's
		// cache.
		await(Host.launch(CatalogGoodsActivity.class, i), "大脚怪遥控车");
	}

	@Test
	public void aNextPageThatFailsAddsNoRowsToGoodsNewsOrShops()
	{
		Activity info = tab(R.id.tab_info), shell = Host.top;
		await(info, "国际玩具展在广州开幕");
		shell.findViewById(R.id.tab_shop).performClick();
		Activity shops = Host.shown(shell);
		await(shops, "乐童玩具旗舰店");
		Activity goods = Host.launch(CatalogGoodsActivity.class, new Intent().putExtra("level3Id", 2211).putExtra("level3Name", "越野车"));
		await(goods, "大脚怪遥控车");
		// The three lists are loaded first; only their next pages are asked for with the server
		// down.
		server.stop();
		for (View v : new View[] { goods.findViewById(R.id.goods_list), info.findViewById(R.id.info_list), shops.findViewById(R.id.shop_list) })
		{
			ListView list = (ListView) v;
			int rows = list.getAdapter().getCount();
			more(list).performClick();
			// A failed page hides the footer just as an empty one does, and the row count stays as
			// it was.
			assertTrue(Host.waitFor(() -> more(list).getVisibility() != View.VISIBLE, 5000));
			assertEquals(rows, list.getAdapter().getCount());
		}
	}

	@Test
	public void productDetailIgnoresItsButtonsUntilTheItemIsThere()
	{
		ECSupplyDetailsActivity detail = Host.launch(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", 999));
		// With id 999 the item never loads, so none of these six buttons may open anything.
		for (int id : new int[] { R.id.title_share, R.id.phone_panel, R.id.title_comment, R.id.shop_panel, R.id.buy_buy, R.id.buy_addcart })
		{
			detail.findViewById(id).performClick();
		}
		// Leaves half a second for any screen a click might start before checking that the detail
		// is still on top.
		Host.pause(500);
		assertEquals(detail, Host.top);
	}

	@Test
	public void shopTabOpensAShopWithItsLinksAndProducts()
	{
		Activity shops = tab(R.id.tab_shop);
		await(shops, "乐童玩具旗舰店");
		((Gallery) shops.findViewById(R.id.nav_gallery)).performItemClick(null, 1, 1);
		await(shops, "蓝天航模");
		// The second shop menu is counted once as "flowcount.42" before the first menu is picked
		// again.
		assertTrue(Host.waitFor(() -> server.count("flowcount.42") == 1, 5000));
		((Gallery) shops.findViewById(R.id.nav_gallery)).performItemClick(null, 0, 0);
		await(shops, "乐童玩具旗舰店");
		tap((ListView) shops.findViewById(R.id.shop_list), "乐童玩具旗舰店");

		ECShopsDetailsActivity detail = awaitTop(ECShopsDetailsActivity.class);
		await(detail, "北京市海淀区中关村大街 18 号");
		detail.findViewById(R.id.phone_txt_layout).performClick();
		// The phone tap starts a tel: intent, which is only recorded.
		assertEquals("tel:010-62345678", started().getDataString());
		detail.findViewById(R.id.website_layout).performClick();
		assertTrue(awaitTop(WebViewActivity.class).getIntent().getStringExtra("url").endsWith("/page/shop1"));
		back(detail);
		detail.findViewById(R.id.shop_range_layout).performClick();
		await(awaitTop(MapActivity.class), "北京市海淀区中关村大街 18 号");
		back(detail);
		detail.findViewById(R.id.title_share).performClick();
		assertEquals("乐童玩具旗舰店", awaitTop(DetailShareActivity.class).getIntent().getStringExtra("intent.title.s"));
		back(detail);
		detail.findViewById(R.id.title_collect).performClick();
		// Collecting while logged out opens the login screen; back(detail) leaves it without
		// logging in.
		awaitTop(LoginActivity.class);
		back(detail);
		// The shop's product list only loads after this tap.
		detail.findViewById(R.id.my_product_txt).performClick();
		await(detail, "城市消防局拼装积木");
		tap((ListView) detail.findViewById(R.id.sale_list), "城市消防局拼装积木");
		await(awaitTop(ECSupplyDetailsActivity.class), "129.00");
	}

	@Test
	public void productDetailShowsEveryImageAndOpensItsEntries()
	{
		Intent i = new Intent().putExtra("level3Id", 2211).putExtra("level3Name", "越野车");
		CatalogGoodsActivity goods = Host.launch(CatalogGoodsActivity.class, i);
		await(goods, "四驱攀爬越野车");
		tap((ListView) goods.findViewById(R.id.goods_list), "四驱攀爬越野车");
		ECSupplyDetailsActivity detail = awaitTop(ECSupplyDetailsActivity.class);
		await(detail, "268.00");
		// The image flow's adapter exposes its list directly; this product has two images.
		List<String> images = ((SupplyImageAdapter) ((ViewFlow) detail.findViewById(R.id.view_flow)).getAdapter()).imageList;
		assertEquals(2, images.size());

		detail.findViewById(R.id.phone_panel).performClick();
		assertEquals("tel:010-87654321", started().getDataString());
		detail.findViewById(R.id.title_share).performClick();
		// The shared text begins with the seller name and the price.
		assertTrue(awaitTop(DetailShareActivity.class).getIntent().getStringExtra("intent.content.s").startsWith("极速模型   268.00"));
		back(detail);
		detail.findViewById(R.id.buy_buy).performClick();
		assertEquals("buy", awaitTop(ItemDetailActivity.class).getIntent().getStringExtra("type"));
		back(detail);
		detail.findViewById(R.id.buy_addcart).performClick();
		assertEquals("cart", awaitTop(ItemDetailActivity.class).getIntent().getStringExtra("type"));
		back(detail);
		detail.findViewById(R.id.title_comment).performClick();
		// The product's comments are opened with its id, 106.
		assertEquals(106, awaitTop(ECDetailCommentActivity.class).getIntent().getIntExtra("info.entry", 0));
		back(detail);
		detail.findViewById(R.id.shop_panel).performClick();
		await(awaitTop(ECShopsDetailsActivity.class), "遥控车、航模、船模整机与配件。");
		back(detail);
		detail.findViewById(R.id.title_collect).performClick();
		logIn();
		detail.findViewById(R.id.title_collect).performClick();
		assertTrue(Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		back(goods);

		// putExtra changes the same intent in place: level3Id becomes 2111 while level3Name keeps
		// "越野车".
		Host.launch(CatalogGoodsActivity.class, i.putExtra("level3Id", 2111));
		await(Host.top, "百变颗粒积木 500片");
		tap((ListView) Host.top.findViewById(R.id.goods_list), "百变颗粒积木 500片");
		play(awaitTop(ECSupplyDetailsActivity.class), R.id.ec_supplydetail_btn_play);
	}

	@Test
	public void productDetailShowsTheSellerOfItsOwnShop()
	{
		Intent i = new Intent().putExtra("level3Id", 2211).putExtra("level3Name", "越野车");
		CatalogGoodsActivity goods = Host.launch(CatalogGoodsActivity.class, i);
		await(goods, "四驱攀爬越野车");
		tap((ListView) goods.findViewById(R.id.goods_list), "四驱攀爬越野车");
		ECSupplyDetailsActivity passed = awaitTop(ECSupplyDetailsActivity.class);
		// Reached from the goods list, the detail shows the seller 极速模型 and its phone.
		await(passed, "010-87654321");
		assertEquals("极速模型", AccountTest.text(passed, R.id.company_txt));

		// Fetched by id 101 alone, the detail shows a different seller, 乐童玩具旗舰店, and its phone.
		ECSupplyDetailsActivity fetched = Host.launch(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", 101));
		await(fetched, "010-62345678");
		assertEquals("乐童玩具旗舰店", AccountTest.text(fetched, R.id.company_txt));
	}

	private static void post(Activity comments, String text)
	{
		EditText field = (EditText) comments.findViewById(R.id.info_comment);
		field.setText(text);
		// Focus on the field before submitting, as after the user typed in it.
		shadowOf(comments).setCurrentFocus(field);
		comments.findViewById(R.id.comment_submit).performClick();
	}

	@Test
	public void commentsArePostedByALoggedInUserAndPageOn()
	{
		// Comments for entry 101 of info type 1.
		Intent i = new Intent().putExtra("info.entry", 101).putExtra("info.type", 1);
		ECDetailCommentActivity comments = Host.launch(ECDetailCommentActivity.class, i);
		await(comments, "颗粒大，不怕吞，放心。");
		post(comments, "  ");
		// A comment of only spaces is refused with comment_content_null_msg.
		assertEquals(comments.getString(R.string.comment_content_null_msg), ShadowToast.getTextOfLatestToast());
		// Posting while logged out opens the login screen; after logIn the typed text is still in
		// the field.
		post(comments, "好玩");
		logIn();
		assertEquals("好玩", ((EditText) comments.findViewById(R.id.info_comment)).getText().toString());
		for (String text : new String[] { "好玩", "结实", "颜色正", "送货快" })
		{
			post(comments, text);
			// Each posted comment appears in the list before the next is sent.
			await(comments, text);
		}
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The oldest comment is not on the first page once the four new ones are added.
		assertFalse(shows(comments, "积木质量很好，孩子天天玩。"));
		ListView list = (ListView) comments.findViewById(R.id.comment_list);
		more(list).performClick();
		// After the footer is clicked the adapter has 8 positions, and the oldest comment is at
		// position 6.
		assertTrue("the next page follows the first", Host.waitFor(() -> {
			ListAdapter rows = list.getAdapter();
			return rows.getCount() == 8 && Host.texts(rows.getView(6, null, list)).contains("积木质量很好，孩子天天玩。");
		}, 5000));
	}
}
