package de.pelvavik.android.XmasiCard;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of lazily loaded bitmaps from assets or external storage and
 * releases unused ones periodically.
 */
class SharedBitmapSystem {
	/**
	 * A "shared" Bitmap instance. Load these through the SharedBitmapSystem's loadBitmap methods.
	 * If a bitmap is unused, it disappears from memory and is reloaded automatically when
	 * requested again.
	 * 
	 * <b>Warning:</b> Since this is intended for large bitmaps, keep in mind that
	 * loading too many of them at once may exhaust the available memory.
	 * 
	 * @see SharedBitmapSystem#loadBitmap(String, AssetManager)
	 * @see SharedBitmapSystem#loadBitmap(String)
	 *
	 */
	static class SharedBitmap {
		/**
		 * The loaded bitmap. It is null if not loaded.
		 */
		public Bitmap mBitmap;
		
		/**
		 * The scaled-down preview. It is null if not loaded.
		 */
		public BitmapDrawable mPreviewBitmap;
		
		/**
		 * Path to bitmap.
		 */
		public final String mPath;
		
		/**
		 * Indicator if the bitmap is stored on an asset or SD card
		 */
		public AssetManager mAssetManager;
		
		
		/**
		 * Number of current users. Bitmaps with a count of zero are released
		 * by the update thread.
		 */
		public int mUsageCounter = 0;
		
		
		/**
		 * Constructor is used by SharedBitmapSystem
		 * 
		 * @param path Path of the wanted bitmap on external storage
		 */
		SharedBitmap(String path) {
			mPath = path;
			mSDBitmapVector.add(this);
		}
		
		/**
		 * Constructor is used by SharedBitmapSystem
		 * 
		 * @param path Asset path of the wanted bitmap
		 * @param assetManager Asset manager used to open the bitmap
		 */
		SharedBitmap(String path, AssetManager assetManager) {
			mPath = path;
			mAssetManager = assetManager;
			mAssetBitmapVector.add(this);
		}
		
		/**
		 * Returns the bitmap.
		 * <i>Note</i>: Beware of the fact that this is <i>not</i> guaranteed to succeed. The
		 * method will return whether a valid bitmap instance, or null.
		 * 
		 * @return Bitmap instance or null
		 */
		public Bitmap getBitmap() {
			synchronized (this) {
				if (mBitmap == null) {
					mBitmap = load();
				}
				return mBitmap;
			}
		}
		
		/**
		 * Returns the "small preview" version of a Bitmap, loading it from the
		 * cache or generating it if necessary.
		 * 
		 * @return A BitmapDrawable, scaled down to a preview version
		 */
		public BitmapDrawable getPreviewBitmap() {
			synchronized (this) {
				if (mPreviewBitmap == null) {
					mPreviewBitmap = loadPreview();
				}
				return mPreviewBitmap;
			}
		}
		
