package com.jaldevex.wanjuzonghui.protocol.result;

import java.io.Serializable;

/**
 * One push message of "msg_getmsg" (NotificationActivity fills it and caches the list).
 */
public class PushEntryData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public int id;

	public String content;

	public String url;

	public String date;
}
