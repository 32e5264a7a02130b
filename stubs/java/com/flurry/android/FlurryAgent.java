// Stand-in for the analytics SDK: nothing is sent anywhere. A session starts as soon as the agent
// is built, and every event is written to the Android log under the tag "FlurryAgent".
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	private FlurryAgent()
	{
	}

	public static class Builder
	{
		private FlurryAgentListener mListener = null;

		/**
		 * Ignored: events always go to the log.
		 */
		public Builder withLogEnabled(boolean logEnabled)
		{
			return this;
		}

		public Builder withListener(FlurryAgentListener listener)
		{
			mListener = listener;
			return this;
		}

		/**
		 * Starts the session: the listener hears onSessionStarted through the main looper.
		 */
		public void build(Context context, String apiKey)
		{
			final FlurryAgentListener listener = mListener;
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onSessionStarted();
				}
			});
		}
	}

	public static void logEvent(String eventId, boolean timed)
	{
		Log.i(TAG, "logEvent " + eventId + " timed=" + timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "logEvent " + eventId + " " + parameters);
	}

	public static void endTimedEvent(String eventId)
	{
		Log.i(TAG, "endTimedEvent " + eventId);
	}

	public static void endTimedEvent(String eventId, Map<String, String> parameters)
	{
		Log.i(TAG, "endTimedEvent " + eventId + " " + parameters);
	}
}
