package com.jaldevex.wanjuzonghui.protocol.base;

import java.io.Serializable;

/**
 * A parsed server reply; results are kept in FileCache, so they are Serializable.
 */
public abstract class SoapResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Fields must be Serializable or transient for FileCache to keep the result.
	 */
	public abstract void parseData(String data) throws Exception;
}
