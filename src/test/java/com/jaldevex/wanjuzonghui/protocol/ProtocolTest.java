/*
 * Exercises the action classes through ProtocolManager against a local server on the port taken
 * from the server_url resource. Told records the single result or error code a listener receives
 * and whether each delivery came on the main thread; submit attaches a Told, submits the action
 * and waits, and call also requires that no error was reported. Tests reuse one action across
 * calls, changing its paging or parameters, to check that a resubmit sends the current values, and
 * chain actions so one reply's ids feed the next request.
 */
package com.jaldevex.wanjuzonghui.protocol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.buy.OrderDetail;
import com.jaldevex.wanjuzonghui.protocol.action.AddCartAction;
import com.jaldevex.wanjuzonghui.protocol.action.BusinessAction;
import com.jaldevex.wanjuzonghui.protocol.action.CartAction;
import com.jaldevex.wanjuzonghui.protocol.action.CommentAction;
import com.jaldevex.wanjuzonghui.protocol.action.CompleteOrderAction;
import com.jaldevex.wanjuzonghui.protocol.action.HomeAction;
import com.jaldevex.wanjuzonghui.protocol.action.LbsShopsAction;
import com.jaldevex.wanjuzonghui.protocol.action.LoginAction;
import com.jaldevex.wanjuzonghui.protocol.action.ShopCart2OrderAction;
import com.jaldevex.wanjuzonghui.protocol.action.UpdateOrderStatusAction;
import com.jaldevex.wanjuzonghui.protocol.base.ProtocolManager;
import com.jaldevex.wanjuzonghui.protocol.base.SoapAction;
import com.jaldevex.wanjuzonghui.protocol.result.*;
import com.jaldevex.wanjuzonghui.utils.CommentUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The data layer against the stand-in server: the reply shapes the screens rest on and ProtocolManager's rules. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest
{
	private StandInServer server;

	@Before
	public void startServer() throws Exception
	{
		// The port comes from the app's own server URL so actions reach this server without other
		// settings.
		server = StandInServer.start(URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** What a listener was told, and whether always on the main thread. */
	public static class Told<T> implements SoapAction.ActionListener<T>
	{
		T result;
		Integer error;
		int calls;
		/**
		 * Starts true and is only ever cleared by a delivery off the main thread.
		 */
		boolean onMain = true;

		public void onSucceed(T r)
		{
			result = r;
			told();
		}

		public void onError(int code)
		{
			error = code;
			told();
		}

		private void told()
		{
			// AND-ed across every delivery, so a single off-thread callback fails the later check.
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			calls++;
		}

		/**
		 * Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
		 * time so deliveries posted to it run.
		 */
		public Told<T> await() throws InterruptedException
		{
			for (int i = 0; calls == 0 && i < 500; i++)
			{
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Exactly one callback: a result and an error for the same submit, or two results,
			// both fail here.
			assertEquals(1, calls);
			assertTrue(onMain);
			return this;
		}
	}

	public static <T> Told<T> submit(SoapAction<T> action) throws InterruptedException
	{
		Told<T> told = new Told<T>();
		// The listener is set before submitting so a fast reply cannot be missed.
		action.setActionListener(told);
		ProtocolManager.getProtocolManager().submitAction(action);
		return told.await();
	}

	public static <T> T call(SoapAction<T> action) throws InterruptedException
	{
		Told<T> told = submit(action);
		assertNull(told.error);
		return told.result;
	}

	@Test
	public void goodsListPagesOnWithTheActionsCounter() throws Exception
	{
		BusinessAction action = new BusinessAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gqlist");
		action.setType(0);
		action.setStype(0);
		// Resets the action's page counter so the loop starts from page 1.
		action.moveToFristPage();
		List<Integer> ids = new ArrayList<Integer>();
		int size;
		do
		{
			BussinesItemsResult page = call(action);
			size = page.list.size();
			// A full page has exactly PAGE items; the loop stops on the first shorter page, which
			// may be empty if the total is a multiple of PAGE.
			assertTrue(size <= StandInServer.PAGE);
			for (Object item : page.list)
			{
				BussnissItem b = (BussnissItem) item;
				// No id may repeat across pages, which shows each moveToNextPage asked for a new
				// page.
				assertFalse(ids.contains(b.id));
				assertTrue(b.iconURL[0].startsWith("http://"));
				ids.add(b.id);
			}
			action.moveToNextPage();
		}
		while (size == StandInServer.PAGE);
		// More than PAGE ids in total proves at least two pages were fetched.
		assertTrue(ids.size() > StandInServer.PAGE);

		action.setKeyword("遥控");
		// Same action with a keyword added; moving back to the first page is needed because the
		// counter is past the last page.
		action.moveToFristPage();
		BussinesItemsResult found = call(action);
		assertFalse(found.list.isEmpty());
		for (Object item : found.list)
		{
			BussnissItem b = (BussnissItem) item;
			assertTrue(b.title.contains("遥控") || b.description.contains("遥控"));
		}
	}

	@Test
	public void aPostedCommentHeadsTheCommentsOfItsSubject() throws Exception
	{
		Told<Integer> posted = new Told<Integer>();
		CommentUtils.getInstance().uploadComment(new CommentUtils.CommentUploadData(101, 1, "玩具迷", "孩子很喜欢"), 1, posted,
				RuntimeEnvironment.getApplication());
		// The listener is told 1 for an upload that succeeded.
		assertEquals(Integer.valueOf(1), posted.await().result);

		CommentAction comments = new CommentAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "getcomments");
		comments.addJsonParam("SubjectId", 101);
		comments.addJsonParam("type", 1);
		comments.setPage(1);
		// The newest comment comes first, so the one just posted is item 0.
		CommentItem first = (CommentItem) call(comments).list.get(0);
		assertEquals("孩子很喜欢", first.getContent());
		assertEquals("玩具迷", first.getUserName());
	}

	@Test
	public void lbsShopsOfATypeAndCityComeNearestFirst() throws Exception
	{
		LbsShopsAction action = new LbsShopsAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "LbsInterval");
		action.addJsonParam("cityid", "440300");
		action.addJsonParam("lbstypeid", "71");
		action.addJsonParam("page", "1");
		action.addJsonParam("longitude", "113.9305");
		action.addJsonParam("latitude", "22.5176");
		// The same action is sent twice, each time with the coordinates replaced, from two points
		// in the same city.
		List<ShopItem> near = call(action).getItems();
		action.addJsonParam("longitude", "114.0579");
		action.addJsonParam("latitude", "22.5431");
		List<ShopItem> far = call(action).getItems();

		assertEquals(2, near.size());
		assertEquals(near.get(0).shopName, far.get(1).shopName);
		assertEquals(near.get(1).shopName, far.get(0).shopName);
		// Each point sits next to one of the two shops, so the nearest shop swaps between the two
		// replies.
		assertTrue(near.get(0).distance < 1 && near.get(1).distance > 10000);
		// By that symmetry, the distance from the first point to the far shop equals the distance
		// from the second point to the other, within 1.
		assertEquals(near.get(1).distance, far.get(1).distance, 1);
	}

	@Test
	public void registerThenLoginWithTheParamsReplacedOnResubmit() throws Exception
	{
		LoginAction register = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "register");
		register.setUserName("乐乐妈");
		register.setPassword("secret");
		LoginResult registered = call(register);
		assertEquals(1, registered.flag);
		// Registering the same name a second time is refused with flag 0.
		assertEquals(0, call(register).flag);

		LoginAction login = new LoginAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "chklogin");
		login.setUserName("乐乐妈");
		login.setPassword("wrong");
		LoginResult refused = call(login);
		assertEquals(0, refused.flag);
		// A refused login still carries a message for the user.
		assertFalse(refused.msg.isEmpty());
		// Only the password changes on the reused action; logging in must then return the id given
		// at registration.
		login.setPassword("secret");
		LoginResult user = call(login);
		assertEquals(1, user.flag);
		assertEquals(registered.id, user.id);
	}

	@Test
	public void cartRowsBecomeAnOrderThatWaitsForPaymentUntilUpgraded() throws Exception
	{
		AddCartAction add = new AddCartAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "AddCart");
		add.addJsonParam("userid", 1);
		add.addJsonParam("goodsid", 106);
		add.addJsonParam("number", 2);
		assertTrue(call(add).isSuccess());
		CartAction cart = new CartAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "ShopCarList");
		cart.setUserID("1");
		// The cart list's msg is itself a JSON array string, whose first entry carries the cart
		// row id.
		int carId = new JSONArray(call(cart).getMsg()).getJSONObject(0).getInt("carid");

		ShopCart2OrderAction order = new ShopCart2OrderAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "ShopCarOrder");
		order.addJsonParam("carid", new JSONArray().put(carId));
		order.addJsonParam("userid", "1");
		order.addJsonParam("shippingfee", "15.00");
		assertTrue(call(order).isSuccess());
		// The cart row was consumed by the first order, so ordering it again fails.
		assertFalse(call(order).isSuccess());

		CompleteOrderAction toPay = new CompleteOrderAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "OrderLists");
		toPay.addJsonParam("userid", 1);
		toPay.addJsonParam("type", 1);
		List<OrderDetail> orders = call(toPay).getOrders();
		assertEquals(1, orders.size());
		OrderDetail o = orders.get(0);
		// Two items at a 536.00 subtotal plus the 15.00 shipping fee give 551.00.
		assertEquals("551.00", o.getOrderTotal());
		assertEquals("2", o.getGoodsList().get(0).getNumber());
		assertEquals("536.00", o.getGoodsList().get(0).getSubTotal());

		UpdateOrderStatusAction paid = new UpdateOrderStatusAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "Upgradeorders");
		paid.addJsonParam("orderid", o.getOrderId());
		assertTrue(call(paid).isSuccess());
		// Once upgraded, the order leaves the type 1 list and is found under type 2.
		assertTrue(call(toPay).getOrders().isEmpty());
		toPay.addJsonParam("type", 2);
		assertEquals(o.getOrderId(), call(toPay).getOrders().get(0).getOrderId());
	}

	@Test
	public void listenerIsReadAtDeliveryAndMayBeMissing() throws Exception
	{
		SoapAction<Integer> count = new SoapAction<Integer>(SoapAction.ACTION_TYPE.ACTION_COMMON, "flowcount")
		{
			@Override
			protected Integer parseJson(String json) throws Exception
			{
				return new JSONObject(json).getInt("flag");
			}
		};
		count.addJsonParam("TitleId", 21);
		// Submitted with no listener set; the delivery must not fail for lack of one.
		ProtocolManager.getProtocolManager().submitAction(count);

		HomeAction home = new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype");
		ProtocolManager.getProtocolManager().submitAction(home);
		Told<HomeResult> told = new Told<HomeResult>();
		// Set after submitting, yet the result still arrives, since the listener is read only when
		// the reply is delivered.
		home.setActionListener(told);
		assertNotNull(told.await().result);
	}

	@Test
	public void failedParseOrTransportGoesToOnError() throws Exception
	{
		// HomeAction cannot parse the adinfo reply, which is reported as ERROR_PARSE; with the
		// server stopped the same kind of call reports ERROR_NETWORK.
		assertEquals(Integer.valueOf(ProtocolManager.ERROR_PARSE), submit(new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "adinfo")).error);
		server.stop();
		assertEquals(Integer.valueOf(ProtocolManager.ERROR_NETWORK), submit(new HomeAction(SoapAction.ACTION_TYPE.ACTION_COMMON, "gettype")).error);
	}
}