		/**
		 * Loads the bitmap. Used by getBitmap in case the bitmap isn't loaded
		 * 
		 * @return Reference to the bitmap, or null in case method failed
		 */
		private final Bitmap load() {
			return load(1);
		}
		/**
		 * Each call of loadBitmap creates and registers a new entry, so loading one path twice
		 * yields two independent entries in the same list; nothing shown ever removes an entry.
		 */
		private final Bitmap load(int sampleSize) {
			Bitmap uBitmap = null;
			try {
				// Fill options
				BitmapFactory.Options uOptions = new BitmapFactory.Options();
				// The decoder treats values below 1 as 1 and uses powers of two, so a requested 11
				// is decoded as 8.
				uOptions.inSampleSize = sampleSize;
				// Lets the system reclaim the pixel memory of this bitmap under pressure and
				// decode it again on use.
				uOptions.inPurgeable = true;
				uOptions.inInputShareable = true;
				
				if (mAssetManager != null) {
					System.out.println("Loading " + mPath + " via AssetManager (sampled @ " + sampleSize + ")");
					InputStream is = mAssetManager.open(mPath);
					uBitmap = BitmapFactory.decodeStream(is, null, uOptions);
					is.close();
				} else {
					System.out.println("Loading " + mPath + " via SD-Card (sampled @ " + sampleSize + ")");
					uBitmap = BitmapFactory.decodeFile(mPath, uOptions);
				}
			} catch (IOException uException) {
				uException.printStackTrace();
				return null;
			}
			
			return uBitmap;
		}
		/**
		 * Reads the bitmap options for a given file.
		 * With those, the bitmap's size can be inspected, without directly having
		 * to load it.
		 * 
		 * @return Options used for file; the size fields stay unset if the file could not be read.
		 */
		private final BitmapFactory.Options loadSize() {
			// Fill options
			// Retrieve bitmap size only
			BitmapFactory.Options uOptions = new BitmapFactory.Options();
			// Only the header is read: no pixels are allocated, just outWidth and outHeight are
			// filled.
			uOptions.inJustDecodeBounds = true;
			try {
				if (mAssetManager != null) {
					InputStream is = mAssetManager.open(mPath);
					BitmapFactory.decodeStream(is, null, uOptions);
					is.close();
				} else { 
					BitmapFactory.decodeFile(mPath, uOptions);
				}
			} catch (IOException uException) {
				uException.printStackTrace();
			}
			
			return uOptions;
		}
		
		
		public boolean isPreviewCached() {
			File uDir = XmasiCard.sCurrentActivity.getCacheDir();
			// The preview cache mirrors mPath below the app cache directory, so this must build
			// the same file as loadPreview.
			File uTargetDir = new File(uDir, HelperFunctions.ExtractDir(mPath));
			File uFile = new File(uTargetDir, HelperFunctions.StripDir(mPath));
			
			return uFile.exists();
		}
		/**
		 * Loads the preview bitmap. Used by getPreviewBitmap in case the preview isn't loaded
		 * 
		 * @return BitmapDrawable wrapping the preview bitmap
		 */
		private final BitmapDrawable loadPreview() {
			// Re-entrant with the lock already held by getPreviewBitmap; it keeps generation and
			// the cache write in step with kill.
			synchronized (this) {
				Bitmap uBitmap = null;
				BitmapDrawable uBD = null;

				File uDir = XmasiCard.sCurrentActivity.getCacheDir();
				File uTargetDir = new File(uDir, HelperFunctions.ExtractDir(mPath));
				File uFile = new File(uTargetDir, HelperFunctions.StripDir(mPath));
				
				// If the file in cache exists, we can return it
				if (uFile.exists()) {
					System.out.println("Loading Preview for " + mPath + " via Cache");
					// Render from cache
					// Load the bitmap from file
					uBitmap = BitmapFactory.decodeFile(uFile.toString());
					uBD = new BitmapDrawable(uBitmap);
				} else {
					System.out.println("Generating Preview for " + mPath);
					BitmapFactory.Options uOptions = loadSize();
					
					// Convert preview image size from DIP to pixel
					float requiredSize = HelperFunctions.DIPToPixel(60, XmasiCard.sMetrics);
					
					// Load real image
					// Get width/height ratio
					float scaleWidth = requiredSize / uOptions.outWidth;
					// Example: 60 dip at density 1.5 gives 90 px; for a 1024x768 image the scales
					// are 0.088 and 0.117, the smaller is kept, and 1/0.088 truncates to 11.
					float scaleHeight = requiredSize / uOptions.outHeight;

					// Use smaller to not overreach
					float scale = Math.min(scaleWidth, scaleHeight);
					// Reverse
					int sampleSize = (int) (1/scale);
					
					// An image smaller than the preview gives a scale above 1 and a sample size of
					// 0, which decodes at full size.
					uBitmap = load(sampleSize);
					
					// Try to write to cache directory
					try {
						// Create dir
						uTargetDir.mkdirs();
						
						// Write cache file
						// An image that could not be decoded gets no cache file, so a later call
						// tries the image again.
						OutputStream fOut = uBitmap == null ? null : new FileOutputStream(uFile);
						if (fOut != null) {
							// PNG is lossless, so the quality value has no effect; a failed write
							// only loses the cache entry, and the preview in memory is still
							// returned.
							uBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
							fOut.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					uBD = new BitmapDrawable(uBitmap);
				}
				return uBD;
			}
		}
		
		/**
		 * Removes the currently known bitmap instance, so it will be unloaded
		 */
		private void kill() {
			synchronized (this) {
				if ((mBitmap != null) || (mPreviewBitmap != null)) {
					System.out.println("Recycling " + mPath);
				}
				// Only the full bitmap is recycled; the preview is merely dereferenced.
				if (mBitmap != null) mBitmap.recycle();
				mBitmap = null;
				mPreviewBitmap = null;
			}
		}
		
	}
	

	// Bitmaps are registered from any thread while the update thread walks the lists, so each
	// walk goes over a snapshot of the list.
	public static final List<SharedBitmap> mSDBitmapVector = new CopyOnWriteArrayList<SharedBitmap>();
	public static final List<SharedBitmap> mAssetBitmapVector = new CopyOnWriteArrayList<SharedBitmap>();
	public static UpdateThread sUpdateThread;
	
	static class UpdateThread extends Thread {
		public volatile boolean mRunning = true;
		@Override
		public void run() {
			super.run();
			while (mRunning) {
				// Fetch all bitmaps, check if they are unused; if they are, remove them
				for (SharedBitmap b : mAssetBitmapVector) {
					// If the bitmap is used, nothing to do
					if (b.mUsageCounter != 0) continue;
					// Any entry whose mUsageCounter is 0 is released within about one second, so
					// holders must raise the counter while they keep the returned bitmap.
					if ((b.mBitmap != null) || (b.mPreviewBitmap != null)) {
						b.kill();
					}
				}
				for (SharedBitmap b : mSDBitmapVector) {
					// If the bitmap is used, nothing to do
					if (b.mUsageCounter != 0) continue;
					if ((b.mBitmap != null) || (b.mPreviewBitmap != null)) {
						b.kill();
					}
				}
				
				// Sleep 1 sec
				try {
					// Interruption is ignored; the loop ends only when mRunning is cleared,
					// checked once per pass.
					sleep(1000);
				} catch (Exception e) {
				} 
			}
		}
	}
	
	/**
	 * Loads a Bitmap from Assets. Bitmap is loaded only when requested (lazy instantiation).
	 * Unused bitmaps are periodically erased from memory.
	 * 
	 * @param path Asset path of the wanted bitmap
	 * @param assetManager Asset manager used to open the bitmap
	 * @return Bitmap instance, unloaded, for the wanted path
	 */
	public static SharedBitmap loadBitmap(String path, AssetManager assetManager) {
		// A non-null asset manager is what selects asset loading over the file path in load and
		// loadSize.
		return new SharedBitmap(path, assetManager);
	}
	
	/**
	 * Loads a Bitmap from external storage as shared object.
	 * Bitmap is loaded only when requested (lazy instantiation).
	 * Unused bitmaps are periodically erased from memory.
	 * 
	 * <b>Warning</b>: if files on the external storage are removed without
	 * the app's knowledge, loading them will fail.
	 * 
	 * @param path Path of the wanted bitmap on external storage
	 * @return Bitmap instance, unloaded, for the wanted path
	 */
	public static SharedBitmap loadBitmap(String path) {
		return new SharedBitmap(path);
	}
	
	
	/**
	 * Each call starts another thread; replacing sUpdateThread leaves an earlier one running
	 * because only the reference is overwritten.
	 */
	public static void init() {
		// Launch UpdateThread
		sUpdateThread = new UpdateThread();
		sUpdateThread.start();
	}
	
	/**
	 * Stops the update thread and releases all loaded Bitmaps
	 */
	public static void shutdown() {
		// Tell update thread to quit
		if (sUpdateThread != null) sUpdateThread.mRunning = false;
		// The thread may still finish its current pass after the flag is cleared. Entries stay
		// registered, so a later getBitmap reloads them.
		sUpdateThread = null;
		
		for (SharedBitmap s : mAssetBitmapVector) {
			s.kill();
		}
		for (SharedBitmap s : mSDBitmapVector) {
			s.kill();
		}
	}
	
	/**
	 * Caches the preview objects for all known asset and SD card bitmaps.
	 * Since its heavy job, starts in a new Thread, showing a simple
	 * dialog that informs user about ongoing process
	 */
	public final static void cachePreviewObjects() {
		final ProgressDialog pdialog = ProgressDialog.show(XmasiCard.sCurrentActivity, "", "Please wait\nGenerating preview cache\nThis can take a long time,\nand is only done a few times.", true);
		pdialog.show();
		new Thread() {
			@Override
			public void run() {
				// Generate preview bitmaps for all assets
				for (SharedBitmap s : mAssetBitmapVector) {
					// Already cached previews are skipped so their files are not decoded just to
					// warm memory.
					if (s.isPreviewCached()) continue;
					// Generated previews stay in memory only until the update thread sees a usage
					// count of 0.
					s.getPreviewBitmap();
				}
				for (SharedBitmap s : mSDBitmapVector) {
					if (s.isPreviewCached()) continue;
					s.getPreviewBitmap();
				}
				
				pdialog.dismiss();
				
			}
		}.start();
			
	}
	
}
