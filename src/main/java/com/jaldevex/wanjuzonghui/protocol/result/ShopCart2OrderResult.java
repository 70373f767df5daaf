package com.jaldevex.wanjuzonghui.protocol.result;

/**
 * Status of the cart-to-order reply: flag and msg, as UpdateOrderStatusResult reads them.
 */
public class ShopCart2OrderResult extends UpdateOrderStatusResult
{
	/**
	 * Adds nothing to the inherited status parsing.
	 */
	private static final long serialVersionUID = 1L;
}
