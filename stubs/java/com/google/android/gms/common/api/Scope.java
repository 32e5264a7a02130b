// Stand-in for Play services' Scope: an OAuth scope name added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Scope
{
	private final String mScopeUri;

	public Scope(String scopeUri)
	{
		mScopeUri = scopeUri;
	}
}
