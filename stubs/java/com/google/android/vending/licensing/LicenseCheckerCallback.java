// Stand-in for the licensing library's callback: the two answers DCLicensingGoogle implements.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
	void respond(int reason, int response);

	void applicationError(int errorCode);
}
