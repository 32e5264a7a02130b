/*
 * Base for licence checks with a timed retry: doRetry stamps the current time, and the first
 * update call after 5000 ms runs doCheck and clears the stamp, so one doRetry yields one check.
 * Subclasses supply doCheck and the state value.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;

public abstract class DCLicensing
{
	protected enum LicensingResult
	{
		NOT_LICENSED,
		BAD_PACKAGE_NAME,
		BAD_UID,
		LICENSED,
		NOT_MARKET_MANAGED,
		CHECK_IN_PROGRESS,
		BAD_PUBLIC_KEY,
		BAD_PERMISSION,
		NOT_LICENSED_PIRATE
	}

	public abstract int getLicensingState();

	public void finishInitialisation()
	{

	}

	protected void doRetry()
	{
		// call this instead of doCheck to make sure we wait for the retry delay
		mRetryStart = System.currentTimeMillis();
	}

	protected abstract void doCheck();

	public void destroy(Activity activity)
	{

	}

	public void update()
	{
		// A zero stamp means no retry is pending.
		if(mRetryStart != 0)
		{
			if((System.currentTimeMillis() - mRetryStart) >= RETRY_DELAY)
			{
				mRetryStart = 0;
				doCheck();
			}
		}
	}

	protected native int nativePlip(int value1, int value2);

	private long mRetryStart;
	private static final int RETRY_DELAY = 5000; // 5 seconds
}
