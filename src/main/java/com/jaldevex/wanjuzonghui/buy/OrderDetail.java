/*
 * Holds one order parsed from a JSON node. The inherited constructor calls parse, which reads the
 * order's fields as strings and builds one GoodsDetail for each element of the "goods" array. The
 * parsed fields are then only read through getters. userId is the one field set afterwards, by the
 * caller through setUserId.
 */
package com.jaldevex.wanjuzonghui.buy;

import com.jaldevex.wanjuzonghui.protocol.base.SoapItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order of "OrderLists" with its goods. Built through SoapItem(JSONObject), so the parsed
 * fields have no initializers.
 */
public class OrderDetail extends SoapItem
{
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String orderNo;
	private String title;
	private String shopId;
	private String orderTotal;
	private String addTime;
	private String goodsCount;
	private String pictureUrl;
	private String userId;
	/**
	 * Must stay without an initializer: initializers run after super(node) has already called
	 * parse, so one here would replace the parsed goods.
	 */
	private ArrayList<GoodsDetail> goodsList;

	public OrderDetail(JSONObject node)
	{
		super(node);
	}

	@Override
	public void parse(JSONObject node) throws JSONException
	{
		// optString turns a missing key into an empty string rather than null.
		orderId = node.optString("orderid");
		orderNo = node.optString("orderno");
		title = node.optString("title");
		shopId = node.optString("shopid");
		orderTotal = node.optString("ordertotal");
		addTime = node.optString("addtime");
		goodsCount = node.optString("goodscount");
		pictureUrl = node.optString("pic");
		goodsList = new ArrayList<GoodsDetail>();
		JSONArray goods = node.optJSONArray("goods");
		// A missing "goods" key leaves goodsList empty but not null. An element that is not an
		// object makes getJSONObject throw; parse then stops, the SoapItem constructor catches the
		// exception, and the goods read so far are kept.
		for (int i = 0; goods != null && i < goods.length(); ++i)
		{
			goodsList.add(new GoodsDetail(goods.getJSONObject(i)));
		}
	}

	public String getOrderId()
	{
		return orderId;
	}

	public String getOrderNo()
	{
		return orderNo;
	}

	public String getTitle()
	{
		return title;
	}

	public String getShopId()
	{
		return shopId;
	}

	public String getOrderTotal()
	{
		return orderTotal;
	}

	public String getAddTime()
	{
		return addTime;
	}

	public String getGoodsCount()
	{
		return goodsCount;
	}

	public String getPictureUrl()
	{
		return pictureUrl;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public ArrayList<GoodsDetail> getGoodsList()
	{
		return goodsList;
	}

	/**
	 * One line of an order.
	 */
	public static class GoodsDetail implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String name;
		private final String price;
		private final String number;
		private final String subTotal;
		private final String pic;

		/**
		 * Reads every field straight from the node in the constructor, which is why they can be
		 * final; missing keys become empty strings.
		 */
		public GoodsDetail(JSONObject node)
		{
			name = node.optString("name");
			price = node.optString("price");
			number = node.optString("number");
			subTotal = node.optString("subtotal");
			pic = node.optString("pic");
		}

		public String getName()
		{
			return name;
		}

		public String getPrice()
		{
			return price;
		}

		public String getNumber()
		{
			return number;
		}

		public String getSubTotal()
		{
			return subTotal;
		}

		public String getPic()
		{
			return pic;
		}
	}
}
