/*
 * Adds image loading by URL through Play services' ImageManager, plus an ads handler that is
 * initialized on every resume. loadResourceImage starts one request at a time. The caller polls
 * isResourceImageLoading and isResourceImageLoaded, then reads getLoadedResourceBitmap, which
 * onImageLoaded fills in. The ads handler is passed true only on its first init.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.images.ImageManager;

public class MainActivityGoogle extends MainActivity implements ImageManager.OnImageLoadedListener
{
	/**
	 * These private fields are separate from the parent's fields of the same names and are
	 * assigned again in onCreate.
	 */
	private Context mContext;
	private Activity mActivity;
	
	private ImageManager mImageManager = null;
	/**
	 * Volatile because the flags are set on the calling thread and in the image callback, then
	 * polled from elsewhere.
	 */
	private volatile boolean mIsResourceImageLoading = false;
	private volatile boolean mIsResourceImageLoaded = false;
	private volatile Bitmap mResourceBitmapLoaded = null;

	private AdsHandlerGoogle mAdsHelper = null;
	private boolean mAdsHelperFirstInit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = getApplicationContext();
		mActivity = this;

		mImageManager = ImageManager.create(mContext);

		mAdsHelper = new AdsHandlerGoogle(mActivity);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if(mAdsHelper != null)
		{
			mAdsHelper.init(mAdsHelperFirstInit);
			mAdsHelperFirstInit = false;
		}
	}

	@Override
	public boolean loadResourceImage(String url)
	{
		// A second request while one is loading is refused and not queued.
		if (mIsResourceImageLoading)
		{
			return false;
		}

		final Uri newUri = Uri.parse(url);

		mIsResourceImageLoading = true;
		// Clearing the loaded flag first keeps pollers from taking the old result. The previous
		// bitmap stays in place until the callback replaces it.
		mIsResourceImageLoaded = false;

		mActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The load runs from the UI thread, and its result arrives in onImageLoaded.
				mImageManager.loadImage(MainActivityGoogle.this, newUri);
			}
		});

		return true;
	}

	@Override
	public boolean isResourceImageLoading()
	{
		return mIsResourceImageLoading;
	}

	@Override
	public boolean isResourceImageLoaded()
	{
		return mIsResourceImageLoaded;
	}

	@Override
	public Bitmap getLoadedResourceBitmap()
	{
		return mResourceBitmapLoaded;
	}

	@Override
	public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
	{
		// A failed load gives a null drawable, which still marks the image loaded, so callers must
		// check the bitmap for null. The bitmap is stored before the flags change, so a poller
		// that sees loaded reads the new bitmap.
		mResourceBitmapLoaded = (drawable != null) ? ((BitmapDrawable)drawable).getBitmap() : null;
		mIsResourceImageLoading = false;
		mIsResourceImageLoaded = true;
	}
}
