// Stand-in for Play services' Status: a status code, success when it is CommonStatusCodes.SUCCESS.
package com.google.android.gms.common.api;

public final class Status implements Result
{
	private final int mStatusCode;

	public Status(int statusCode)
	{
		mStatusCode = statusCode;
	}

	// The status of a call on this client: success while it is signed in, else sign-in required.
	public static Status of(GoogleApiClient client)
	{
		return new Status(client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	public boolean isSuccess()
	{
		return mStatusCode == CommonStatusCodes.SUCCESS;
	}

	@Override
	public Status getStatus()
	{
		return this;
	}
}
