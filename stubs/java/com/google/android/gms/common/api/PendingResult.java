// Stand-in for Play services' PendingResult: holds an already known result and hands it to the callback through the main looper.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result>
{
	private final R mResult;

	public PendingResult(R result)
	{
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onResult(mResult);
			}
		});
	}
}
