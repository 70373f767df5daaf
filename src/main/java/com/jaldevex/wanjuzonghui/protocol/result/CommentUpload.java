package com.jaldevex.wanjuzonghui.protocol.result;

/**
 * Status of the collect (favourite) reply: flag and msg (told to the user), as UpdateOrderStatusResult
 * reads them.
 */
public class CommentUpload extends UpdateOrderStatusResult
{
	/**
	 * Adds no fields. CollectorUtils reads the inherited getMsg and isSuccess.
	 */
	private static final long serialVersionUID = 1L;
}
