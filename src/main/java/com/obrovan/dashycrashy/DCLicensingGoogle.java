/*
 * Runs licence checks through the Google licensing library and records the outcome as a
 * LicensingResult. The constructor schedules a retry, so a check also runs once update is called
 * past the delay. finishInitialisation builds the checker and checks at once when a public key is
 * available. Replies arrive in respond and applicationError, and getLicensingState reports the
 * current result as an ordinal.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.SuperPolicy;

public class DCLicensingGoogle extends DCLicensing implements LicenseCheckerCallback
{
	private LicenseChecker mChecker;
	private LicensingResult mResult;
	private int mRetryCount;

	// placeholder salt
	private static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private static final int RETRY_COUNT = 5;

	public DCLicensingGoogle()
	{
		mChecker = null;
		mResult = LicensingResult.CHECK_IN_PROGRESS;
		mRetryCount = 0;
		
		doRetry();
	}

	/**
	 * Returns the ordinal, so the LicensingResult order defines the values callers see.
	 */
	public int getLicensingState()
	{
		return mResult.ordinal();
	}

	public void finishInitialisation()
	{
		PhoenixApplication application = DCCore.getInstance().getApplication();
		String publicKey = getPublicKey();
		
		if(publicKey != null)
		{
			String deviceid = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
			AESObfuscator aesObfuscator = new AESObfuscator(getSalt(), application.getPackageName(), deviceid);
			Policy policy = new SuperPolicy(application, aesObfuscator);
			mChecker = new LicenseChecker(application, policy, publicKey);
			
			doCheck();
		}
	}
	
	public String getPublicKey()
	{
		return getGoogleValue();
	}
	
	public byte[] getSalt()
	{
		return SALT;
	}
	
	@Override
	public void applicationError(int errorCode)
	{
		switch (errorCode)
		{
			// Codes other than 1 to 6 leave the result unchanged.
			case 1:
				mResult = LicensingResult.BAD_PACKAGE_NAME;
				break;
			case 2:
				mResult = LicensingResult.BAD_UID;
				break;
			case 3:
				mResult = LicensingResult.NOT_MARKET_MANAGED;
				break;
			case 4:
				mResult = LicensingResult.CHECK_IN_PROGRESS;
				break;
			case 5:
				mResult = LicensingResult.BAD_PUBLIC_KEY;
				break;
			case 6:
				mResult = LicensingResult.BAD_PERMISSION;
				break;
		}
	}

	@Override
	public void respond(int reason, int response)
	{
		// Only a native result of 2 ends checking with a decision; any other reply counts toward
		// the retry limit.
		if(nativePlip(reason, response) == 2)
		{
			if(isLicenseValid() == true)
			{
				mResult = LicensingResult.NOT_LICENSED_PIRATE;
			}
			else
			{
				mResult = LicensingResult.LICENSED;
			}
		}
		else
		{
			mRetryCount++;

			// Example: four failing replies each schedule a retry; the fifth sets NOT_LICENSED and
			// schedules nothing more.
			if(mRetryCount == RETRY_COUNT)
			{
				mResult = LicensingResult.NOT_LICENSED;
			}
			else
			{
				doRetry();
			}
		}
	}

	@Override
	public void doCheck()
	{
		// mChecker stays null when finishInitialisation found no public key or has not run; in
		// that case each check sets BAD_PUBLIC_KEY.
		if(mChecker != null)
		{
			mChecker.checkAccess(this);
		}
		else
		{
			// no checker so something went wrong, report a bad public key
			applicationError(5);
		}
	}

	@Override
	public void destroy(Activity activity)
	{
		if(mChecker != null)
		{
			mChecker.onDestroy();
		}
	}

	private boolean isLicenseValid()
	{
		return false;
	}

	private native String getGoogleValue();
}
