package com.jaldevex.wanjuzonghui.protocol.result;

/**
 * Status of the cart reply (its items are not read yet): flag and msg, as UpdateOrderStatusResult reads them.
 */
public class CartResult extends UpdateOrderStatusResult
{
	private static final long serialVersionUID = 1L;
}
