/* Stand-in for Facebook's sign-in dialog error (stubs/, see README): an exception with a message. */
package com.facebook.android;

public class DialogError extends Throwable
{
	public DialogError(String message)
	{
		super(message);
	}
}
