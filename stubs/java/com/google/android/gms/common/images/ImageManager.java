// Stand-in for Play services' ImageManager: decodes the image a file or content Uri names and hands it to the listener on the main thread, with a null drawable when it cannot.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public final class ImageManager
{
	public interface OnImageLoadedListener
	{
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private ImageManager(Context context)
	{
		mContext = context;
	}

	public static ImageManager create(Context context)
	{
		return new ImageManager(context);
	}

	// Decodes at once; the listener hears through the main looper.
	public void loadImage(final OnImageLoadedListener listener, final Uri uri)
	{
		Drawable drawable = null;
		try (InputStream in = mContext.getContentResolver().openInputStream(uri))
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null) drawable = new BitmapDrawable(mContext.getResources(), bitmap);
		}
		catch (Exception e)
		{
			// Unreadable: the listener gets a null drawable.
		}

		final Drawable loaded = drawable;
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onImageLoaded(uri, loaded, true);
			}
		});
	}
}
