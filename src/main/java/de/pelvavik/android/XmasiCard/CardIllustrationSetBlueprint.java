/*
 * Builds the catalogue of illustration sets. Each set is a folder with Backgrounds, Frames,
 * Objectsets and Fonts subfolders and an optional icon.png, read either from app assets or from a
 * folder on external storage. loadIllustrationSets lists the set folders and constructs one
 * blueprint per folder. Each constructor parses the subfolders, creating child blueprints with
 * this set as owner, and then looks for the icon. A set joins the static mIllustrationSetVector
 * only if no listed set has the same path (ignoring case) and at least one of its four child
 * vectors is non-empty.
 */
package de.pelvavik.android.XmasiCard;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.util.Vector;

class CardIllustrationSetBlueprint
{
	/**
	 * Static list filled only by the constructors below; setExists compares paths ignoring case,
	 * so two folders whose names differ only in case yield one set.
	 */
	public static final Vector<CardIllustrationSetBlueprint> mIllustrationSetVector = new Vector<CardIllustrationSetBlueprint>();
	final String mPath;
	final String mName;
	/**
	 * Stays null when no icon.png is found.
	 */
	SharedBitmapSystem.SharedBitmap mSharedBitmap;
	final Vector<CardObjectSetBlueprint> mObjectSetVector = new Vector<CardObjectSetBlueprint>();
	final Vector<CardBackgroundBlueprint> mBackgroundVector = new Vector<CardBackgroundBlueprint>();
	/**
	 * Frame and font blueprints add themselves to these vectors from their own constructors; this
	 * class only creates them with itself as owner.
	 */
	final Vector<CardFrameBlueprint> mFrameVector = new Vector<CardFrameBlueprint>();
	final Vector<CardFontBlueprint> mFontVector = new Vector<CardFontBlueprint>();


	CardIllustrationSetBlueprint(String illustrationSetPath)
	{
		mPath = illustrationSetPath;
		mName = HelperFunctions.StripAll(mPath);

		// Parsing has to run before the emptiness check below, because the vectors are filled only
		// while the child blueprints are being created.
		parseSet();
		checkForIcon();

		// Example: a folder holding nothing but icon.png leaves all four vectors empty, so the set
		// is built and given an icon but never listed.
		if(!setExists(mPath))
		{
			if(mObjectSetVector.size() > 0 || mBackgroundVector.size() > 0 || mFrameVector.size() > 0
					|| mFontVector.size() > 0)
			{
				mIllustrationSetVector.add(this);
			}
		}
	}





	CardIllustrationSetBlueprint(String illustrationSetPath,
			AssetManager assetManager)
	{
		mPath = illustrationSetPath;
		mName = HelperFunctions.StripAll(mPath);

		// Same order as the storage constructor, but every lookup goes through the asset tree.
		parseSet(assetManager);
		checkForIcon(assetManager);

		if(!setExists(mPath))
		{
			if(mObjectSetVector.size() > 0 || mBackgroundVector.size() > 0 || mFrameVector.size() > 0
					|| mFontVector.size() > 0)
			{
				mIllustrationSetVector.add(this);
			}
		}
	}


	public void checkForIcon()
	{
		// Only the storage file system is checked; a missing icon leaves mSharedBitmap as it was.
		File icon = new File(mPath+"/icon.png");

		if(icon.exists())
		{
			mSharedBitmap  = SharedBitmapSystem.loadBitmap(icon.toString());
		}
	}


	public void checkForIcon(AssetManager assetManager)
	{
		// The File is used only to build the path string; existence is tested in the asset tree by
		// assetIsFile.
		File icon = new File(mPath+"/icon.png");

		if(HelperFunctions.assetIsFile(icon.toString(),assetManager))
		{
			mSharedBitmap  = SharedBitmapSystem.loadBitmap(mPath+"/icon.png", assetManager);
		}
	}

	
	
