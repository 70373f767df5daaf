package com.jaldevex.wanjuzonghui.protocol.result;

/**
 * Status of the add-to-cart reply: flag and msg, as UpdateOrderStatusResult reads them.
 */
public class AddCartResult extends UpdateOrderStatusResult
{
	private static final long serialVersionUID = 1L;
}
