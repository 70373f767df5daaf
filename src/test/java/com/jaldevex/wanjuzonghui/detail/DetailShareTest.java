/*
 * Opens one product's detail against StandInServer and shares it through each way offered on
 * DetailShareActivity. For WeChat, SMS and email the test reads the intent the app starts. For the
 * two Weibo ways it answers the sign-in and post screens through their form. Host.waitFor runs the
 * main looper and lets Host.follow launch or end the screens the app asks for. Host.top therefore
 * shows which screen is in front after each step.
 */
package com.jaldevex.wanjuzonghui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.view.ecommerce.ECSupplyDetailsActivity;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.net.WeiboActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StandInServer;

/** Sharing a product from its detail: WeChat, SMS, email, Sina and QQ Weibo. */
@RunWith(RobolectricTestRunner.class)
public class DetailShareTest
{
	private static final String TITLE = "彩色磁力片 64片";
	/**
	 * The shared body that the tests expect in every message, alone or after TITLE.
	 */
	private static final String CONTENT = "童趣屋   158.00   刘小姐   0755-83456789   强磁吸附，可拼出立体城堡和小车。";
	private StandInServer server;
	private Activity detail;

	@Before
	public void openProduct() throws Exception
	{
		server = Host.startServer();
		detail = Host.launch(ECSupplyDetailsActivity.class, new Intent().putExtra("intent.id", 103).putExtra("stype", 2112));
		// The detail is ready once its window shows TITLE, after the server's reply has been
		// drawn.
		assertTrue(Host.waitFor(() -> Host.texts(detail.getWindow().getDecorView()).contains(TITLE), 5000));
	}

	@After
	public void stopServer()
	{
		// Each test's startServer binds the port from server_url again, so the server must stop
		// even after a failure.
		server.stop();
	}

	/** Opens the share screen from the detail and taps the way to share. */
	private Activity share(int way)
	{
		detail.findViewById(R.id.title_share).performClick();
		// The share screen only appears once Host.follow launches the intent that the click
		// queued.
		assertTrue(Host.waitFor(() -> Host.top instanceof DetailShareActivity, 3000));
		Activity share = Host.top;
		// No looper run follows this click, so whatever it starts is still queued when share
		// returns.
		share.findViewById(way).performClick();
		return share;
	}

	/** Fills in the stand-in's single field and taps its button. */
	private static void answer(Activity standIn, String text)
	{
		ViewGroup form = (ViewGroup) ((ViewGroup) standIn.findViewById(android.R.id.content)).getChildAt(0);
		if (text != null)
		{
			((EditText) form.getChildAt(0)).setText(text);
		}
		form.getChildAt(1).performClick();
	}

	@Test
	public void theProductGoesToWechatSmsAndEmailAndTheShareScreenCloses()
	{
		// Registers an activity for a text/plain ACTION_SEND in com.tencent.mm, so a query for
		// that intent finds WeChat.
		ResolveInfo wechat = new ResolveInfo();
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.ShareImgUI";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm"), wechat);
		for (int way : new int[] { R.id.share_to_wechat_friend, R.id.share_to_wechat_pengyouquan })
		{
			Activity share = share(way);
			// The share intent carries the package only, with no component, so Host.follow would
			// skip it as another app's screen.
			Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("com.tencent.mm", sent.getPackage());
			assertEquals(CONTENT, sent.getStringExtra(Intent.EXTRA_TEXT));
			// The share screen finishes itself in the same click; the next waitFor lets
			// Host.follow end it and bring the detail back to the top.
			assertTrue(share.isFinishing());
			assertTrue(Host.waitFor(() -> Host.top == detail, 2000));
		}

		Activity share = share(R.id.share_to_phone_user);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body joins title and content with "--".
		assertEquals(TITLE + "--" + CONTENT, sms.getStringExtra("sms_body"));
		assertTrue(share.isFinishing());
		assertTrue(Host.waitFor(() -> Host.top == detail, 2000));

		share = share(R.id.share_to_email_contact);
		// The started intent wraps the mail in EXTRA_INTENT, so the ACTION_SEND itself is read
		// from that extra.
		Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("【玩具总汇】" + CONTENT, mail.getStringExtra(Intent.EXTRA_TEXT));
		// The test ends here, so it does not wait for the detail to return.
		assertTrue(share.isFinishing());
	}

	@Test
	public void sinaWeiboAsksForTheAccountOnceThenPostsTheProduct()
	{
		// On the first share there is no account yet, so WeiboActivity asks for one.
		share(R.id.share_to_sina_weibo);
		assertTrue(Host.waitFor(() -> Host.top instanceof WeiboActivity, 2000));
		answer(Host.top, "tester");
		// Answering the field closes the sign-in and returns to the detail with the success toast.
		assertTrue(Host.waitFor(() -> Host.top == detail, 2000));
		assertEquals("新浪微博授权成功", ShadowToast.getTextOfLatestToast());

		share(R.id.share_to_sina_weibo);
		assertTrue(Host.waitFor(() -> Host.top instanceof WeiboActivity, 2000));
		// On the second share the post form opens at once, filled with the bracketed name, the
		// title, "--" and the content.
		assertEquals(List.of("【玩具总汇】" + TITLE + "--" + CONTENT, "发送"), Host.texts(Host.top.getWindow().getDecorView()));
		// Null leaves the prefilled post unchanged and only taps send.
		answer(Host.top, null);
		assertTrue(Host.waitFor(() -> Host.top == detail, 2000));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqWeiboSignsInThenRefusesAnEmptyPostAndSendsTheProduct()
	{
		Activity share = share(R.id.share_to_qq_weibo);
		assertTrue(Host.waitFor(() -> Host.top instanceof OAuthV2AuthorizeWebView, 2000));
		// The toast shows before the sign-in screen, as the share screen opens it.
		assertEquals(share.getString(R.string.show_logo_qq_weibo), ShadowToast.getTextOfLatestToast());
		answer(Host.top, "qqer");
		// After sign-in the share screen stays on top and opens its edit dialog instead of
		// returning to the detail.
		assertTrue(Host.waitFor(() -> Host.top == share && ShadowDialog.getLatestDialog() != null, 2000));
		assertEquals(share.getString(R.string.qqbloglogin_success_toast), ShadowToast.getTextOfLatestToast());
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals(List.of(TITLE, CONTENT, "关闭", "发送"), Host.texts(edit.getWindow().getDecorView()));

		((EditText) edit.findViewById(R.id.content)).setText("");
		edit.findViewById(R.id.send_btn).performClick();
		Host.pause(200);
		// An empty post is refused with a toast, and the dialog closes without finishing the share
		// screen.
		assertEquals(share.getString(R.string.content_is_null), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isShowing());

		// Tapping the way again reopens the same dialog object without a second sign-in.
		share.findViewById(R.id.share_to_qq_weibo).performClick();
		Host.pause(200);
		assertTrue(edit.isShowing());
		((EditText) edit.findViewById(R.id.content)).setText("好玩");
		edit.findViewById(R.id.send_btn).performClick();
		// Sending finishes the share screen, and Host.follow returns the detail to the top.
		assertTrue(Host.waitFor(() -> Host.top == detail, 3000));
		assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}
}
