package com.jaldevex.wanjuzonghui.protocol.result;

/**
 * Status of the business details reply (nothing reads its content yet): flag and msg, as UpdateOrderStatusResult reads them.
 */
public class BusinessDetailsResult extends UpdateOrderStatusResult
{
	/**
	 * Adds nothing to the inherited status parsing; flag and msg are all it reads.
	 */
	private static final long serialVersionUID = 1L;
}
