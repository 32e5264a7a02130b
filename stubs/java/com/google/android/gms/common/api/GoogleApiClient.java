// Stand-in for Play services' GoogleApiClient: no service is reached; connect() signs in the one local player, reporting onConnected through the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder
	{
		private final ConnectionCallbacks mCallbacks;

		// The stand-in never fails to connect, so the failure listener is never called.
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			mCallbacks = callbacks;
		}

		public Builder addApi(Api api)
		{
			return this;
		}

		public Builder addScope(Scope scope)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(mCallbacks);
		}
	}

	private final ConnectionCallbacks mCallbacks;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mConnecting = false;
	private boolean mConnected = false;

	private GoogleApiClient(ConnectionCallbacks callbacks)
	{
		mCallbacks = callbacks;
	}

	// Does nothing when already connected or connecting; a disconnect before the main looper runs cancels it.
	public void connect()
	{
		if (mConnected || mConnecting) return;

		mConnecting = true;
		mMainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!mConnecting) return;

				mConnecting = false;
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect()
	{
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected()
	{
		return mConnected;
	}
}
