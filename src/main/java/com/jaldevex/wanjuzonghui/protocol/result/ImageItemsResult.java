package com.jaldevex.wanjuzonghui.protocol.result;

/**
 * Status of the image list reply (nothing reads its content yet): flag and msg, as UpdateOrderStatusResult reads them.
 */
public class ImageItemsResult extends UpdateOrderStatusResult
{
	/**
	 * Adds nothing to the inherited status parsing.
	 */
	private static final long serialVersionUID = 1L;
}
