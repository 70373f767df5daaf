package com.jaldevex.wanjuzonghui.protocol.result;

import com.jaldevex.wanjuzonghui.protocol.base.SoapResult;

import org.json.JSONObject;

/**
 * Reply of "chklogin" and "register": flag 1 with the user, or the refusal in msg. Kept in
 * DataCache as "isLogined" while the user is logged in.
 */
public class LoginResult extends SoapResult
{
	private static final long serialVersionUID = 1L;

	public int flag;

	public String msg;

	/** 用户id, 0 when none */
	public int id;

	public String userName;

	public String nickname;

	public String portraitImageUrl;

	public String levelNmae;

	@Override
	public void parseData(String data) throws Exception
	{
		JSONObject reader = new JSONObject(data);
		// getInt is used here, so a reply without a numeric flag fails the parse.
		flag = reader.getInt("flag");
		msg = reader.optString("msg");
		// The user fields are read even on a refusal. Missing ones read as 0 or as an empty
		// string.
		id = reader.optInt("id");
		userName = reader.optString("username");
		nickname = reader.optString("nickname");
		portraitImageUrl = reader.optString("portraitImageUrl");
		levelNmae = reader.optString("levelname");
	}
}
