/*
 * Reads four account values from msg, a JSON object held as text, only when the flag is 1; the
 * getters return them unchanged.
 */
package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import org.json.JSONObject;

/**
 * A shop's Alipay account ("GetPayAccount"); the values stay null when the flag is not 1.
 */
public class PayAccountResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	private String partnerId;

	private String account;

	private String businessPublicKey;

	private String businessPrivateKey;

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		if (reader.getInt("flag") == 1)
		{
			JSONObject msg = new JSONObject(reader.getString("msg"));
			// With flag 1 a missing key gives an empty string, not null, so null means the reply
			// was refused while an empty string means the value was left out. The keys publicKey
			// and privateKey fill the business key fields.
			partnerId = msg.optString("partnerId");
			account = msg.optString("account");
			businessPublicKey = msg.optString("publicKey");
			businessPrivateKey = msg.optString("privateKey");
		}
	}

	public String getPartnerId()
	{
		return partnerId;
	}

	public String getAccount()
	{
		return account;
	}

	public String getBusinessPublicKey()
	{
		return businessPublicKey;
	}

	public String getBusinessPrivateKey()
	{
		return businessPrivateKey;
	}
}
