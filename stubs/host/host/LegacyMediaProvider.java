/*
 * Host stand-in for the gallery's content provider of the app's Android era (stubs/, see README).
 * Robolectric's fake media provider refuses the _data column on insert, as newer Android does for
 * apps with scoped storage; devices of the app's time take it and store the image at that path.
 * This provider hands everything to Robolectric's fake, after turning a given _data path into
 * the relative path and file name the fake stores the image under. Tests and the start register
 * it for MediaStore's authority.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;

public class LegacyMediaProvider extends ContentProvider
{
	private FakeMediaProvider mGallery;

	/** Installs this provider for MediaStore's authority. */
	public static void install()
	{
		Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate()
	{
		mGallery = new FakeMediaProvider();
		mGallery.attachInfo(getContext(), null);
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String data = values.getAsString(MediaStore.MediaColumns.DATA);
		if (data != null)
		{
			// Copied so the caller's values keep their _data entry.
			values = new ContentValues(values);
			values.remove(MediaStore.MediaColumns.DATA);
			String root = Environment.getExternalStorageDirectory().getPath() + "/";
			String path = data.startsWith(root) ? data.substring(root.length()) : data;
			// With root /sdcard/, /sdcard/Pictures/a.jpg gives relative path Pictures/ and name
			// a.jpg; a path outside the root, such as /x/a.jpg, keeps its leading slash and gives
			// /x/.
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, path.substring(0, path.lastIndexOf('/') + 1));
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
		}
		return mGallery.insert(uri, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return mGallery.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public String getType(Uri uri)
	{
		return mGallery.getType(uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return mGallery.delete(uri, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return mGallery.update(uri, values, selection, selectionArgs);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return mGallery.openFile(uri, mode);
	}
}
