/*
 * Runs the card app's single activity, switching its content view between splash, menu, designer
 * and the "more apps"/"more sets" lists while recording the current screen in the static sAppState
 * so a recreated activity resumes the same screen. Shared state lives in static fields that other
 * classes read, chiefly sCurrentActivity, sMetrics, sAssetManager and the two parsed-content
 * vectors. The menu also checks purchased sets against external storage: it scans the purchase
 * database, then runs one download or unzip at a time, each started from the previous step's
 * progress-dialog dismiss listener until the queue is empty.
 */
package de.pelvavik.android.XmasiCard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Every screen change goes through one of the show methods below, which set the requested
 * orientation, replace the content view and update sAppState; listeners are wired again after each
 * setContentView because the old views are discarded.
 */
public class XmasiCard extends Activity {	//	class

	//	attributes
	public static AssetManager	sAssetManager		= null;
	/**
	 * Set in onCreate to the newest instance, so code holding this reference always talks to the
	 * activity that owns the current window; dialogs and strings in the parse methods are taken
	 * from it.
	 */
	public static XmasiCard		sCurrentActivity	= null;

	public static final boolean			sProVersion = true;
	/**
	 * Filled once in onCreate from the default display; fitMenueBackground divides its width by
	 * its height to pick a menu background.
	 */
	public static final DisplayMetrics	sMetrics	= new DisplayMetrics();
	/**
	 * Created when the class is initialised and passed to FileDownloadThread.loadFile together
	 * with the runnables that end a download.
	 */
	public static Handler				sHandler	= new Handler();

	//	facebook-attributes
	public static final String APP_ID				= "YOUR_FACEBOOK_APP_ID";
	/**
	 * Client and async runner are rebuilt in every onCreate, so they always belong to the newest
	 * activity instance.
	 */
	public static Facebook						mFacebook;
	public static AsyncFacebookRunner			mAsyncRunner;
	/**
	 * Permission names held for the Facebook client.
	 */
	public static String[] sFBPermissions			= { "publish_stream" , "photo_upload" };

	/**
	 * Screen identifiers stored in sAppState; onCreate maps each one back to the show method that
	 * rebuilds that screen.
	 */
	public static final int	APPSTATE_UNKNOWN		= 0;
	public static final int	APPSTATE_SPLASH			= 1;
	public static final int	APPSTATE_TITLE			= 2;
	public static final int	APPSTATE_MORESETS		= 3;
	public static final int	APPSTATE_MOREAPPS		= 4;
	public static final int	APPSTATE_DESIGN			= 5;
	
	/**
	 * Sent as the appid and plattform query parameters of both store URLs.
	 */
	public static final int MOREAPPS_APPID			= 2;
	public static final int MOREAPPS_PLATTFORM		= 3;

	/**
	 * Static, so it outlives an activity recreated in the same process; it starts at UNKNOWN,
	 * which onCreate treats like SPLASH.
	 */
	public static int sAppState									= APPSTATE_UNKNOWN;
	/**
	 * Caches for the store lists: the parse methods only fetch while a vector is empty, so a
	 * filled list is reused for the life of the process.
	 */
	public static Vector<ParsedApp> sParsedApps					= new Vector<ParsedApp>();
	public static Vector<ParsedSet> sParsedSets					= new Vector<ParsedSet>();

	/**
	 * Work queue of purchase-database row IDs whose archive must be fetched again; index 0 is
	 * always the item in progress, and it is null until checkUnlockedSetPresence runs.
	 */
	Vector<Long> mNotDownloadedSets;
	/**
	 * Work queue of row IDs whose archive is on storage but not yet unzipped; downloads append to
	 * it and the unpack chain removes index 0.
	 */
	Vector<Long> mNotUnpackedSets;
	
	//	methods
	/**	creates URL for special app ID */
	public final static URL getMoreAppsURL() {
		// Stays null if the URL constructor throws; the caught exception is dropped, and a null
		// URL later makes the parse worker fail and cancel its dialog.
		URL url = null;
		try {
			url = new URL( "http://content.example/appi/GetStore.php?appid="+MOREAPPS_APPID+"&plattform="+MOREAPPS_PLATTFORM );
		} catch (Exception e) {
		}
		return url;
	}

	/**	creates URL for special app ID */
	public final static URL getMoreSetsURL() {
		// Same query parameters as getMoreAppsURL, sent to the content endpoint that lists
		// downloadable sets.
		URL url = null;
		try {
			url = new URL( "http://content.example/appi/GetContent.php?appid="+MOREAPPS_APPID+"&plattform="+MOREAPPS_PLATTFORM );
		} catch (Exception e) {
		}
		return url;
	}
	
