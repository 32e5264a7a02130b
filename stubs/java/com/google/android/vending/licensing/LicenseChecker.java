// Stand-in for the licensing library's checker: there is no licence server, and every check is
// refused at once.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	/**
	 * The refusal's answer. DCLicensingGoogle counts only a nativePlip result of 2 as licensed, and
	 * the engine stand-in's nativePlip returns 0, so this answer is a refusal there.
	 */
	private static final int REASON_NOT_LICENSED = 1;
	private static final int RESPONSE_NOT_LICENSED = 1;

	public LicenseChecker(Context context, Policy policy, String publicKey)
	{
	}

	/**
	 * Answers on the caller's thread, before returning.
	 */
	public void checkAccess(LicenseCheckerCallback callback)
	{
		callback.respond(REASON_NOT_LICENSED, RESPONSE_NOT_LICENSED);
	}

	public void onDestroy()
	{
	}
}
