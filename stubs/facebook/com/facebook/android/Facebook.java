/*
 * Stand-in for Facebook's Android SDK session class (stubs/, see README). No Facebook sign-in
 * exists here, so authorize() grants at once: the listener's onComplete gets an empty Bundle.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	final String mAppId;

	public Facebook(String appId)
	{
		// A null appId is kept here, whereas the SDK throws IllegalArgumentException.
		mAppId = appId;
	}

	public void authorize(Activity activity, DialogListener listener)
	{
		authorize(activity, new String[0], listener);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		listener.onComplete(new Bundle());
	}
}
