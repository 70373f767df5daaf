package com.jaldevex.wanjuzonghui.buy;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * One order as the address and payment screens build it: an element of AddOrder's "order" array
 * (toJson) and the signed order string for the Alipay client (toPayString).
 */
public class PayOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String accountID;
	private String shopId;
	private String shopPhone;
	private String title;
	private String receiver;
	private String phone;
	private String country;
	private String province;
	private String city;
	private String district;
	private String address;
	private String zipCode;
	private String payWay;
	private String shippingFee;
	private String goodsAmount;
	private String goodsJson;
	/**
	 * An int, so toJson always sends it; it is 0 when setOrderstatus was never called.
	 */
	private int orderstatus;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/** "1" from the address form, then "alipay" or "cash" on the payment screen. */
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}

	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public void setGoodsJson(String goodsJson) {
		this.goodsJson = goodsJson;
	}

	/** 1 waits for online payment, 3 is cash on delivery. */
	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	/** The order for AddOrder, with the same keys as the cart's ShopCarOrder call; null fields are left out. */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("userid", userId);
			json.put("accountid", accountID);
			json.put("shopid", shopId);
			json.put("title", title);
			json.put("consignee", receiver);
			json.put("mobile", phone);
			json.put("country", country);
			json.put("province", province);
			json.put("city", city);
			json.put("district", district);
			json.put("address", address);
			json.put("zipcode", zipCode);
			json.put("pay_way", payWay);
			json.put("shippingfee", shippingFee);
			json.put("goodsamount", goodsAmount);
			// Sent as a string holding JSON, not as a nested array.
			json.put("goods", goodsJson);
			json.put("orderstatus", orderstatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The order for Alipay: partner, seller, subject and total_fee as key="value" pairs, then the
	 * SHA1withRSA signature of those pairs by privateKey (base64 PKCS#8), URL-encoded, or empty
	 * when the key can't sign.
	 */
	public String toPayString(String partnerId, String sellerAccount, String privateKey) {
		// The order of these four pairs is part of the signed text; changing it changes the
		// signature.
		String content = "partner=\"" + partnerId + "\"&seller=\"" + sellerAccount + "\"&subject=\"" + title
				+ "\"&total_fee=\"" + goodsAmount + "\"";
		String sign = "";
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the base64 signature on one line; URL encoding turns its +, / and =
			// into %-escapes so it fits inside the quoted value.
			sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}
}
