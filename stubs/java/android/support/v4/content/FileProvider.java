// Replacement for the support library's FileProvider (served only as an AAR): gives content Uris
// for files under the app's data dir and serves them back, read only.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uses each file's path below the app's data dir as its Uri, unlike the library class, which
 * serves only roots named in its paths XML.
 */
public class FileProvider extends ContentProvider
{
	public static Uri getUriForFile(Context context, String authority, File file)
	{
		String root = dataDir(context);
		String path;
		try
		{
			path = file.getCanonicalPath();
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Failed to resolve " + file, e);
		}
		if (!path.startsWith(root + "/"))
			throw new IllegalArgumentException("Not under the app's data dir: " + path);

		return new Uri.Builder().scheme("content").authority(authority).encodedPath(Uri.encode(path.substring(root.length()), "/")).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File file = new File(dataDir(getContext()), uri.getPath());
		// Ignores mode, always read only, unlike the library class.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static String dataDir(Context context)
	{
		try
		{
			return new File(context.getApplicationInfo().dataDir).getCanonicalPath();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException("read only");
	}
}