	/**
	 * Linear search over all listed sets; cost grows with the number of sets.
	 */
	public static boolean setExists(String path)
	{
		for(CardIllustrationSetBlueprint set : mIllustrationSetVector)
		{
			if(set.mPath.equalsIgnoreCase(path))
			{
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * Same case-insensitive path match as setExists, but over this set's own object sets.
	 */
	public boolean objectSetExists(String path)
	{
		for(CardObjectSetBlueprint objectSet : mObjectSetVector)
		{
			if(objectSet.mPath.equalsIgnoreCase(path))
			{
				return true;
			}
		}
		
		return false;
	}

	
	public boolean backgroundExists(String path)
	{
		for(CardBackgroundBlueprint background : mBackgroundVector)
		{
			if(background.mPath.equalsIgnoreCase(path))
			{
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * CardFrameBlueprint constructors call this to skip a path that is already registered.
	 */
	public boolean frameExists(String path)
	{
		for(CardFrameBlueprint frame : mFrameVector)
		{
			if(frame.mPath.equalsIgnoreCase(path))
			{
				return true;
			}
		}
		
		return false;
	}


	/**
	 * CardFontBlueprint constructors call this to skip a path that is already registered.
	 */
	public boolean fontExists(String path)
	{
		for(CardFontBlueprint font : mFontVector)
		{
			if(font.mPath.equalsIgnoreCase(path))
			{
				return true;
			}
		}

		return false;
	}

	
	public void parseSet(AssetManager assetManager)
	{
		// Order is backgrounds, frames, object sets, then fonts; each step catches its own
		// exceptions, so a failure in one still lets the later steps run.
		parseBackground(assetManager);
		parseFrames(assetManager);
		parseObjectSets(assetManager);
		parseFonts(assetManager);
	}


	public void parseSet()
	{
		parseBackground();
		parseFrames();
		parseObjectSets();
		parseFonts();
	}


	public void parseBackground(AssetManager assetManager)
	{
		try
		{
			// The three orientation folders map to orientation 0 (booth), 1 (vertical) and 2
			// (horizontal); one try block covers all three, so an exception stops the folders
			// after it.
			String path = mPath+"/Backgrounds/booth";
			String[] bitmaps = assetManager.list(path);

			for(int i=0;i<bitmaps.length;i++)
			{
				// Entries that are not files, such as subfolders, are skipped.
				if(HelperFunctions.assetIsFile(path+"/"+bitmaps[i],assetManager))
				{
					new CardBackgroundBlueprint(path+"/"+bitmaps[i],0,this,assetManager);
				}
			}

			path = mPath+"/Backgrounds/vertical";
			bitmaps = assetManager.list(path);

			for(int i=0;i<bitmaps.length;i++)
			{
				if(HelperFunctions.assetIsFile(path+"/"+bitmaps[i],assetManager))
				{
					new CardBackgroundBlueprint(path+"/"+bitmaps[i],1,this,assetManager);
				}
			}

			path = mPath+"/Backgrounds/horizontal";
			bitmaps = assetManager.list(path);

			for(int i=0;i<bitmaps.length;i++)
			{
				if(HelperFunctions.assetIsFile(path+"/"+bitmaps[i],assetManager))
				{
					new CardBackgroundBlueprint(path+"/"+bitmaps[i],2,this,assetManager);
				}
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	public void parseBackground()
	{
		// When isSDReady is false nothing is read and the background vector stays as it was.
		if(HelperFunctions.isSDReady())
		{
			try
			{
				String path = mPath+"/Backgrounds/booth";
				File imagesDir = new File(path);
				String[] bitmaps = imagesDir.list();

				// File.list returns null for a missing path or one that is not a directory, so a
				// missing orientation folder is skipped and the next one is still read.
				if(bitmaps != null)
				{
					for(int i=0;i<bitmaps.length;i++)
					{
						File bitmap = new File(path,bitmaps[i]);

						if(!bitmap.isDirectory())
						{
							new CardBackgroundBlueprint(path+"/"+bitmaps[i],0,this);
						}
					}
				}

				path = mPath+"/Backgrounds/vertical";
				imagesDir = new File(path);
				bitmaps = imagesDir.list();

				if(bitmaps != null)
				{
					for(int i=0;i<bitmaps.length;i++)
					{
						File bitmap = new File(path,bitmaps[i]);

						if(!bitmap.isDirectory())
						{
							new CardBackgroundBlueprint(path+"/"+bitmaps[i],1,this);
						}
					}
				}

				path = mPath+"/Backgrounds/horizontal";
				imagesDir = new File(path);
				bitmaps = imagesDir.list();

				if(bitmaps != null)
				{
					for(int i=0;i<bitmaps.length;i++)
					{
						File bitmap = new File(path,bitmaps[i]);

						if(!bitmap.isDirectory())
						{
							new CardBackgroundBlueprint(path+"/"+bitmaps[i],2,this);
						}
					}
				}
			}

			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	
	public void parseFrames(AssetManager assetManager)
	{
		try
		{
			// Same folder-to-orientation mapping as the backgrounds: booth 0, vertical 1,
			// horizontal 2.
			String path = mPath+"/Frames/booth";
			String[] bitmaps = assetManager.list(path);
			
			for(int i=0;i<bitmaps.length;i++)
			{
				if(HelperFunctions.assetIsFile(path+"/"+bitmaps[i],assetManager))
				{
					new CardFrameBlueprint(path+"/"+bitmaps[i],0,this,assetManager);
				}
			}
			
			path = mPath+"/Frames/vertical";
			bitmaps = assetManager.list(path);
			
			for(int i=0;i<bitmaps.length;i++)
			{
				if(HelperFunctions.assetIsFile(path+"/"+bitmaps[i],assetManager))
				{
					new CardFrameBlueprint(path+"/"+bitmaps[i],1,this,assetManager);
				}
			}
			
			path = mPath+"/Frames/horizontal";
			bitmaps = assetManager.list(path);
			
			for(int i=0;i<bitmaps.length;i++)
			{
				if(HelperFunctions.assetIsFile(path+"/"+bitmaps[i],assetManager))
				{
					new CardFrameBlueprint(path+"/"+bitmaps[i],2,this,assetManager);
				}
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	public void parseFrames()
	{
		if(HelperFunctions.isSDReady())
		{
			try
			{
				String path = mPath+"/Frames/booth";
				File imagesDir = new File(path);
				String[] bitmaps = imagesDir.list();

				// A null listing means the folder is missing, and only this orientation is
				// skipped.
				if(bitmaps != null)
				{
					for(int i=0;i<bitmaps.length;i++)
					{
						File bitmap = new File(path,bitmaps[i]);

						if(!bitmap.isDirectory())
						{
							new CardFrameBlueprint(path+"/"+bitmaps[i],0,this);
						}
					}
				}

				path = mPath+"/Frames/vertical";
				imagesDir = new File(path);
				bitmaps = imagesDir.list();

				if(bitmaps != null)
				{
					for(int i=0;i<bitmaps.length;i++)
					{
						File bitmap = new File(path,bitmaps[i]);

						if(!bitmap.isDirectory())
						{
							new CardFrameBlueprint(path+"/"+bitmaps[i],1,this);
						}
					}
				}

				path = mPath+"/Frames/horizontal";
				imagesDir = new File(path);
				bitmaps = imagesDir.list();

				if(bitmaps != null)
				{
					for(int i=0;i<bitmaps.length;i++)
					{
						File bitmap = new File(path,bitmaps[i]);

						if(!bitmap.isDirectory())
						{
							new CardFrameBlueprint(path+"/"+bitmaps[i],2,this);
						}
					}
				}
			}

			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	
	public void parseObjectSets(AssetManager assetManager)
	{
		try
		{
			String path = mPath+"/Objectsets";
			String[] objectSets = assetManager.list(path);

			for(int i=0;i<objectSets.length;i++)
			{
				// Unlike backgrounds, frames and fonts, object sets are folders, so only entries
				// that are not files are taken.
				if(!HelperFunctions.assetIsFile(path+"/"+objectSets[i],assetManager))
				{
					new CardObjectSetBlueprint(path+"/"+objectSets[i],this,assetManager);
				}
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
	public void parseObjectSets()
	{
		if(HelperFunctions.isSDReady())
		{
			try
			{
				String path = mPath+"/Objectsets";
				File imagesDir = new File(path);
				String[] objectSets = imagesDir.list();

				if(objectSets != null)
				{
					for(int i=0;i<objectSets.length;i++)
					{
						File objectSet = new File(path,objectSets[i]);

						// Object sets are subfolders, as in parseObjectSets(AssetManager).
						if(objectSet.isDirectory())
						{
							new CardObjectSetBlueprint(path+"/"+objectSets[i],this);
						}
					}
				}
			}

			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}




	public void parseFonts(AssetManager assetManager)
	{
		try
		{
			String path = mPath+"/Fonts";
			String[] fonts = assetManager.list(path);

			for(int i=0;i<fonts.length;i++)
			{
				// Subfolders under Fonts are ignored; each file becomes a font blueprint.
				if(HelperFunctions.assetIsFile(path+"/"+fonts[i],assetManager))
				{
					new CardFontBlueprint(path+"/"+fonts[i],this,assetManager);
				}
			}
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	public void parseFonts()
	{
		if(HelperFunctions.isSDReady())
		{
			try
			{
				String path = mPath+"/Fonts";
				File imagesDir = new File(path);
				String[] fonts = imagesDir.list();

				if(fonts != null)
				{
					for(int i=0;i<fonts.length;i++)
					{
						File font = new File(path,fonts[i]);

						// Every non-directory entry is passed on as a font whatever its extension;
						// because the try wraps the loop, an exception from one font stops the
						// fonts after it.
						if(!font.isDirectory())
						{
							new CardFontBlueprint(path+"/"+fonts[i],this);
						}
					}
				}
			}

			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	public static void loadIllustrationSets(AssetManager assetManager)
	{
		try
		{
			// Each top-level entry is treated as a set folder with no file check; an entry
			// yielding no children is built but not listed.
			String path = "IllustrationSets";
			String[] illustrationSets = assetManager.list(path);
			
			for(int i=0;i<illustrationSets.length;i++)
			{
				new CardIllustrationSetBlueprint(path+"/"+illustrationSets[i],assetManager);	
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	public static void loadIllustrationSets()
	{
		if(HelperFunctions.isSDReady())
		{
			// The purchase database is opened for reading once here and used for every folder in
			// the loop.
			InAppPurchaseDatabase db = new InAppPurchaseDatabase(XmasiCard.sCurrentActivity);
			db.openRead();

			try
			{
				String androidDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				// Sets are read from the app-name folder under external storage, in its
				// IllustrationSets subfolder.
				String path = androidDir+"/"+ XmasiCard.sCurrentActivity.getString(R.string.app_name)+
						"/IllustrationSets";

				File homeDir = new File(HelperFunctions.ExtractDir(path));
				// mkdirs returns false without failing when the folders already exist, so this is
				// harmless on later runs.
				homeDir.mkdirs();

				File imagesDir = new File(path);
				String[] illustrationSets = imagesDir.list();

				if(illustrationSets != null)
				{
					for(int i=0;i<illustrationSets.length;i++)
					{
						// only sets that were unlocked by a purchase are loaded
						Cursor unlockedSets = db.getByItemName(illustrationSets[i]);

						if(unlockedSets.getCount() > 0)
						{
							new CardIllustrationSetBlueprint(path+"/"+illustrationSets[i]);
						}
	
						// The cursor is closed on every pass, including for folders that were
						// skipped.
						unlockedSets.close();
					}					
	
					db.close();
				}
			}
	
			catch(Exception e)
			{
				e.printStackTrace();
				db.close();
			}
		}
	}
}
