package com.jaldevex.wanjuzonghui.protocol.result;

/**
 * Status of the order/cart deletion reply: flag and msg, as UpdateOrderStatusResult reads them.
 */
public class DelCartResult extends UpdateOrderStatusResult
{
	/**
	 * Adds nothing to the inherited status parsing.
	 */
	private static final long serialVersionUID = 1L;
}
