/* Stand-in for Facebook's error type (stubs/, see README): an exception with a message. */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	/**
	 * Only the message constructor is here; the SDK's FacebookError also takes an error type and
	 * code.
	 */
	public FacebookError(String message)
	{
		super(message);
	}
}
