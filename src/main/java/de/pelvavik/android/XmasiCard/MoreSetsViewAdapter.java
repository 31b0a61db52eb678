/*
 * Adapts a vector of ParsedSet entries to list rows in the same way as for apps. Each row is
 * inflated once from the shared list_moreapps_entry layout and cached by position. Its icon,
 * loading bar, title and price widgets are handed with the entry to MoreAppsBase.fillMoreAppsView.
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

class MoreSetsViewAdapter extends ArrayAdapter<ParsedSet>{
    Vector<ParsedSet> mObjects;	
	View[] mViews;
	
	public MoreSetsViewAdapter(Context context, Vector<ParsedSet> objects){
		super(context, 0, objects);
		
		mObjects = objects;
		// Holds one cached row for each entry present when the adapter was built.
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

		return mViews[position];
	}
	 
	 public void configurateView(View target, int position)
	 {
		 // The entry is typed as its base class MoreAppsBase, which is the type fillMoreAppsView
		 // is given.
		 MoreAppsBase setInstance = mObjects.elementAt(position);

		 ProgressBar appIconLoading = (ProgressBar)target.findViewById(R.id.AppIconLoading);
		 ImageView appIcon = (ImageView)target.findViewById(R.id.AppIcon);
		 TextView appTitle = (TextView)target.findViewById(R.id.AppTitle);
		 TextView appPrice = (TextView)target.findViewById(R.id.AppPrice);

		 MoreAppsBase.fillMoreAppsView(setInstance, appIcon, appIconLoading, appTitle, appPrice);
	 }
	 
}