	/**
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		//	let Activity do its stuff
        super.onCreate(savedInstanceState);
        
        //	full screen
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // Window features must be requested before any setContentView, which is why this comes
        // ahead of the first show call.
        requestWindowFeature( Window.FEATURE_PROGRESS );
        Window win = getWindow();
        win.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN );
        win.setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN , WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN );
        // The metrics are read only here, not in onConfigurationChanged, so the menu aspect always
        // uses the size the display reported at creation.
        getWindowManager().getDefaultDisplay().getMetrics( sMetrics );

        // Published before the initialisers run, so helpers called below can already reach the
        // activity and its assets.
        sCurrentActivity = this;
        sAssetManager = getAssets();
        
        //	initialize GUI, bitmaps and Facebook
        GUIManager.initLayoutParams();
        SharedBitmapSystem.init();
        mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        
        // The previous value is kept alongside the current one; onConfigurationChanged updates the
        // same pair in the same order.
        BackgroundView.sPrevOrientation = BackgroundView.sOrientation;
        BackgroundView.sOrientation = getResources().getConfiguration().orientation;

        //	parse illustration-sets
        parseIllustrationSets();

        //	show last state
        switch (sAppState) {
        	// UNKNOWN (fresh process) and SPLASH both replay the splash; a process that was
        	// showing the designer resumes it without resetting the design.
        	case APPSTATE_UNKNOWN:	{ showSplash(); break; }
        	case APPSTATE_SPLASH:	{ showSplash(); break; }
        	case APPSTATE_TITLE:	{ showMenue(); break; }
        	case APPSTATE_MORESETS: { showMoreSets(); break; }
        	case APPSTATE_MOREAPPS: { showMoreApps(); break; }
        	case APPSTATE_DESIGN: { showDesignerResume(); break; }
        	// Any value outside the known states falls back to the menu.
        	default: showMenue();	//	if unsure
        }
    }

	/** loads illustration sets */
	public void parseIllustrationSets()
	{
		// Sets are loaded twice, once through the asset manager and once through the overload
		// without arguments; unpackFirstNotUnpackedSets calls this again after each successful
		// unzip.
		CardIllustrationSetBlueprint.loadIllustrationSets( sAssetManager );
		CardIllustrationSetBlueprint.loadIllustrationSets();
	}
	
	/**	handles image selection from Gallery */
	public void onActivityResult(
			int requestCode,
	        int resultCode,
	        Intent data )
	{
		// check resultCode as well
		if (resultCode == RESULT_OK)
		{
		    // check for the request code, we might be handling more than one
		    if (requestCode == 1)
		    {
				// Only a successful result with request code 1 is treated as a gallery pick; the
				// picked content URI is turned into a file path for the background view.
				BackgroundView.sCurrentInstance.setAlbumBackground( getRealPathFromURI( data.getData() ) );
		    }
		}
	}
	
	/**	returns real path for given content-uri */
	public String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // The projection asks only for the media DATA column; managedQuery leaves the cursor's
	    // lifecycle to the activity, so it is not closed here.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    // Only the first row is read, since a single image URI matches one media record.
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	/**	called on Activity destroy */
    protected void onDestroy()
    {
    	//	let Activity do its stuff
    	super.onDestroy();
    	
    	//	shutdown bitmaps
    	SharedBitmapSystem.shutdown();
    	
    	//	clean up
    	System.gc();
    }

    /** called on orientation change */
    public void onConfigurationChanged(Configuration newConfig) {
    	// The orientation pair is updated first, then the open content scroller (background or
    	// frame) is shown again so it is rebuilt after the change; with no scroller open nothing
    	// is redrawn.
    	super.onConfigurationChanged(newConfig);
        BackgroundView.sPrevOrientation = BackgroundView.sOrientation;
        BackgroundView.sOrientation = newConfig.orientation;
        if (GUIManager.sCurrentContentScroll == GUIManager.CONTENTSCROLL_BACKGROUND)
        	GUIManager.showContentScroller_Backgrounds();
        else if (GUIManager.sCurrentContentScroll == GUIManager.CONTENTSCROLL_FRAME)
        	GUIManager.showContentScroller_Frames();
    }

