/*
 * Checks that a PayOrder survives Java serialization and that toJson then writes each field under
 * the key the order request expects. The test fills every setter and round-trips the object
 * through ObjectOutputStream and ObjectInputStream. It changes two fields on the copy and reparses
 * the JSON text.
 */
package com.jaldevex.wanjuzonghui.buy;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PayOrderTest {

	/** The order ReceiveAddressActivity builds, carried to PayWayActivity, sent in AddOrder's "order" array. */
	@Test
	public void addOrderCarriesTheAddressFormAndPayment() throws Exception {
		PayOrder order = new PayOrder();
		order.setUserId("7");
		order.setAccountID("1260");
		order.setShopId("42");
		// shopPhone has no entry in expected, so the length check at the end fails if toJson
		// writes it.
		order.setShopPhone("0755-1234");
		order.setTitle("积木");
		order.setReceiver("张三");
		order.setPhone("13800000000");
		order.setCountry("0");
		order.setProvince("440000");
		order.setCity("440300");
		order.setDistrict("440305");
		order.setAddress("科技园1号");
		order.setZipCode("518000");
		order.setPayWay("1");
		order.setShippingFee("10");
		order.setGoodsAmount("2");
		order.setGoodsJson("[{\"id\":5,\"num\":2}]");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(order);
		PayOrder carried = (PayOrder) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// These are set on the copy after the round trip, so the JSON must hold "cash" rather than
		// "1".
		carried.setPayWay("cash");
		carried.setOrderstatus(3);
		JSONArray arr = new JSONArray();
		arr.put(carried.toJson());

		// Only what survives the array's string form is compared, as it would be sent.
		JSONObject sent = new JSONArray(arr.toString()).getJSONObject(0);
		String[][] expected = { { "userid", "7" }, { "accountid", "1260" }, { "shopid", "42" }, { "title", "积木" },
				{ "consignee", "张三" }, { "mobile", "13800000000" }, { "country", "0" }, { "province", "440000" },
				{ "city", "440300" }, { "district", "440305" }, { "address", "科技园1号" }, { "zipcode", "518000" },
				{ "pay_way", "cash" }, { "shippingfee", "10" }, { "goodsamount", "2" },
				{ "goods", "[{\"id\":5,\"num\":2}]" } };
		for (String[] kv : expected) {
			// The key is the failure message, so a mismatch names the field.
			assertEquals(kv[0], kv[1], sent.getString(kv[0]));
		}
		assertEquals(3, sent.getInt("orderstatus"));
		// 16 string keys plus orderstatus make 17, so toJson writes no other key.
		assertEquals(expected.length + 1, sent.length());
	}
}
