/*
 * Holds one entry of the more-apps list and binds it to a list row's views. An entry's remote icon
 * is cached in the activity's cache folder under a name derived from the icon URL.
 * generateLocalIconPath() must run first; initConditionalIconDownload() then starts a
 * FileDownloadThread if no cached file exists, and loadIcon() turns the finished file into mIcon.
 * fillMoreAppsView() sets the title and price label, then shows the icon, or a loading indicator
 * until the download ends, or nothing.
 */
package de.pelvavik.android.XmasiCard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.net.URL;

class MoreAppsBase
{
	public int mID = -1;
	public String mName = "";
	public String mDesc = "";
	public float mPrice = 0.0f;
	public String mPackageName = "";
	public Uri mMarketUri;
	public URL mNetIconPath;
	public BitmapDrawable mIcon;
	public FileDownloadThread mIconDownloadThread;
	
	private File mLocalIconPath;
	
	public void generateLocalIconPath()
	{
		String netPath = mNetIconPath.toString();
		
		String uniqueFileName = HelperFunctions.md5(HelperFunctions.StripAll(netPath));
		String extension = HelperFunctions.ExtractExt(netPath);
		
		// Needs XmasiCard.sCurrentActivity to be set; the MoreAppsCache folder itself is not
		// created here.
		String cacheDir = XmasiCard.sCurrentActivity.getCacheDir().toString() + "/MoreAppsCache/";
		mLocalIconPath = new File(cacheDir + uniqueFileName + "." + extension);
	}
	
	public void loadIcon()
	{
		if(mIcon == null)
		{
			if(mLocalIconPath != null)
			{
				if(mLocalIconPath.exists())
				{
					// Decoding waits until no download is running, so a file still being written
					// is not read.
					if(mIconDownloadThread == null || !mIconDownloadThread.isAlive())
					{
						Bitmap bitmap = BitmapFactory.decodeFile(mLocalIconPath.toString());
						if(bitmap == null)
						{
							//Bitmap could not be decoded - the file is broken
							mLocalIconPath.delete();
						}
						else
						{
							mIcon = new BitmapDrawable(bitmap);
							
							//the cached file is deleted once the icon has been loaded
							mLocalIconPath.delete();
						}
					}
				}
			}
		}
	}
	
	public FileDownloadThread initConditionalIconDownload()
	{
		// Relies on generateLocalIconPath() having set mLocalIconPath; when the file is already
		// cached, the earlier thread reference, possibly null, is returned.
		if(!(mLocalIconPath.exists()))
		{
			mIconDownloadThread = FileDownloadThread.loadFile(mNetIconPath, mLocalIconPath);
		}
		return mIconDownloadThread;
	}
	
	public static void fillMoreAppsView(final MoreAppsBase appInstance, final ImageView appIcon, final ProgressBar appIconLoading, TextView appTitle, TextView appPrice)
	{
		appTitle.setText(appInstance.mName);
		
		//find out which price label to show
		//0 = use standard price
		//1 = use free
		//2 = use installed
		//3 = use unlocked
		int ableStatus = 0;
		
		// Installed or unlocked takes precedence over free, so an installed free app shows the
		// installed label.
		if(appInstance instanceof ParsedApp)
		{
			ParsedApp parsedApp = (ParsedApp)appInstance;
			if(parsedApp.mInstalled)
			{
				ableStatus = 2; 
			}
			else if(parsedApp.mPrice == 0.0f)
			{
				ableStatus = 1;
			}
		}
		else if(appInstance instanceof ParsedSet)
		{
			ParsedSet parsedSet = (ParsedSet)appInstance;
			if(parsedSet.mUnlocked)
			{
				ableStatus = 3; 
			}
			else if(parsedSet.mPrice == 0.0f)
			{
				ableStatus = 1;
			}
		}
		else
		{
			if(appInstance.mPrice == 0.0f)
			{
				ableStatus = 1;
			}
		}
		
		// Every label other than the plain price is drawn in dark green.
		if(ableStatus > 0)
		{
			appPrice.setTextColor(Color.parseColor("#006400"));
		}
		else
		{
			appPrice.setTextColor(Color.WHITE);
		}
		
		switch(ableStatus)
		{
			case 0:
			{
				// String.valueOf(float) gives text such as "0.99" or "2.0", followed by the euro
				// sign.
				appPrice.setText(String.valueOf(appInstance.mPrice) + " \u20ac");
				break;
			}
			case 1:
			{
				appPrice.setText(XmasiCard.sCurrentActivity.getString(R.string.free));
				break;
			}
			case 2:
			{
				appPrice.setText(XmasiCard.sCurrentActivity.getString(R.string.installed));
				break;	
			}
			case 3:
			{
				appPrice.setText(XmasiCard.sCurrentActivity.getString(R.string.unlocked));
				break;	
			}
		}

		//determine which icon to display
		
		appInstance.loadIcon();
		if(appInstance.mIcon != null)
		{
			//the icon is already cached and will be displayed now

			appIconLoading.setVisibility(View.GONE);
			appIcon.setVisibility(View.VISIBLE);
			appIcon.setBackgroundDrawable(appInstance.mIcon);
		}
		else if(appInstance.mIconDownloadThread != null && appInstance.mIconDownloadThread.isAlive())
		{
			//the view will be updated as soon as the thread has finished loading
			appIconLoading.setVisibility(View.VISIBLE);
			appIcon.setVisibility(View.GONE);
			
			Runnable successRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// Clearing the reference first lets loadIcon() pass its download check and
					// decode the finished file.
					appInstance.mIconDownloadThread = null;
					
					appIconLoading.setVisibility(View.GONE);
					appIcon.setVisibility(View.VISIBLE);
					
					appInstance.loadIcon();
					appIcon.setBackgroundDrawable(appInstance.mIcon);
				}
			};
			
			Runnable failRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					appInstance.mIconDownloadThread = null;
					
					//hide both the loading indicator and the icon
					
					appIconLoading.setVisibility(View.GONE);
					appIcon.setVisibility(View.GONE);
				}
			};
			
			// Both callbacks are handed to the running download together with XmasiCard.sHandler.
			appInstance.mIconDownloadThread.addRunnables(XmasiCard.sHandler, successRunnable, failRunnable);
		}
		else
		{
			//the icon could not be found
			
			appIconLoading.setVisibility(View.GONE);
			appIcon.setVisibility(View.GONE);
		}
	}	
}
