// Stand-in for Play services' GamesActivityResultCodes: the result a games UI gives when the client must reconnect.
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