    /** shows splash screen */
	public void showSplash()
	{
		// Splash, menu and both store lists force portrait; only the designer follows the sensor.
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		setContentView( R.layout.screen_splash );
		// State is set before the animations start, because each animation end checks it to decide
		// whether to continue.
		sAppState = APPSTATE_SPLASH;

        final ImageView splash = (ImageView) findViewById( R.id.splashView );
        
        //	make click jump to menue
		splash.setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v )
					{
				        showMenue();
					}
				});

        // Three 1500 ms steps: fade in, a hold at full alpha, fade out, so an untouched splash
        // lasts 4.5 s before the menu appears.
        final Animation fadeInAnimation = new AlphaAnimation( 0.0f , 1.0f );
        fadeInAnimation.setDuration( 1500 );
        // Alpha 1 to 1 changes nothing visible; it only keeps the image on screen for 1500 ms
        // between the two fades.
        final Animation fadeIdleAnimation = new AlphaAnimation( 1.0f , 1.0f );
        fadeIdleAnimation.setDuration( 1500 );
        final Animation fadeOutAnimation = new AlphaAnimation( 1.0f , 0.0f );
        fadeOutAnimation.setDuration( 1500 );

        fadeInAnimation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation )
                { //nothing to do
                }
                
                @Override
                public void onAnimationRepeat( Animation animation )
                { //nothing to do
                }
                
                @Override
                public void onAnimationEnd( Animation animation )
                {
                	// If a tap already moved to the menu, sAppState is no longer SPLASH and the
                	// chain stops, so the menu is not shown twice.
                	if (sAppState == APPSTATE_SPLASH)
                        splash.startAnimation( fadeIdleAnimation );
                }
        } );

        fadeIdleAnimation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation )
                { //nothing to do
                }
                
                @Override
                public void onAnimationRepeat( Animation animation )
                { //nothing to do
                }
                
                @Override
                public void onAnimationEnd( Animation animation )
                {
                	if (sAppState == APPSTATE_SPLASH)
                        splash.startAnimation( fadeOutAnimation );
                }
        } );

        fadeOutAnimation.setAnimationListener( new Animation.AnimationListener() {
                @Override
                public void onAnimationStart( Animation animation )
                { //nothing to do
                }
                
                @Override
                public void onAnimationRepeat( Animation animation )
                { //nothing to do
                }
                
                @Override
                public void onAnimationEnd( Animation animation )
                {
                	// Ends the chain by opening the menu, unless the user got there first by
                	// tapping.
                	if (sAppState == APPSTATE_SPLASH)
                        showMenue();
                }
        } );
        
        //	start fading
        splash.startAnimation( fadeInAnimation );
	}

	/** shows main menue */
	public void showMenue()
	{
		//	init title screen
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		// fitMenueBackground must run after setContentView because it looks up MenueBG in the new
		// layout; its return value becomes the top margin that pushes the buttons below the
		// artwork.
		setContentView( R.layout.screen_menue );
		
		//	scale to appropriate resolution
		int bgOffs = fitMenueBackground();
        LinearLayout menueLayout = (LinearLayout) findViewById( R.id.MenueLayout );
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menueLayout.getLayoutParams();
		layoutParams.setMargins( 0 , bgOffs , 0 , 0 );
		menueLayout.setLayoutParams( layoutParams );
		
		//	fade in, if not already on title screen
		if (sAppState != APPSTATE_TITLE)
		{
	        // This block runs before sAppState becomes TITLE further down, because both tests read
	        // the previous state: the fade is skipped when the menu rebuilds itself, and the
	        // storage warning only appears when coming from the splash, once per launch.
	        Animation fadeInAnimation = new AlphaAnimation( 0.0f , 1.0f );
	        fadeInAnimation.setDuration( 1000 );
			final ImageView menueBg = (ImageView)findViewById( R.id.MenueBG );
			menueBg.startAnimation( fadeInAnimation );
			// One Animation object drives both the background and the button column, so they fade
			// in together over 1000 ms.
			menueLayout.startAnimation( fadeInAnimation );
			
			//	show memory-card warning when coming from splash-screen
			if (  (sAppState == APPSTATE_SPLASH )
				&& !HelperFunctions.isSDReady() )
			{
				showSDWarningDialog();
			}
		}
		
		//	to check for not-downloaded sets
		if (HelperFunctions.isSDReady())	//	only when sdcard is present
			checkSetPresencing();
		
		//	change current state
		sAppState		= APPSTATE_TITLE;

		// The set-presence check above may already have opened a download or unpack dialog on top
		// of this menu before these buttons get their listeners.
		final ImageButton	btn_CreateByCategory	= (ImageButton) findViewById( R.id.CreateByCatButton );
		final ImageButton	btn_CreateBySet			= (ImageButton) findViewById( R.id.CreateBySetButton );
		final ImageButton	btn_MoreSets			= (ImageButton) findViewById( R.id.MoreSetsButton );
		final ImageButton	btn_MoreApps			= (ImageButton) findViewById( R.id.MoreAppsButton );
		final ImageView		btn_Info				= (ImageView) findViewById( R.id.InfoButton );
		
		//	make click open designer by categories
		btn_CreateByCategory.setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v )
					{
						//	add all illustration sets for further parsing
						DynamicCardIllustrationSetManager.addAllIllustrationSets();
						// 0 selects category mode and 1 set mode in showDesigner.
						showDesigner( 0 );	//	show designer by categories
					}
				});
		
		//	make click open designer by sets
		btn_CreateBySet.setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v )
					{
						showDesigner( 1 );	//	show designer by sets
					}
				});

		//	make click show "more sets"
		btn_MoreSets.setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v )
					{
						// A non-null dialog means a fetch has started, so the list opens from its
						// dismiss listener; cancel also dismisses, so the list opens after a
						// failure too and shows its empty text. A null dialog means the cached
						// list is used at once.
						ProgressDialog pdialog = parseMoreSets( getMoreSetsURL() );
						if (pdialog != null)
							pdialog.setOnDismissListener(
								new DialogInterface.OnDismissListener() {
									public void onDismiss(DialogInterface dialog)
									{
										showMoreSets();
									}
								});
						else
							showMoreSets();
					}
				});

		//	make click show "more apps"
		btn_MoreApps.setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v )
					{
						// Same pattern as the sets button: the list opens after the fetch dialog
						// closes, or at once when apps are already cached.
						ProgressDialog pdialog = parseMoreApps( getMoreAppsURL() );
						if (pdialog != null)
							pdialog.setOnDismissListener(
								new DialogInterface.OnDismissListener() {
									public void onDismiss(DialogInterface dialog)
									{
										showMoreApps();
									}
								});
						else
							showMoreApps();
					}
				});

		//	make click show info dialog
		btn_Info.setOnClickListener(
				new View.OnClickListener() {
					public void onClick( View v )
					{
						showInfoDialog();
					}
				});
	}

	/** shows designer */
	public void showDesigner( int designMode )
	{
		// The designer alone follows the device sensor; onConfigurationChanged then rebuilds the
		// open scroller.
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		setContentView( R.layout.screen_designer );
		sAppState		= APPSTATE_DESIGN;

		GUIManager.initSetsBar();
		GUIManager.initDesignLayout();
		GUIManager.initActionSidebar();
		// A mode other than 0 or 1 leaves BackgroundView.sDesignMode unchanged from before.
		if (designMode == 0)	//	category mode
			BackgroundView.sDesignMode	= BackgroundView.DESIGNMODE_BYCATEGORY;
		else if (designMode == 1)	//	sets mode
			BackgroundView.sDesignMode	= BackgroundView.DESIGNMODE_BYSETS;
			
		// Only a fresh start calls initInitialScreen; showDesignerResume uses verifyGUIconsistency
		// instead so an existing design is kept.
		GUIManager.initInitialScreen();
	}

	/** resumes the designer */
	public void showDesignerResume()
	{
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
		setContentView( R.layout.screen_designer );
		sAppState		= APPSTATE_DESIGN;

		GUIManager.initSetsBar();
		GUIManager.initDesignLayout();
		GUIManager.initActionSidebar();
		// Same layout setup as showDesigner, but the design mode and current work are left as they
		// were.
		GUIManager.verifyGUIconsistency();
	}
	
	/**
	 * Returns null when apps are already cached; otherwise it shows an indeterminate dialog,
	 * starts a worker thread that fills sParsedApps, and returns the dialog so the caller can act
	 * when it closes.
	 */
	public ProgressDialog parseMoreApps( final URL url )
	{
		ProgressDialog resultDialog = null;
		
		// The empty check is the only cache rule, so a fetch that failed or parsed nothing is
		// tried again on the next click.
		if (sParsedApps.isEmpty())
		{
			String parseText = sCurrentActivity.getString( R.string.dialog_parsing );
			final ProgressDialog pdialog = ProgressDialog.show( 
					sCurrentActivity , 
					"" , 
					parseText, 
					true		//	indeterminate?
					);
			
			// Network access runs on its own thread; the dialog returned below is the only signal
			// the caller gets that it has finished.
			new Thread( "MOREAPPSPARSETHREAD" )
			{
				public void run()
				{
					//	parse for more apps
					try
					{
						URLConnection connection = url.openConnection();
						// Only the connect phase is limited, to 3000 ms.
						connection.setConnectTimeout( 3000 );
						connection.connect();
						InputStream inStream = connection.getInputStream();
						// The parser adds entries straight into the shared static vector that
						// showMoreApps later reads.
						MoreAppsParser.parseStream( inStream , sParsedApps );
						inStream.close();
						// Dismiss marks success; the catch cancels instead, and both end the
						// dialog, firing any dismiss listener the caller attached.
						pdialog.dismiss();
					}
					catch (Exception e)
					{
						//	on error: clean up dialog
						e.printStackTrace();
						pdialog.cancel();
					}
				}
			}.start();
			// The dialog is returned at once, while the worker may still be running.
			resultDialog = pdialog;
		}
		
		return resultDialog;
	}

	/**
	 * Mirrors parseMoreApps for the set store, filling sParsedSets through MoreSetsParser and
	 * returning null when the list is already cached.
	 */
	public ProgressDialog parseMoreSets( final URL url )
	{
		ProgressDialog resultDialog = null;
		
		// Refetched only while empty, so one successful parse serves every later visit in the same
		// process.
		if (sParsedSets.isEmpty())
		{
			String parseText = sCurrentActivity.getString( R.string.dialog_parsing );
			final ProgressDialog pdialog = ProgressDialog.show( 
					sCurrentActivity , 
					"" , 
					parseText, 
					true		//	indeterminate?
					);
			
			new Thread( "MORESETSPARSETHREAD" )
			{
				public void run()
				{
					//	parse for more sets
					try
					{
						URLConnection connection = url.openConnection();
						connection.setConnectTimeout( 3000 );
						connection.connect();
						InputStream inStream = connection.getInputStream();
						MoreSetsParser.parseStream( inStream , sParsedSets );
						inStream.close();
						pdialog.dismiss();
					}
					catch (Exception e)
					{
						//	on error: clean up dialog
						e.printStackTrace();
						pdialog.cancel();
					}
				}
			}.start();
			resultDialog = pdialog;
		}
		
		return resultDialog;
	}
	
	/** shows "more apps" window */
	public void showMoreApps()
	{
		//	setup view
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		// Same layout and view IDs as the sets screen; only the texts, data source and adapter
		// differ.
		setContentView( R.layout.screen_moreapps );

		//	scale to appropriate resolution
		int bgOffs = fitMenueBackground();
		// The state is set before the list is filled so that a recreated activity reopens this
		// list.
		sAppState		= APPSTATE_MOREAPPS;

        LinearLayout menueLayout = (LinearLayout) findViewById( R.id.MenueLayout );
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menueLayout.getLayoutParams();
		layoutParams.setMargins( 0 , bgOffs , 0 , 0 );
		menueLayout.setLayoutParams( layoutParams );
		
		//	texts for ListView
		final String noAppsString = getString( R.string.moreapps_noapps );

		//	fill list view
        final ListView moreAppsList = (ListView) findViewById( R.id.AchievementList );
		final TextView noAppsText = (TextView) findViewById( R.id.NoAppsText );
		noAppsText.setText( noAppsString );
		// The empty text is always set and is only made visible when there is nothing to show; the
		// list is then hidden.
		if (sParsedApps.isEmpty())
		{
			moreAppsList.setVisibility( View.GONE );
			noAppsText.setVisibility( View.VISIBLE );
		}
		else	//	show datas
		{
			// The item click below reads the adapter's mObjects, so positions match the rows the
			// adapter was built from.
			final MoreAppsViewAdapter adapter = new MoreAppsViewAdapter( this , sParsedApps );
			moreAppsList.setAdapter( adapter );
			moreAppsList.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick( AdapterView<?> parent , View view , int position , long id )
						{
							//	get clicked ParsedApp-instance
							ParsedApp appInstance = adapter.mObjects.elementAt( position );
							// Opens the entry's market URI with a plain VIEW intent through the
							// current activity.
							XmasiCard.sCurrentActivity.startActivity( new Intent( "android.intent.action.VIEW", appInstance.mMarketUri ) );
						}
					});
		}
		
        ImageButton backButton = (ImageButton) findViewById( R.id.BackButton );
        backButton.setOnClickListener( 
        		new View.OnClickListener() {
        			@Override
        			public void onClick( View v )
                    {
        				showMenue();
                    }
        		});
        
        ImageView infoButton = (ImageView) findViewById( R.id.InfoButton );
        infoButton.setOnClickListener( 
        		new View.OnClickListener() {
        			@Override
        			public void onClick( View v )
                    {
        				showInfoDialog();
                    }
        		});
	}
	
	/** shows "more sets" window */
	public void showMoreSets()
	{
		//	setup view
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		// Reuses the more-apps layout, so IDs such as AchievementList and NoAppsText refer to the
		// same views here.
		setContentView( R.layout.screen_moreapps );

		//	scale to appropriate resolution
		int bgOffs = fitMenueBackground();
		sAppState		= APPSTATE_MORESETS;

        LinearLayout menueLayout = (LinearLayout) findViewById( R.id.MenueLayout );
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menueLayout.getLayoutParams();
		layoutParams.setMargins( 0 , bgOffs , 0 , 0 );
		menueLayout.setLayoutParams( layoutParams );
		
		//	texts for ListView
		final String noSetsString = getString( R.string.moreapps_nosets );

		//	fill list view
        final ListView moreAppsList = (ListView) findViewById( R.id.AchievementList );
		final TextView noAppsText = (TextView) findViewById( R.id.NoAppsText );
		noAppsText.setText( noSetsString );
		// An empty list hides the ListView and shows the "no sets" text instead.
		if (sParsedSets.isEmpty())
		{
			moreAppsList.setVisibility( View.GONE );
			noAppsText.setVisibility( View.VISIBLE );
		}
		else	//	show datas
		{
			final MoreSetsViewAdapter adapter = new MoreSetsViewAdapter( this , sParsedSets );
			moreAppsList.setAdapter( adapter );
			moreAppsList.setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick( AdapterView<?> parent , View view , int position , long id )
						{
							//	get clicked ParsedSet-Instance
							ParsedSet setInstance = sParsedSets.elementAt( position );
							// The row is looked up by position in sParsedSets directly and opened
							// as a VIEW intent on its market URI.
							XmasiCard.sCurrentActivity.startActivity( new Intent( "android.intent.action.VIEW", setInstance.mMarketUri ) );
						}
					});
		}
		
        ImageButton backButton = (ImageButton) findViewById( R.id.BackButton );
        backButton.setOnClickListener( 
        		new View.OnClickListener() {
        			@Override
        			public void onClick( View v )
                    {
        				showMenue();
                    }
        		});
        
        ImageView infoButton = (ImageView) findViewById( R.id.InfoButton );
        infoButton.setOnClickListener( 
        		new View.OnClickListener() {
        			@Override
        			public void onClick( View v )
                    {
        				showInfoDialog();
                    }
        		});
	}
	
	/**
	 * Picks the menu artwork that matches the screen aspect, sets it on MenueBG and returns the
	 * top offset, in pixels, that places the buttons on it; it needs a layout containing MenueBG.
	 */
	public int fitMenueBackground()
	{
		//	get aspect
		float aspect = (float) sMetrics.widthPixels / (float) sMetrics.heightPixels;
		
		//	resize backgorund due to aspect
		int bgOffDIP;	//	in dip
		final ImageView menueBg = (ImageView)findViewById( R.id.MenueBG );
		// Exact float comparisons: 240/320 gives 0.75 and selects the first branch; any aspect
		// matching none of the listed values, including a landscape ratio above 1, falls to the
		// 320x480 artwork with a 120 dip offset.
		if (aspect == 0.750f)	//	240x320
		{
			menueBg.setBackgroundResource( R.drawable.main_menu_240x320 );
			bgOffDIP	= 80;
		}
		else if (aspect == 0.666666666f)	//	320x480
		{
			// Example: 320x480 gives 320f/480f = 0.6666667f, the same float the literal rounds to,
			// so this branch is taken and 120 dip is converted to pixels.
			menueBg.setBackgroundResource( R.drawable.main_menu_320x480 );
			bgOffDIP	= 120;
		}
		else if (aspect == 0.600f)	//	480x800
		{
			menueBg.setBackgroundResource( R.drawable.main_menu_480x800 );
			bgOffDIP	= 190;
		}
		else if (aspect == 0.562060889929742388f)	//	480x854
		{
			menueBg.setBackgroundResource( R.drawable.main_menu_480x854 );
			bgOffDIP	= 180;
		}
		else if (aspect == 0.5859375f)	//	600x1024
		{
			menueBg.setBackgroundResource( R.drawable.main_menu_600x1024 );
			bgOffDIP	= 240;
		}
		else	//	default (to be sure)
		{
			// Shares the 320x480 artwork and offset so every unknown aspect still gets a usable
			// layout.
			menueBg.setBackgroundResource( R.drawable.main_menu_320x480 );
			bgOffDIP	= 120;
		}
		
		//	move content menue down to fit on background
		return HelperFunctions.DIPToPixel( bgOffDIP , sMetrics );
	}
	
	/**
	 * Fills both queues from the database, then asks about downloads first; unpacking is offered
	 * only when nothing is missing, or later from the download chain or the "No" button.
	 */
	public void checkSetPresencing()
	{
		checkUnlockedSetPresence();	//	check if sets are downloaded
		checkUnlockedSetUnpacked();	//	check if sets are unpacked
		
		// Both queues are non-null here because showMenue calls this only when storage is ready;
		// the fetch methods return null otherwise.
		if (!mNotDownloadedSets.isEmpty())
			showNotDownloadedSetsFoundDialog();
		else if (!mNotUnpackedSets.isEmpty())
			showNotUnpackedSetsFoundDialog();
	}
	
	public void checkUnlockedSetPresence()
	{
    	// The instance opened here is not the one the fetch uses, since fetchNotDownloadedSets
    	// opens its own database connection.
    	InAppPurchaseDatabase db = new InAppPurchaseDatabase( this );
		db.openRead();
    	// Replaces the queue entirely, so any earlier progress through it is dropped.
    	mNotDownloadedSets = fetchNotDownloadedSets();
		db.close();
	}

	/**
	 * Also called from the download dialog's "No" button, so that skipping downloads still leads
	 * to the unpack offer.
	 */
	public void checkUnlockedSetUnpacked()
	{
    	InAppPurchaseDatabase db = new InAppPurchaseDatabase( this );
		db.openRead();
    	mNotUnpackedSets = fetchNotUnpackedSets();
		db.close();
	}

	/** shows featureNotAvailable-dialog */
	public Dialog showFeatureNotAvailableDialog()
	{
		// Each dialog helper shows a title-less dialog from its layout, then wires CloseButton to
		// dismiss it; the dialog is returned so callers can add listeners.
		final Dialog dialog = new Dialog( this );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_featureunavailable );
        dialog.show();
        
        // The button is looked up only after setContentView and show, because it lives in the
        // dialog's own layout.
        final Button closeButton = (Button)dialog.findViewById( R.id.CloseButton );
        closeButton.setOnClickListener(
        		new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss();
                }
            });
        
        return dialog;
	}

	/** shows SDCard-warning-dialog */
	public Dialog showSDWarningDialog()
	{
		// Shown from showMenue when coming from the splash while storage is not ready.
		final Dialog dialog = new Dialog( this );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_sdwarning );
        dialog.show();
        
        final Button closeButton = (Button)dialog.findViewById( R.id.CloseButton );
        closeButton.setOnClickListener(
        		new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss();
                }
            });
        
        return dialog;
	}

	/** shows Camera-warning-dialog */
	public Dialog showCameraWarningDialog()
	{
		// Same close-only pattern as the other warning dialogs, using the camera-warning layout.
		final Dialog dialog = new Dialog( this );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_camerawarning );
        dialog.show();
        
        final Button closeButton = (Button)dialog.findViewById( R.id.CloseButton );
        closeButton.setOnClickListener(
        		new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss();
                }
            });
        
        return dialog;
	}

	/** show info dialog */
	public Dialog showInfoDialog()
	{
		// Opened by the info buttons on the menu and both store lists.
		final Dialog dialog = new Dialog( this );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_info );
        dialog.show();
        
        final Button closeButton = (Button)dialog.findViewById( R.id.CloseButton );
        closeButton.setOnClickListener(
        		new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss();
                }
            });
        
        return dialog;
	}
	
	/** shows not-downloaded-sets-dialog */
	public Dialog showNotDownloadedSetsFoundDialog()
	{
		// "Yes" starts the download chain at the head of mNotDownloadedSets; "No" skips downloads
		// and moves on to the unpack check.
		final Dialog dialog = new Dialog( this );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_notdownloadedsetsfound );
        dialog.show();
        
        final Button yesButton = (Button)dialog.findViewById( R.id.YesButton );
        yesButton.setOnClickListener(
        		new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The question dialog is dismissed before the first progress dialog of the
                    // chain opens.
                    dialog.dismiss();
                    
                    //	start with downloads all missing sets
                	downloadFirstNotDownloadedSets();
                }
            });

        final Button noButton = (Button)dialog.findViewById( R.id.NoButton );
        noButton.setOnClickListener(
        		new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss();
                    
                    //	if user canceled (or waits with) download: maybe there are more sets to unpack?
                    checkUnlockedSetUnpacked();
                    // The unpack queue is rebuilt from storage before asking, so a fresh scan
                    // decides whether the second question appears.
                    if (!mNotUnpackedSets.isEmpty())
                    	showNotUnpackedSetsFoundDialog();
                }
            });
        
        return dialog;
	}

	/** shows not-unpacked-sets-dialog */
	public Dialog showNotUnpackedSetsFoundDialog()
	{
		// "Yes" starts the unpack chain; "No" just closes and leaves the queue for the next menu
		// visit.
		final Dialog dialog = new Dialog( this );
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.dialog_notunpackedsetsfound );
        dialog.show();
        
        final Button yesButton = (Button)dialog.findViewById( R.id.YesButton );
        yesButton.setOnClickListener(
        		new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();

            		//	first unpack downloaded sets
                	unpackFirstNotUnpackedSets();
                }
            });

        final Button noButton = (Button)dialog.findViewById( R.id.NoButton );
        noButton.setOnClickListener(
        		new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss();
                }
            });
        
        return dialog;
	}

	/** walks through matching sets and records database-IDs with download-url's of not-downloaded-sets */
	public Vector<Long> fetchNotDownloadedSets()
	{
		// Returns null when storage is not ready and an empty vector when every set is present.
		Vector<Long> fetchVector = null;
		
		if (HelperFunctions.isSDReady())	//	do we have a mounted sd-card and write access?
		{
			// Paths are plain string concatenation with no separator added, so the stored folder
			// must end in its own separator for the archive to land inside it.
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	    	InAppPurchaseDatabase db = new InAppPurchaseDatabase( this );
			fetchVector = new Vector<Long>();
			
			db.openRead();
			Cursor cursor = db.getAllItems();
			// Row columns used: 0 is the ID, 2 the download URL, 3 the expected MD5 (empty means
			// not checked) and 4 the target folder.
			db.close();

			// The do-while runs once per row and stops when moveToNext reports the end.
			if (cursor.getCount() > 0)
			{
				do
				{
					//	extract data from cursor
					long	id					= cursor.getLong( 0 );
					String	downloadPath		= cursor.getString( 2 );
					String	downloadHash		= cursor.getString( 3 );
					String	downloadToFolder	= cursor.getString( 4 );
					
					//	check file
					String	filename = HelperFunctions.StripDir( downloadPath );
					// The archive is expected at storage root plus target folder plus the file
					// name StripDir takes from the download URL.
					File file = new File( sdPath+downloadToFolder+filename );
					if (file.exists())
					{
						String fileHash = HelperFunctions.md5File( file );
						// An existing archive counts as missing only when a hash is stored and
						// differs; it is then deleted so the redownload starts clean, while an
						// archive with no stored hash is always accepted.
						if ((!downloadHash.equalsIgnoreCase( "" )) && (!fileHash.equals( downloadHash )))
						{
							//	delete corrupted file and add record to list
							file.delete();
							fetchVector.add( id );
						}
					}
					else
					{
						//	check folder
						String	folder = HelperFunctions.StripAll( downloadPath );
						// With no archive present, the folder named by StripAll from the URL
						// decides: present means already unzipped (a successful unzip deletes the
						// archive), absent means the set must be downloaded.
						File dir = new File( sdPath+downloadToFolder+folder );
						if (!dir.exists())
						{
							//	add record to list - data is missing
							fetchVector.add( id );
						}
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}	//	isSDReady?
		
		return fetchVector;
	}

	/** walks through matching sets and records database-IDs of downloaded but not-unpacked sets */
	public Vector<Long> fetchNotUnpackedSets()
	{
		// Returns null when storage is not ready; otherwise it lists the IDs whose archive is on
		// storage and passes the hash check.
		Vector<Long> fetchVector = null;
		
		if (HelperFunctions.isSDReady())	//	do we have a mounted sd-card and write access?
		{
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	    	InAppPurchaseDatabase db = new InAppPurchaseDatabase( this );
			// Same row layout and path rule as fetchNotDownloadedSets; only rows with an archive
			// file are considered.
			fetchVector = new Vector<Long>();
			
			db.openRead();
			Cursor cursor = db.getAllItems();
			db.close();

			if (cursor.getCount() > 0)
			{
				do
				{
					//	extract data from cursor
					long	id					= cursor.getLong( 0 );
					String	downloadPath		= cursor.getString( 2 );
					String	downloadHash		= cursor.getString( 3 );
					String	downloadToFolder	= cursor.getString( 4 );
					
					//	check file
					String	filename = HelperFunctions.StripDir( downloadPath );
					File file = new File( sdPath+downloadToFolder+filename );
					if (file.exists())
					{
						String fileHash = HelperFunctions.md5File( file );
						// A bad archive is deleted and left out of the list; an archive with a
						// matching hash, or with no hash stored, is queued for unpacking.
						if ((!downloadHash.equalsIgnoreCase( "" )) && (!fileHash.equals( downloadHash )))
							file.delete();	//	delete wrong file
						else
							fetchVector.add( id );	//	add record to list
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}	//	isSDReady?
		
		return fetchVector;
	}

	/** downloads first not-downloaded set */
	public void downloadFirstNotDownloadedSets()
	{
		// Handles only the head of mNotDownloadedSets; its dismiss listener removes that entry and
		// either calls this method again or offers unpacking, so downloads run one after another.
		if (HelperFunctions.isSDReady())	//	do we have a mounted sd-card and write access?
		{
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	    	InAppPurchaseDatabase db = new InAppPurchaseDatabase( this );
			
			db.openRead();
			// Needs a non-empty queue; every caller reaches here only after seeing entries in it.
			final Long		setID	= mNotDownloadedSets.firstElement();
			final Cursor	cursor	= db.getByID( setID );
			db.close();
			
			//	extract data from cursor
			String	downloadPath		= cursor.getString( 2 );
			String	downloadToFolder	= cursor.getString( 4 );
			
			//	check file
			String filename = HelperFunctions.StripDir( downloadPath );
			try
			{
				// The download URL comes straight from column 2; if it or anything else up to the
				// download start throws, the exception is swallowed and the chain stops with the
				// queue unchanged.
				URL downloadURL = new URL( downloadPath );
				final File downloadFile = new File( sdPath+downloadToFolder+filename );
				final String saveText = sCurrentActivity.getString( R.string.dialog_savingset );
				final ProgressDialog pdialog = ProgressDialog.show(
						this,
						"",
						saveText,
						true		//	indeterminate?
						);

				//	continue on dialog end
				pdialog.setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							// Example: queue [7, 9]; when 7 finishes, index 0 is removed leaving
							// [9], 7 joins the unpack queue if its file exists, and 9 starts;
							// after 9 the queue is empty and the unpack dialog opens.
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								//	first: remove from not-downloaded-vector
								mNotDownloadedSets.remove( 0 );

								//	second: add to not-unpacked-vector (a failed download leaves no file)
								if (downloadFile.exists())
									mNotUnpackedSets.add( setID );

								//	unpack now ...
								if (mNotDownloadedSets.isEmpty())	//	download completed?
								{
									if (!mNotUnpackedSets.isEmpty())
										showNotUnpackedSetsFoundDialog();
								}
								else
									downloadFirstNotDownloadedSets();	// ... or download more
							}
						});
				
		        //	dismiss dialog when the download has finished or failed
		        Runnable allAroundRunnable = new Runnable() {
					// One runnable serves for both outcomes; success and failure are told apart
					// later only by whether the file exists.
					public void run()
					{
						pdialog.dismiss();
					}
		        };
		        
				// loadFile receives sHandler with the finish and failure runnables, both of which
				// dismiss the progress dialog and so drive the listener above.
				FileDownloadThread.loadFile( downloadURL , downloadFile , sHandler , allAroundRunnable , allAroundRunnable );
			}
			catch (Exception e)
			{
			}
			
			// Closed once the download has been set up, whatever happened inside the try.
			cursor.close();
		}	//	isSDReady?
	}
	
	/** unpacks first not-unpacked set */
	public void unpackFirstNotUnpackedSets()
	{
		// Takes the head of mNotUnpackedSets, checks its archive hash again, and either drops a
		// bad archive and moves on or unzips it on a worker thread; each finished item calls this
		// method again until the queue is empty.
		if (HelperFunctions.isSDReady())	//	do we have a mounted sd-card and write access?
		{
			//	get first not-unpacked zip-file
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	    	InAppPurchaseDatabase db = new InAppPurchaseDatabase( this );
			
			db.openRead();
			// The queue must be non-empty; callers check before calling, and the recursive calls
			// below check too.
			final Cursor cursor = db.getByID( mNotUnpackedSets.firstElement() );
			db.close();

			//	extract data from cursor
			String	downloadPath		= cursor.getString( 2 );
			String	downloadHash		= cursor.getString( 3 );
			String	downloadToFolder	= cursor.getString( 4 );

			//	check file
			String filename = HelperFunctions.StripDir( downloadPath );
			try
			{
				final 	File localCacheFile = new File( sdPath+downloadToFolder+filename );
				String fileHash = HelperFunctions.md5File( localCacheFile );
				// A failed hash check at this point removes the entry without a progress dialog
				// and goes straight to the next one.
				if ((!downloadHash.equals( "" )) && (!fileHash.equals( downloadHash )))
				{
					localCacheFile.delete();	//	delete wrong file
					
					//	remove element from not-unpacked-vector
					mNotUnpackedSets.remove( 0 );
					// Recursion continues only while entries remain, so an empty queue ends the
					// chain.
					if (!mNotUnpackedSets.isEmpty())
						unpackFirstNotUnpackedSets();
				}
				else
				{
					final String saveText = sCurrentActivity.getString( R.string.dialog_unpackingset );
					// The dialog's dismiss, triggered from the worker, is what advances the queue;
					// nothing else removes this entry.
					final ProgressDialog pdialog = ProgressDialog.show(
							this,
							"",
							saveText,
							true		//	indeterminate?
							);

					//	on dialog end: unpack next set (if any)
					pdialog.setOnDismissListener(
							new DialogInterface.OnDismissListener() {
								// Removes the finished head and starts the next unpack; the order
								// of the queue is the order of processing.
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									//	remove from not-unpacked-vector
									mNotUnpackedSets.remove( 0 );
									if (!mNotUnpackedSets.isEmpty())
										unpackFirstNotUnpackedSets();
								}
							});

					//	unpack into folder (if it fails, data will be cleaned up)
					final File localFolder = new File( sdPath+downloadToFolder );
					// Unzipping runs off the calling thread so the progress dialog stays on screen
					// while files are written.
					Thread unpackerThread = new Thread( "UNPACKINGZIPTHREAD" ) {
						public void run()
						{
							// The name StripAll takes from the archive path marks the folder a
							// failed extraction may have left behind.
							String filename = HelperFunctions.StripAll( localCacheFile.toString() );
							// On failure the partly extracted folder is deleted and the archive
							// kept, so the next menu visit queues it again; on success the archive
							// is deleted, which the fetch methods later read as "already
							// unpacked".
							if (!HelperFunctions.extractZipArchive( localCacheFile , localFolder ))
							{	//	clean up
								File dir = new File( localFolder , filename );
								HelperFunctions.deleteDirectory( dir );
							}
							else
							{	//	delete only file to save disk space
								localCacheFile.delete();

								//	reload illustration sets
								parseIllustrationSets();
							}
							// Dismissed on both paths, so the chain continues even when an archive
							// fails to extract.
							pdialog.dismiss();
						}
					};
					// The method returns right after starting the thread; the rest of the queue is
					// handled from the dismiss listener.
					unpackerThread.start();
				}
			}
			catch (Exception e)
			{
			}

			// The cursor was only needed for the three column values read above, so it is closed
			// before the worker finishes.
			cursor.close();
		}	//	isSDReady?
	}
}
