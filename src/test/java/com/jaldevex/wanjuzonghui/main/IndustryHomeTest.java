/*
 * Starts the industry shell in theme 0 and drives its home tab, IndexerActivity, through the index
 * bar, the info list, the small ad and its buttons. It then follows info items into
 * InfoDetailsActivity for the video, the comments behind login, collecting and sharing. Each step
 * acts on a view and then waits with Host.await, which fails after 10 s, for Host.top or the
 * shell's current tab to change. Screens opened above the shell are finished by hand, so that
 * Host.follow ends them and resumes the shell.
 */
package com.jaldevex.wanjuzonghui.main;

import static com.jaldevex.wanjuzonghui.Host.await;
import static com.jaldevex.wanjuzonghui.Host.shows;
import static com.jaldevex.wanjuzonghui.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.detail.DetailShareActivity;
import com.jaldevex.wanjuzonghui.detail.InfoDetailsActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECDetailCommentActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.LoginActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.SearchActivity;
import com.jaldevex.wanjuzonghui.view.ecommerce.WebViewActivity;
import com.jaldevex.wanjuzonghui.widget.IndexerBarGallery;
import com.jaldevex.wanjuzonghui.widget.videoview.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The industry home tab (IndexerActivity over ThemeBaseActivity) and the info detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class IndustryHomeTest
{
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

	/** Taps the index bar's entry at the position (laid out from 0, the headline, on). */
	static void tapEntry(IndexerBarGallery bar, int position)
	{
		// Gallery children exist only for laid-out items, so the child index is the position minus
		// the first visible one: position 2 with 0 first visible taps child 2.
		bar.performItemClick(bar.getChildAt(position - bar.getFirstVisiblePosition()), position, position);
	}

	@Test
	public void indexBarTilesAndButtonsReachTheirScreens()
	{
		MainIndexActivity m = IndustryShellTest.start("0");
		Activity home = Host.shown(m);
		assertEquals("最新资讯", ((TextView) home.findViewById(R.id.new_info_text)).getText().toString());
		assertEquals("推荐商铺", ((TextView) home.findViewById(R.id.new_shop_text)).getText().toString());
		IndexerBarGallery bar = (IndexerBarGallery) home.findViewById(R.id.index_gallery);
		tapEntry(bar, 2);
		// Entry 2 fills the info list with its articles, and the headline list is hidden
		// meanwhile.
		await(() -> shows(home, "可编程积木机器人发布"));
		assertEquals(View.GONE, home.findViewById(R.id.headline_list).getVisibility());
		home.findViewById(R.id.new_info).performClick();
		// The new_info button brings back the list holding the headline, and the bar's selection
		// returns to the 行业动态 entry.
		await(() -> Host.texts(home.findViewById(R.id.info_list)).contains(IndustryShellTest.HEADLINE));
		assertEquals("行业动态", bar.getSelectEntry().text);
		// the small ad slides in after 6 s and opens its page
		View ad = home.findViewById(R.id.adv_small);
		// The ad's tag is set once it has slid in, which is only after it can be opened.
		await(() -> ad.getTag() != null);
		ad.performClick();
		await(() -> Host.top instanceof WebViewActivity);
		assertNotNull(Host.top.getIntent().getStringExtra("url"));
		Host.top.finish();
		// Finishing the ad page lets Host.follow end it and resume the shell as top.
		await(() -> Host.top == m);
		home.findViewById(R.id.close_adv_small).performClick();
		assertEquals(View.GONE, ad.getVisibility());
		home.findViewById(R.id.search_input).performClick();
		await(() -> Host.top instanceof SearchActivity);
		Host.top.finish();
		await(() -> Host.top == m);
		home.findViewById(R.id.new_buy).performClick();
		// new_buy switches the shell's tab, not a new activity, so the check goes through
		// Host.shown.
		await(() -> Host.shown(m) instanceof CatalogActivity);
		// Each button moved the shell off its home tab, so the home tab is reopened before the
		// next button is tapped.
		IndustryShellTest.open(m, R.id.tab_home, IndexerActivity.class).findViewById(R.id.new_product).performClick();
		await(() -> Host.shown(m) instanceof LbsActivity);
		IndustryShellTest.open(m, R.id.tab_home, IndexerActivity.class).findViewById(R.id.new_shop).performClick();
		await(() -> Host.shown(m) instanceof ShopActivity);
		IndustryShellTest.open(m, R.id.tab_home, IndexerActivity.class).findViewById(R.id.login_btn).performClick();
		// The login screen opens above the shell, so it is Host.top rather than a tab.
		await(() -> Host.top instanceof LoginActivity);
	}

	@Test
	public void infoDetailPlaysCommentsAfterLoginSharesAndCollects()
	{
		MainIndexActivity m = IndustryShellTest.start("0");
		Activity home = Host.shown(m);
		tapEntry((IndexerBarGallery) home.findViewById(R.id.index_gallery), 2);
		await(() -> shows(home, "可编程积木机器人发布"));
		tap((ListView) home.findViewById(R.id.info_list), "可编程积木机器人发布");
		await(() -> Host.top instanceof InfoDetailsActivity);
		Activity d = Host.top;
		assertTrue(shows(d, "2014-06-30　来源：新品速递"));
		d.findViewById(R.id.infodetail_btn_play).performClick();
		await(() -> Host.top instanceof VideoPlayerActivity);
		// The player receives the video address the detail loaded, checked by its path ending.
		assertTrue(Host.top.getIntent().getStringExtra("videourl").endsWith("/video/XNzE2MDAxMjAw.mp4"));
		Host.top.finish();
		await(() -> Host.top == d);
		// commenting asks for the login first, through the shell
		d.findViewById(R.id.info_comment).performClick();
		// While logged out, the comment field opens the login screen instead of taking input.
		await(() -> Host.top instanceof LoginActivity);
		Activity login = Host.top;
		((EditText) login.findViewById(R.id.loginname_l)).setText("test");
		((EditText) login.findViewById(R.id.password_l)).setText("123456");
		// Gives the login screen a focused view, as typing into the password field would on a
		// device.
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.password_l));
		login.findViewById(R.id.login).performClick();
		// A successful login finishes the login screen, and the detail comes back to the top.
		await(() -> Host.top == d);
		d.findViewById(R.id.info_comment).performClick();
		// After login, the same tap shows the submit button and hides the share icon while a
		// comment is being written.
		assertEquals(View.VISIBLE, d.findViewById(R.id.sub_comment_bnt).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.share_img).getVisibility());
		((EditText) d.findViewById(R.id.info_comment)).setText("编程积木很好玩");
		shadowOf(d).setCurrentFocus(d.findViewById(R.id.info_comment));
		d.findViewById(R.id.sub_comment_bnt).performClick();
		await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful submit brings the share icon back.
		assertEquals(View.VISIBLE, d.findViewById(R.id.share_img).getVisibility());
		d.findViewById(R.id.activity_title_comment).performClick();
		// The comments screen lists the comment just submitted, as loaded back from the server.
		await(() -> Host.top instanceof ECDetailCommentActivity && shows(Host.top, "编程积木很好玩"));
		Host.top.finish();
		await(() -> Host.top == d);
		d.findViewById(R.id.collect_img).performClick();
		await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.share_img).performClick();
		await(() -> Host.top instanceof DetailShareActivity);
		// The share screen is given the article's title as its "intent.title.s" extra.
		assertEquals("可编程积木机器人发布", Host.top.getIntent().getStringExtra("intent.title.s"));
	}

	@Test
	public void headlineShowsItsImageAndCollectingWithoutLoginAsksForItAndCloses()
	{
		MainIndexActivity m = IndustryShellTest.start("0");
		ListView headlines = (ListView) Host.shown(m).findViewById(R.id.headline_list);
		// Item 0 of the headline list is the headline that start() waited for.
		headlines.getChildAt(0).performClick();
		await(() -> Host.top instanceof InfoDetailsActivity);
		Activity d = Host.top;
		assertTrue(shows(d, IndustryShellTest.HEADLINE));
		// The headline's detail shows its image view, which is not hidden.
		assertEquals(View.VISIBLE, d.findViewById(R.id.info_icon).getVisibility());
		d.findViewById(R.id.collect_img).performClick();
		await(() -> Host.top instanceof LoginActivity);
		// The detail finishes as the login screen opens; Host.follow may already have destroyed
		// it, so either state passes.
		assertTrue(d.isFinishing() || d.isDestroyed());
	}
}
