/*
 * Adapts a vector of ParsedApp entries to list rows. getView inflates each row once from the
 * list_moreapps_entry layout and keeps it in a per-position array. configurateView then passes the
 * entry, with the row's icon, loading bar, title and price widgets, to
 * MoreAppsBase.fillMoreAppsView.
 */
package de.pelvavik.android.XmasiCard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Vector;

class MoreAppsViewAdapter extends ArrayAdapter<ParsedApp>{
    Vector<ParsedApp> mObjects;	
	View[] mViews;
	
	public MoreAppsViewAdapter(Context context, Vector<ParsedApp> objects){
		super(context, 0, objects);
		
		mObjects = objects;
		// Holds one cache slot for each entry the vector had when the adapter was built.
		mViews = new View[objects.size()];
	}
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) 
	 {
		 // Each entry's view is inflated once and cached
		if(mViews[position] == null)
		{
			LayoutInflater inflater = (LayoutInflater)XmasiCard.sCurrentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mViews[position] = inflater.inflate(R.layout.list_moreapps_entry, null);
			
			configurateView(mViews[position], position);
		}

		// convertView is ignored, and a cached row is returned as is, so each row is filled only
		// on its first request.
		return mViews[position];
	}
	 
	 public void configurateView(View target, int position)
	 {
		 ParsedApp appInstance = mObjects.elementAt(position);

		 ProgressBar appIconLoading = (ProgressBar)target.findViewById(R.id.AppIconLoading);
		 ImageView appIcon = (ImageView)target.findViewById(R.id.AppIcon);
		 TextView appTitle = (TextView)target.findViewById(R.id.AppTitle);
		 TextView appPrice = (TextView)target.findViewById(R.id.AppPrice);

		 MoreAppsBase.fillMoreAppsView(appInstance, appIcon, appIconLoading, appTitle, appPrice);
	 }
	 
}
