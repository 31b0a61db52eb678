/*
 * Extends the shared app entry with an installed flag, set from the package manager's list of
 * installed packages.
 */
package de.pelvavik.android.XmasiCard;

import android.content.pm.PackageInfo;

import java.util.Iterator;
import java.util.List;

class ParsedApp extends MoreAppsBase{
	public boolean mInstalled;
	
	public void checkIsInstalled(){
		List<PackageInfo> installedPackages = XmasiCard.sCurrentActivity.getPackageManager().getInstalledPackages(0);
		
		Iterator<PackageInfo> iterator = installedPackages.iterator();
		
		// The flag is reset first, and the loop sets it when any package name equals mPackageName.
		mInstalled = false;
		while(iterator.hasNext())
		{
			PackageInfo packageInfo = iterator.next();
			if(packageInfo.packageName.equals(mPackageName)) {
				mInstalled = true;
			}
		}
	}
}
