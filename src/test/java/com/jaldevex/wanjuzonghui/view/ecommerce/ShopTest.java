/*
 * Walks the purchase flow through the detail, quantity, address and payment screens, then checks
 * the cart and order lists that result. Static helpers chain those screens: product opens a detail
 * by id, itemDetail presses buy or add-to-cart and waits for the quantity screen, and payWay
 * confirms, fills the address through fillAddress and waits for the pay screen. Login, click,
 * type, toast and dialog helpers come from AccountTest's static imports. After each test, Alipay's
 * test answer is set back to unpaid before the server stops, so a paid answer does not carry into
 * the next test.
 */
package com.jaldevex.wanjuzonghui.view.ecommerce;

import static com.jaldevex.wanjuzonghui.Host.await;
import static com.jaldevex.wanjuzonghui.Host.shows;
import static com.jaldevex.wanjuzonghui.view.ecommerce.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaldevex.wanjuzonghui.Host;
import com.jaldevex.wanjuzonghui.R;
import com.jaldevex.wanjuzonghui.buy.alipay.Alipay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Buying, the cart and the orders, from the product detail screen on, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest
{
	StandInServer server;

	@Before
	public void startServer() throws Exception
	{
		server = Host.startServer();
	}

	@After
	public void stopServer()
	{
		Alipay.answerPaidForTest(false);
		server.stop();
	}

	/** The product's detail screen, once it shows the product. */
	static Activity product(int id, String title)
	{
		// The product id travels as the intent.id extra.
		Activity detail = open(ECSupplyDetailsActivity.class, "intent.id", id);
		await(() -> shows(detail, title));
		return detail;
	}

	/** The quantity screen of the detail's buy or add-to-cart button, once the fee is known. */
	static Activity itemDetail(Activity detail, int button)
	{
		click(detail, button);
		await(() -> Host.top instanceof ItemDetailActivity && Host.top.findViewById(R.id.item_ok).isEnabled());
		return Host.top;
	}

	static Spinner spinner(Activity a, int id)
	{
		return (Spinner) a.findViewById(id);
	}

	/**
	 * Picks the spinner's row once it shows (its first selection reported, as before a user can
	 * pick) and waits for the next spinner to get its list from "PcdLink".
	 */
	static void pick(Activity a, int id, int position, int next)
	{
		Host.pause(300);
		spinner(a, id).setSelection(position);
		// With next 0 there is no dependent list to wait for, so only a fixed pause follows.
		if (next == 0)
		{
			Host.pause(300);
		}
		else
		{
			// More than one row means the list has real entries beyond its prompt row at position
			// 0.
			await(() -> spinner(a, next).getCount() > 1);
		}
	}

	static void fillAddress(Activity address)
	{
		// Province rows load asynchronously, so typing and picking start only after they arrive.
		await(() -> spinner(address, R.id.province).getCount() > 1);
		type(address, R.id.receiver, "张三");
		type(address, R.id.phone, "13800000000");
		// Province 3, then city 2, then district 2; each pick waits for the next spinner to fill,
		// and with these positions district 2 is 南山区.
		pick(address, R.id.province, 3, R.id.city);
		pick(address, R.id.city, 2, R.id.district);
		pick(address, R.id.district, 2, 0);
		type(address, R.id.address, "科技园1号");
		type(address, R.id.zipCode, "518000");
	}

	/** Confirms the quantity, fills the address and waits for the pay screen with its Alipay button. */
	static Activity payWay(Activity item)
	{
		click(item, R.id.item_ok);
		await(() -> Host.top instanceof ReceiveAddressActivity);
		fillAddress(Host.top);
		click(Host.top, R.id.address_ok);
		// The pay screen counts as ready only once its Alipay button is visible.
		await(() -> Host.top instanceof PayWayActivity && Host.top.findViewById(R.id.pay_ali).getVisibility() == View.VISIBLE);
		return Host.top;
	}

	static ListView orders(Activity myOrders, int list)
	{
		return (ListView) myOrders.findViewById(list);
	}

	@Test
	public void buyNowByCashPlacesTheOrderAndOffersToDialTheShopWhileAlipayEndsUnpaid()
	{
		logIn("test", "123456");
		Activity item = itemDetail(product(101, "百变颗粒积木 500片"), R.id.buy_buy);
		assertTrue(shows(item, "运费：0.00"));
		click(item, R.id.item_plus);
		assertTrue(shows(item, "合计：178.00"));
		Activity payWay = payWay(item);

		// Alipay is left unpaid here, as teardown resets it, so tapping it keeps the pay screen on
		// top.
		click(payWay, R.id.pay_ali);
		Host.pause(500);
		assertSame(payWay, Host.top);
		click(payWay, R.id.pay_cash);
		// Cash asks whether to dial the shop; confirming starts an ACTION_DIAL intent that the
		// application shadow records.
		AlertDialog dialOrNot = asked();
		assertEquals(payWay.getString(R.string.arrive_pay_dial), shadowOf(dialOrNot).getMessage());
		dialOrNot.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the click's activity start is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-62345678", dial.getDataString());
	}

	@Test
	public void aPurchasePaidByCashIsOneCompletedOrder()
	{
		logIn("test", "123456");
		click(itemDetail(product(103, "彩色磁力片 64片"), R.id.buy_buy), R.id.item_ok);
		await(() -> Host.top instanceof ReceiveAddressActivity);
		fillAddress(Host.top);
		click(Host.top, R.id.address_ok);
		// shop 3 has no Alipay account: its (empty) account arrives once the screen registered the order
		await(() -> Host.top instanceof PayWayActivity && ((PayWayActivity) Host.top).payAccountResult != null);
		click(Host.top, R.id.pay_cash);
		asked();

		Activity myOrders = Host.launch(MyOrdersActivity.class, null);
		await(() -> orders(myOrders, R.id.topay_listview).getAdapter() != null);
		// The adapter appears once the to-pay list has loaded; an empty to-pay list plus one
		// completed row means the cash order went straight to completed.
		assertEquals(0, orders(myOrders, R.id.topay_listview).getAdapter().getCount());
		click(myOrders, R.id.completed);
		await(() -> orders(myOrders, R.id.complete_listview).getChildCount() == 1);
	}

	@Test
	public void theAddressFormKeepsWhatWasTypedAndChecksEachFieldInOrder()
	{
		logIn("test", "123456");
		click(itemDetail(product(103, "彩色磁力片 64片"), R.id.buy_buy), R.id.item_ok);
		await(() -> Host.top instanceof ReceiveAddressActivity && spinner(Host.top, R.id.province).getCount() > 1);
		Activity address = Host.top;
		// Row 0 of each region spinner is a prompt, so staying on it counts as no choice.
		assertEquals("请选择省份", spinner(address, R.id.province).getItemAtPosition(0));
		// Each click reports only the first field still missing, so the fields are filled in the
		// order the toasts name them.
		assertEquals("请填写收货人", toastOf(() -> click(address, R.id.address_ok)));
		type(address, R.id.receiver, "张三");
		assertEquals("请填写联系人手机", toastOf(() -> click(address, R.id.address_ok)));
		type(address, R.id.phone, "13800000000");
		assertEquals("请选择要发往的省份", toastOf(() -> click(address, R.id.address_ok)));
		pick(address, R.id.province, 3, R.id.city);
		assertEquals("请选择要发往的城市", toastOf(() -> click(address, R.id.address_ok)));
		pick(address, R.id.city, 2, R.id.district);
		assertEquals("南山区", spinner(address, R.id.district).getItemAtPosition(2));
		assertEquals("请选择要发往的区/县", toastOf(() -> click(address, R.id.address_ok)));
		// A new province reloads the cities and cuts the districts back to their prompt row, so
		// the city must be picked again.
		pick(address, R.id.province, 1, 0);
		await(() -> "北京市".equals(spinner(address, R.id.city).getItemAtPosition(1)) && spinner(address, R.id.district).getCount() == 1);
		assertEquals("请选择要发往的城市", toastOf(() -> click(address, R.id.address_ok)));
		pick(address, R.id.city, 1, R.id.district);
		pick(address, R.id.district, 3, 0);
		assertEquals("请填写详细地址", toastOf(() -> click(address, R.id.address_ok)));
		type(address, R.id.address, "海淀路1号");
		assertEquals("请填写邮政编码", toastOf(() -> click(address, R.id.address_ok)));

		// The form is finished and opened again from the quantity screen, and it must restore the
		// typed receiver and address.
		address.finish();
		await(() -> Host.top instanceof ItemDetailActivity);
		click(Host.top, R.id.item_ok);
		await(() -> Host.top instanceof ReceiveAddressActivity && Host.top != address);
		assertEquals("张三", text(Host.top, R.id.receiver));
		assertEquals("海淀路1号", text(Host.top, R.id.address));
	}

	@Test
	public void chosenCartItemsBecomeAnOrderThroughTheAddress()
	{
		Activity member = logIn("test", "123456");
		for (int id : new int[] { 106, 103 })
		{
			Activity detail = product(id, id == 106 ? "四驱攀爬越野车" : "彩色磁力片 64片");
			assertEquals("已加入购物车", toastOf(() -> click(itemDetail(detail, R.id.buy_addcart), R.id.item_ok)));
			detail.finish();
		}
		await(() -> Host.top == member);
		click(member, R.id.member_cart);
		await(() -> Host.top instanceof CartActivity && shows(Host.top, "158.00 × 1"));
		Activity cart = Host.top;
		ListView list = (ListView) cart.findViewById(R.id.cart_list);
		assertEquals("请选择商品", toastOf(() -> click(cart, R.id.cart_settle)));
		// Rows are chosen by item click; deleting row 1 leaves only the 268.00 item.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("删除成功", toastOf(() -> click(cart, R.id.cart_del)));
		await(() -> list.getChildCount() == 1 && shows(cart, "268.00 × 1"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		click(cart, R.id.cart_settle);
		await(() -> Host.top instanceof ReceiveAddressActivity);
		fillAddress(Host.top);
		click(Host.top, R.id.address_ok);
		// Settling from the cart asks whether to go to the orders; confirming opens
		// MyOrdersActivity, which lists the product.
		AlertDialog toOrders = asked();
		assertEquals(cart.getString(R.string.convert_order), shadowOf(toOrders).getMessage());
		toOrders.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> Host.top instanceof MyOrdersActivity && shows(Host.top, "四驱攀爬越野车"));
	}

	@Test
	public void aToPayOrderIsPaidByCashFromItsDetailOrDeletedByLongPress()
	{
		logIn("test", "123456");
		for (int id : new int[] { 106, 103 })
		{
			click(itemDetail(product(id, id == 106 ? "四驱攀爬越野车" : "彩色磁力片 64片"), R.id.buy_buy), R.id.item_ok);
			await(() -> Host.top instanceof ReceiveAddressActivity);
			fillAddress(Host.top);
			click(Host.top, R.id.address_ok);
			await(() -> Host.top instanceof PayWayActivity);
			// shop 3 has no Alipay account: the order stays to pay
			await(() -> Host.top.findViewById(R.id.pay_ali).getVisibility() == (id == 106 ? View.VISIBLE : View.INVISIBLE));
		}
		Activity myOrders = Host.launch(MyOrdersActivity.class, null);
		ListView toPay = orders(myOrders, R.id.topay_listview);
		// Both buy-now purchases stay unpaid, so there are two rows to pay.
		await(() -> toPay.getChildCount() == 2);
		toPay.performItemClick(toPay.getChildAt(0), 0, 0);
		await(() -> Host.top instanceof OrderDetailActivity && shows(Host.top, "未完成"));
		assertTrue(shows(Host.top, "283.00"));
		click(Host.top, R.id.pay);
		await(() -> Host.top instanceof PayWayActivity && Host.top.findViewById(R.id.pay_ali).getVisibility() == View.VISIBLE);
		click(Host.top, R.id.pay_cash);
		// Paying by cash opens a new orders screen above the old one, which keeps its earlier
		// rows; the end of the test uses those rows.
		await(() -> Host.top instanceof MyOrdersActivity && Host.top != myOrders);
		Activity after = Host.top;
		await(() -> orders(after, R.id.topay_listview).getChildCount() == 1);
		click(after, R.id.completed);
		ListView completed = orders(after, R.id.complete_listview);
		await(() -> completed.getChildCount() == 1);
		completed.performItemClick(completed.getChildAt(0), 0, 0);
		await(() -> Host.top instanceof OrderDetailActivity && shows(Host.top, "已完成"));
		assertEquals(View.GONE, Host.top.findViewById(R.id.pay).getVisibility());
		Host.top.finish();

		ListView left = orders(after, R.id.topay_listview);
		Object before = left.getAdapter();
		click(after, R.id.topay);
		// Switching tabs sets a new adapter, and comparing it with the earlier one avoids reading
		// the old rows.
		await(() -> Host.top == after && left.getAdapter() != before && left.getChildCount() == 1);
		View row = left.getChildAt(0);
		// A long press shows the row's delete control without leaving the screen.
		longPress(left, row);
		assertSame(after, Host.top);
		assertEquals("删除成功", toastOf(() -> row.findViewById(R.id.order_del_item).performClick()));
		await(() -> left.getChildCount() == 0);

		// the screen below still lists the order just deleted
		after.finish();
		await(() -> Host.top instanceof OrderDetailActivity);
		Host.top.finish();
		await(() -> Host.top == myOrders);
		View gone = toPay.getChildAt(1);
		longPress(toPay, gone);
		// That order no longer exists on the server, so deleting it again reports that.
		assertEquals("订单不存在", toastOf(() -> gone.findViewById(R.id.order_del_item).performClick()));
	}

	@Test
	public void aStatusUpdateThatFailsAfterPaymentIsSaid()
	{
		logIn("test", "123456");
		payWay(itemDetail(product(106, "四驱攀爬越野车"), R.id.buy_buy));
		// the order to pay, paid from its detail
		ListView toPay = orders(Host.launch(MyOrdersActivity.class, null), R.id.topay_listview);
		await(() -> toPay.getChildCount() == 1);
		toPay.performItemClick(toPay.getChildAt(0), 0, 0);
		await(() -> Host.top instanceof OrderDetailActivity);
		click(Host.top, R.id.pay);
		await(() -> Host.top instanceof PayWayActivity && Host.top.findViewById(R.id.pay_ali).getVisibility() == View.VISIBLE);
		Activity payWay = Host.top;
		// the order deleted from a list on top while its payment screen stays open
		ListView listed = orders(Host.launch(MyOrdersActivity.class, null), R.id.topay_listview);
		await(() -> listed.getChildCount() == 1);
		View row = listed.getChildAt(0);
		longPress(listed, row);
		assertEquals("删除成功", toastOf(() -> row.findViewById(R.id.order_del_item).performClick()));
		Host.top.finish();
		await(() -> Host.top == payWay);
		// The payment ways report the missing order before anything else, even with Alipay set to
		// answer paid, and the screen stays.
		assertEquals("订单不存在", toastOf(() -> click(payWay, R.id.pay_cash)));
		Alipay.answerPaidForTest(true);
		assertEquals("订单不存在", toastOf(() -> click(payWay, R.id.pay_ali)));
		assertSame(payWay, Host.top);
		server.stop();
		// With the server stopped, both ways report a timeout and the pay screen stays on top.
		assertEquals("连接超时", toastOf(() -> click(payWay, R.id.pay_cash)));
		Alipay.answerPaidForTest(true);
		assertEquals("连接超时", toastOf(() -> click(payWay, R.id.pay_ali)));
		assertSame(payWay, Host.top);
	}

	@Test
	public void aRegionLookupThatFailsDropsTheChoicesBelowIt()
	{
		logIn("test", "123456");
		click(itemDetail(product(103, "彩色磁力片 64片"), R.id.buy_buy), R.id.item_ok);
		await(() -> Host.top instanceof ReceiveAddressActivity);
		Activity address = Host.top;
		fillAddress(address);
		server.stop();
		// With the server stopped, the city lookup fails and drops the district choice, so the
		// form then asks for the district.
		assertEquals("连接超时", toastOf(() -> spinner(address, R.id.city).setSelection(1)));
		click(address, R.id.address_ok);
		assertEquals("请选择要发往的区/县", ShadowToast.getTextOfLatestToast());
		spinner(address, R.id.province).setSelection(1);
		// A new province whose lookup fails leaves the city spinner without an adapter, so the
		// form asks for the city.
		await(() -> spinner(address, R.id.city).getAdapter() == null);
		click(address, R.id.address_ok);
		assertEquals("请选择要发往的城市", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidAlipayOrderIsCompleted()
	{
		logIn("test", "123456");
		payWay(itemDetail(product(106, "四驱攀爬越野车"), R.id.buy_buy));
		Alipay.answerPaidForTest(true);
		click(Host.top, R.id.pay_ali);
		await(() -> Host.top instanceof MyOrdersActivity);
		Activity myOrders = Host.top;
		click(myOrders, R.id.completed);
		await(() -> orders(myOrders, R.id.complete_listview).getChildCount() == 1);
	}

	@Test
	public void withoutLoginTheCartOrdersAndAddToCartAskForIt()
	{
		Class<?>[] screens = { CartActivity.class, MyOrdersActivity.class };
		// Each of these screens, opened without a login, gives way to LoginActivity and is
		// destroyed.
		for (Class<?> screen : screens)
		{
			@SuppressWarnings("unchecked")
			Activity a = Host.launch((Class<Activity>) screen, null);
			await(() -> Host.top instanceof LoginActivity);
			assertTrue(a.isDestroyed());
			Host.top.finish();
		}
		Activity detail = product(101, "百变颗粒积木 500片");
		// Add to cart asks for the login only when the quantity is confirmed.
		click(itemDetail(detail, R.id.buy_addcart), R.id.item_ok);
		await(() -> Host.top instanceof LoginActivity);
	}
}
