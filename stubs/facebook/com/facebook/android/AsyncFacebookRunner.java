/*
 * Stand-in for Facebook's asynchronous Graph API runner (stubs/, see README). Instead of posting
 * to Facebook, request() stores what was posted in <dir>/<graphPath>/, where <dir> is the system
 * property "facebook.stub.dir" (a temporary folder by default): each byte-array parameter as a
 * file of its own, each string parameter as a text file. It then answers with a short JSON text
 * naming the stored parameters; an I/O failure goes to onIOException.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String response);
		void onIOException(IOException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onMalformedURLException(MalformedURLException e);
		void onFacebookError(FacebookError e);
	}

	/**
	 * Kept but never read here; the SDK's runner sends its requests through this session.
	 */
	final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		mFacebook = facebook;
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod, final RequestListener listener)
	{
		new Thread("FACEBOOKSTUBREQUEST")
		{
			public void run()
			{
				String base = System.getProperty("facebook.stub.dir", System.getProperty("java.io.tmpdir") + "/facebook-stub");
				File folder = new File(base, graphPath);
				StringBuilder stored = new StringBuilder();
				try
				{
					if (!folder.isDirectory() && !folder.mkdirs())
						throw new IOException("cannot create " + folder);
					for (String key : params.keySet())
					{
						Object value = params.get(key);
						byte[] data = value instanceof byte[] ? (byte[]) value : String.valueOf(value).getBytes("UTF-8");
						OutputStream out = new FileOutputStream(new File(folder, key));
						out.write(data);
						out.close();
						stored.append(stored.length() == 0 ? "\"" : ",\"").append(key).append('"');
					}
				}
				catch (IOException e)
				{
					listener.onIOException(e);
					return;
				}
				listener.onComplete("{\"method\":\"" + httpMethod + "\",\"path\":\"" + graphPath + "\",\"stored\":[" + stored + "]}");
			}
		}.start();
	}
}
