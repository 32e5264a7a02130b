// Stand-in for the analytics SDK's session listener.
package com.flurry.android;

public interface FlurryAgentListener
{
	void onSessionStarted();
}
