// Stand-in for Play services' Videos: keeps the capture overlay listener registered for each client; the overlay is a plain Intent.
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public class Videos
{
	public interface CaptureOverlayStateListener
	{
		void onCaptureOverlayStateChanged(int overlayState);
	}

	private final Map<GoogleApiClient, CaptureOverlayStateListener> mListeners = new WeakHashMap<GoogleApiClient, CaptureOverlayStateListener>();

	public void registerCaptureOverlayStateChangedListener(GoogleApiClient client, CaptureOverlayStateListener listener)
	{
		mListeners.put(client, listener);
	}

	public Intent getCaptureOverlayIntent(GoogleApiClient client)
	{
		return new Intent("com.google.android.gms.games.SHOW_CAPTURE_OVERLAY");
	}

	// Stand-in only, for tests: hands a state to the listener registered for the client, as the overlay would (no listener: nothing).
	public void notifyCaptureOverlayStateChanged(GoogleApiClient client, int overlayState)
	{
		CaptureOverlayStateListener listener = mListeners.get(client);
		if (listener != null) listener.onCaptureOverlayStateChanged(overlayState);
	}
}
