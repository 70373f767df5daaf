/*
 * Drives the member centre, registration, favourites, the more tab's screens, the push badge,
 * feedback, weibo binding and notifications the way a user would, under Robolectric and against a
 * StandInServer. Each test gets its own server from Host.startServer in @Before and stops it in
 * @After. The static helpers (click, type, text, toastOf, asked, open, logIn, row, longPress) are
 * package-visible so ShopTest can reuse them. Steps that reach the server are followed by a
 * Host.await on a visible result, so no assertion runs before the reply has been applied.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import static com.jaldevex.wanjuzonghui.Host.await;
import static com.jaldevex.wanjuzonghui.Host.shows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.WiseSiteApplication;
import com.jaldevex.wanjuzonghui.main.MainIndexActivity;
import com.jaldevex.wanjuzonghui.push.PushService;
import com.jaldevex.wanjuzonghui.utils.DataCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StandInServer;

/** The member centre and the "more" tab's screens, as a user drives them against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/**
	 * Set anew before each test; the notifications test also reads its hit counter and stops it to
	 * go offline.
	 */
	StandInServer server;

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

	// ---- what a user does (shared with ShopTest)

	static void click(Activity a, int id)
	{
		// performClick runs the listener at once on the test thread; callers wait afterwards for
		// whatever the listener fetches or posts.
		a.findViewById(id).performClick();
	}

	/** Types into the field, which has the focus as after the user's tap. */
	static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
		// Focus is set after the text, so the focused field already holds the new value when the
		// next click reads it.
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	static String text(Activity a, int id)
	{
		// Works for EditText fields too, since EditText is a TextView; the logout test uses this
		// to read the emptied password field.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the step and returns the text of the toast it leads to. */
	static String toastOf(Runnable step)
	{
		// The count is taken before the step, so a toast left over from an earlier step is never
		// returned.
		int before = ShadowToast.shownToastCount();
		step.run();
		await(() -> ShadowToast.shownToastCount() > before);
		// If the step shows several toasts, only the newest one's text comes back.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The question the screen shows (not its progress dialog), once it shows. */
	static AlertDialog asked()
	{
		// ProgressDialog is itself an AlertDialog, so it is excluded explicitly; otherwise a
		// loading spinner could be returned in place of the question.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static <T extends Activity> T open(Class<T> cls, String key, Object value)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Only Integer and Boolean values are handled; any other type fails the Boolean cast in
		// the else branch. For example, open(LoginActivity.class, "toMemberCenter", true) puts a
		// boolean extra, while the detail screens get an int "intent.id".
		if (value instanceof Integer)
		{
			i.putExtra(key, (Integer) value);
		}
		else
		{
			i.putExtra(key, (Boolean) value);
		}
		return Host.launch(cls, i);
	}

	/** The member centre as the more tab opens it, logged in. */
	static Activity logIn(String name, String password)
	{
		// toMemberCenter=true is the flag the more tab's path passes, so a successful login stays
		// on this screen in its member view.
		Activity login = open(LoginActivity.class, "toMemberCenter", true);
		type(login, R.id.loginname_l, name);
		type(login, R.id.password_l, password);
		click(login, R.id.login);
		// login_after becoming visible marks the logged-in panel; the same activity is returned,
		// now showing it.
		await(() -> login.findViewById(R.id.login_after).getVisibility() == View.VISIBLE);
		return login;
	}

	/** The list's data rows, past its header. */
	static View row(ListView list, int n)
	{
		// getChildAt counts header views and only on-screen children, so n=0 is the first data row
		// once any headers are skipped.
		return list.getChildAt(list.getHeaderViewsCount() + n);
	}

	/** Holds a finger on the row past the long-press time, lifts it, and lets the app answer. */
	static void longPress(ListView list, View row)
	{
		// Both events share this down time, so the list reads them as a single gesture.
		long t = SystemClock.uptimeMillis();
		// The touch lands on the vertical middle of the row, 10 px from the list's left edge.
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Idling the main looper for one second lets the long-press callback fire before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		// Gives the app's answer to the long press, such as its delete question, time to appear.
		Host.pause(300);
	}

	// ---- jobs

	@Test
	public void memberCentreFromTheMoreTabLogsInAndOut()
	{
		// With theme "5" the launcher screen leads to ECMainContainerActivity, which the next
		// steps wait for.
		WiseSiteApplication.getContext().setWiseTheme("5");
		Host.launch(MainIndexActivity.class, null);
		await(() -> Host.top instanceof ECMainContainerActivity);
		click(Host.top, R.id.tab_more);
		// The member tile sits in the more tab's screen inside the shell, which Host.shown
		// returns.
		click(Host.shown(Host.top), R.id.ec_member);
		await(() -> Host.top instanceof LoginActivity);
		Activity login = Host.top;
		type(login, R.id.loginname_l, "test");
		type(login, R.id.password_l, "654321");
		// "654321" is refused with a toast and the user stays on the same screen, so the correct
		// password is typed into the same fields.
		assertEquals("用户名或密码错误", toastOf(() -> click(login, R.id.login)));

		type(login, R.id.password_l, "123456");
		click(login, R.id.login);
		await(() -> shows(login, "玩具迷"));
		assertTrue(shows(login, "普通会员"));
		assertEquals(login.getString(R.string.member_center), text(login, R.id.ec_title));

		// Logging out takes effect synchronously: the form, title, cleared password and removed
		// "isLogined" cache entry are all checked straight after the click, with no wait.
		click(login, R.id.member_logout_btn);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_pre).getVisibility());
		assertEquals(login.getString(R.string.member_login), text(login, R.id.ec_title));
		assertEquals("", text(login, R.id.password_l));
		assertNull(DataCache.getInstance().get("isLogined"));
	}

	@Test
	public void registrationChecksItsFieldsThenTheNewUserLogsInAndReachesTheOrders()
	{
		Activity login = open(LoginActivity.class, "toMemberCenter", true);
		click(login, R.id.register);
		// Each row gives account, password, confirmation and expected toast: an empty account, 5
		// digits, 11 characters that are not all digits, a 3-character password, a 21-character
		// password (abc123 three times plus abc) and a mismatched confirmation.
		String[][] refused = { { "", "abc123", "abc123", "账号必须是11位数字" }, { "12345", "abc123", "abc123", "账号必须是11位数字" },
				{ "138abcd0000", "abc123", "abc123", "账号需要是手机号码" }, { "13800000000", "abc", "abc", "密码需要6-20个英文字母或数字" },
				{ "13800000000", "abc123abc123abc123abc", "abc123abc123abc123abc", "密码需要6-20个英文字母或数字" },
				{ "13800000000", "abc123", "abc124", "密码输入不同" } };
		for (String[] r : refused)
		{
			type(login, R.id.password, r[1]);
			type(login, R.id.confirmpassword, r[2]);
			// The account is typed last, so it is the focused field when finished is clicked.
			type(login, R.id.loginname, r[0]);
			assertEquals(r[3], toastOf(() -> click(login, R.id.finished)));
		}
		// After the loop the fields still hold the last row, account 13800000000 and password
		// abc123, so only the confirmation needs changing to abc123.
		type(login, R.id.confirmpassword, "abc123");
		assertEquals("注册成功", toastOf(() -> click(login, R.id.finished)));
		// After a successful registration the login form is back, so its button can be found
		// again.
		await(() -> login.findViewById(R.id.login) != null);

		type(login, R.id.loginname_l, "13800000000");
		type(login, R.id.password_l, "abc123");
		click(login, R.id.login);
		// The new user's member view shows the account number itself.
		await(() -> shows(login, "13800000000") && shows(login, "普通会员"));
		click(login, R.id.member_orders);
		await(() -> Host.top instanceof MyOrdersActivity);

		Host.top.finish();
		await(() -> Host.top == login);
		click(login, R.id.member_logout_btn);
		click(login, R.id.register);
		type(login, R.id.password, "abc123");
		type(login, R.id.confirmpassword, "abc123");
		type(login, R.id.loginname, "13800000000");
		// Registering the same number a second time is refused with its own toast.
		assertEquals("该用户名已被注册", toastOf(() -> click(login, R.id.finished)));
	}

	@Test
	public void withPayOffTheCartAndOrdersStayHiddenAfterRegistering()
	{
		// Pay is switched off before the screen opens, and the hidden tiles are checked both
		// before and after the register/have-account round trip.
		WiseSiteApplication.getContext().setEnablePay(false);
		Activity login = open(LoginActivity.class, "toMemberCenter", true);
		assertEquals(View.GONE, login.findViewById(R.id.member_cart).getVisibility());
		click(login, R.id.register);
		click(login, R.id.haveaccount);
		assertEquals(View.GONE, login.findViewById(R.id.member_cart).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.member_orders).getVisibility());
	}

	@Test
	public void favouritesCollectedOnTheDetailScreensOpenThemAndLongPressDeletes()
	{
		Activity login = logIn("test", "123456");
		// These parallel arrays pair each index i with a detail screen, the id it opens, the
		// member tile that lists that kind of favourite, and the title to expect.
		Class<?>[] details = { ECInfoDetailsActivity.class, ECSupplyDetailsActivity.class, ECShopsDetailsActivity.class };
		int[] ids = { 301, 101, 2 };
		int[] tiles = { R.id.member_refer, R.id.member_product, R.id.member_shop };
		String[] titles = { "上半年玩具出口同比增长一成", "百变颗粒积木 500片", "极速模型" };
		for (int i = 0; i < 3; i++)
		{
			@SuppressWarnings("unchecked")
			Activity detail = open((Class<Activity>) details[i], "intent.id", ids[i]);
			String title = titles[i];
			await(() -> shows(detail, title));
			assertEquals("收藏成功", toastOf(() -> click(detail, R.id.title_collect)));
			detail.finish();
			await(() -> Host.top == login);

			click(login, tiles[i]);
			await(() -> Host.top instanceof ReferActivity && shows(Host.top, title));
			Activity refer = Host.top;
			ListView list = (ListView) refer.findViewById(R.id.listview);
			// The item position counts the headers, so the first data row is at position
			// getHeaderViewsCount().
			list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
			Class<?> screen = details[i];
			await(() -> Host.top.getClass() == screen && shows(Host.top, title));
			Host.top.finish();
			await(() -> Host.top == refer);

			longPress(list, row(list, 0));
			AlertDialog delete = asked();
			// The long press must only raise the question; the list screen stays on top.
			assertSame("the long press opens no detail", refer, Host.top);
			delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await(() -> !shows(refer, title));
			refer.finish();
			await(() -> Host.top == login);
		}
	}

	@Test
	public void deletingAFavouriteAfterItsNextPageListsThemAgainFromTheFirst()
	{
		Activity login = logIn("test", "123456");
		// Collects products 101 to 106, six favourites in all, one detail screen at a time.
		for (int id = 101; id <= 106; id++)
		{
			Activity detail = open(ECSupplyDetailsActivity.class, "intent.id", id);
			await(() -> text(detail, R.id.supply_details_title).length() > 0);
			assertEquals("收藏成功", toastOf(() -> click(detail, R.id.title_collect)));
			detail.finish();
			await(() -> Host.top == login);
		}
		click(login, R.id.member_product);
		await(() -> Host.top instanceof ReferActivity && shows(Host.top, "百变颗粒积木 500片"));
		ListView list = (ListView) Host.top.findViewById(R.id.listview);
		ListAdapter rows = list.getAdapter();
		((ViewGroup) rows.getView(rows.getCount() - 1, null, list)).getChildAt(0).performClick();
		await(() -> rows.getCount() == 8); // the header, six favourites and the "more" footer
		longPress(list, row(list, 0));
		asked().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !shows(Host.top, "百变颗粒积木 500片"));
		assertTrue(shows(Host.top, "城市消防局拼装积木"));
		// After the delete the list is loaded again from the first page: the header, the five
		// remaining favourites and the footer make 7 rows.
		assertEquals(7, rows.getCount());
	}

	@Test
	public void moreTabTilesOpenTheirScreens()
	{
		WiseSiteApplication.getContext().setWiseTheme("5");
		Host.launch(MainIndexActivity.class, null);
		await(() -> Host.top instanceof ECMainContainerActivity);
		Activity shell = Host.top;
		click(shell, R.id.tab_more);
		Activity more = Host.shown(shell);
		// These parallel arrays pair each tile with the screen it opens and a text that screen
		// shows.
		int[] tiles = { R.id.ec_about, R.id.ec_microblog, R.id.ec_feedback, R.id.ec_notification, R.id.ec_union };
		Class<?>[] screens = { AboutActivity.class, MicroBlogActivity.class, FeedBackActivity.class, NotificationActivity.class, UnionActivity.class };
		String[] texts = { "版本 1.0", "新浪微博", "140", "新款遥控车到货，先到先得。", "商家联盟汇聚本地玩具商家，为您提供产品、供求与店铺信息。" };
		for (int i = 0; i < tiles.length; i++)
		{
			click(more, tiles[i]);
			Class<?> screen = screens[i];
			String text = texts[i];
			await(() -> Host.top.getClass() == screen && shows(Host.top, text));
			// Each screen's own back button returns to the shell before the next tile is tried.
			click(Host.top, R.id.ec_back);
			await(() -> Host.top == shell);
		}
	}

	@Test
	public void aNewPushMessageSetsTheBadgeOfTheOpenMoreTabUntilTheListIsOpened()
	{
		SharedPreferences seen = RuntimeEnvironment.getApplication().getSharedPreferences("push", 0);
		// With last_id at 3 the badge stays hidden; the test lowers it to 2 before each service
		// run, which makes the service report a new message.
		seen.edit().putInt("last_id", 3).commit();
		WiseSiteApplication.getContext().setWiseTheme("5");
		Host.launch(MainIndexActivity.class, null);
		await(() -> Host.top instanceof ECMainContainerActivity);
		click(Host.top, R.id.tab_more);
		Activity more = Host.shown(Host.top);
		assertEquals(View.GONE, more.findViewById(R.id.push_new).getVisibility());

		seen.edit().putInt("last_id", 2).commit();
		// Flags 0 and start id 1; the running more tab is expected to pick up the result without
		// being reopened.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		await(() -> more.findViewById(R.id.push_new).getVisibility() == View.VISIBLE);
		// The static flag and the badge go together: set here, and both cleared once the
		// notification list has been opened.
		assertTrue(PushService.HAVINGNEW);

		Activity shell = Host.top;
		click(more, R.id.ec_notification);
		await(() -> Host.top instanceof NotificationActivity);
		click(Host.top, R.id.ec_back);
		await(() -> Host.top == shell);
		assertEquals(View.GONE, more.findViewById(R.id.push_new).getVisibility());
		assertFalse(PushService.HAVINGNEW);

		// last_id is lowered again, so a later message shows the badge once more.
		seen.edit().putInt("last_id", 2).commit();
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		await(() -> more.findViewById(R.id.push_new).getVisibility() == View.VISIBLE);
	}

	@Test
	public void feedbackCountsDownAsksALoggedOutUserToLogInAndIsSent()
	{
		FeedBackActivity feedback = Host.launch(FeedBackActivity.class, null);
		assertEquals("请输入内容", toastOf(() -> click(feedback, R.id.title_send)));
		type(feedback, R.id.content, "  ");
		// Content made only of spaces is refused the same way as empty content.
		assertEquals("请输入内容", toastOf(() -> click(feedback, R.id.title_send)));
		type(feedback, R.id.content, "希望增加更多积木品类");
		// The counter starts at 140 (as the tile test shows) and the 10 characters typed leave
		// 130.
		assertEquals("130", text(feedback, R.id.length));

		click(feedback, R.id.title_send);
		// Sending while logged out opens the login screen in place of sending.
		await(() -> Host.top instanceof LoginActivity);
		Activity login = Host.top;
		type(login, R.id.loginname_l, "test");
		type(login, R.id.password_l, "123456");
		click(login, R.id.login);
		await(() -> Host.top == feedback);
		// Logging in returns to the same feedback screen with the typed text kept, so the second
		// send goes through.
		assertEquals("希望增加更多积木品类", text(feedback, R.id.content));
		assertEquals("提交成功", toastOf(() -> click(feedback, R.id.title_send)));
		// A successful send empties the field.
		assertEquals("", text(feedback, R.id.content));
	}

	/** Signs in on the stand-in's sign-in screen (an account field and a button). */
	private static void signIn(String account)
	{
		// The form is the first child of the content view; child 0 must be the account EditText
		// and child 1 the button, or the casts fail.
		ViewGroup form = (ViewGroup) ((ViewGroup) Host.top.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(account);
		form.getChildAt(1).performClick();
	}

	@Test
	public void weiboSettingsBindAndUnbindQQAndSina()
	{
		MicroBlogActivity weibo = Host.launch(MicroBlogActivity.class, null);
		CheckBox qq = (CheckBox) weibo.findViewById(R.id.qq_weibo_check);
		CheckBox sina = (CheckBox) weibo.findViewById(R.id.sina_weibo_check);
		// Checking QQ leaves the settings screen for the sign-in screen; the binding shows only
		// after returning.
		qq.performClick();
		await(() -> Host.top != weibo);
		signIn("小明");
		await(() -> Host.top == weibo && "小明".equals(text(weibo, R.id.qq_weibo_user_name)));
		assertTrue(qq.isChecked());

		sina.performClick();
		await(() -> Host.top != weibo);
		signIn("xiaohong");
		await(() -> Host.top == weibo && "xiaohong".equals(text(weibo, R.id.sina_weibo_user_name)));
		assertTrue(sina.isChecked());

		// Clicking a bound box unbinds it: the label falls back to qq_weibo_text, and the Sina
		// binding is left as it was.
		qq.performClick();
		await(() -> weibo.getString(R.string.qq_weibo_text).equals(text(weibo, R.id.qq_weibo_user_name)));
		assertFalse(qq.isChecked());
		assertEquals("xiaohong", text(weibo, R.id.sina_weibo_user_name));
	}

	@Test
	public void notificationsOpenTheirLinksAndShowTheCachedListOffline() throws Exception
	{
		NotificationActivity push = Host.launch(NotificationActivity.class, null);
		ListView list = (ListView) push.findViewById(R.id.list);
		// The notification list holds three rows once loaded.
		await(() -> list.getChildCount() == 3);
		// The first row has neither an arrow nor a click listener, unlike the second, which opens
		// its link.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.right_arrow).getVisibility());
		assertFalse(list.getChildAt(0).hasOnClickListeners());
		list.getChildAt(1).performClick();
		// Robolectric records the started ACTION_VIEW intent without opening a browser;
		// getNextStartedActivity removes it from the queue.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getDataString().endsWith("/page/ad1"));
		// Opening the link is also reported to the server as hit "msg_clickurl.2".
		await(() -> server.count("msg_clickurl.2") == 1);

		// With the server down and the app restarted, the list can only come from what was cached
		// during the first load.
		server.stop();
		Host.restart();
		NotificationActivity offline = Host.launch(NotificationActivity.class, null);
		await(() -> shows(offline, "六一儿童节特惠开始啦，全场玩具八折。"));
	}
}
