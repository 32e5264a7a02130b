/*
 * Wraps Flurry event logging for native code. The first construction starts a Flurry session and
 * becomes the shared instance. Once the session starts, the native side is initialised and logging
 * is switched on; until then every log or end call is silently dropped.
 */
package com.obrovan.dashycrashy;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;

public class AnalyticsHandler 
{
	private static AnalyticsHandler s_instance = null;
	
	
	private static boolean s_initialised = false;
	private static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";

	
	/**
	 * Later constructions do nothing, and instance() keeps returning the first object.
	 */
	public AnalyticsHandler()
	{
		if ( null == s_instance )
		{
			s_instance = this;
			
			new FlurryAgent.Builder().withLogEnabled(false)
				.withListener(
					new FlurryAgentListener()
					{
		                @Override
						public void onSessionStarted() 
		                {
		                	initialise();
		                	// Set only after native initialise() returns, so logging opens only
		                	// once the session has started.
		                	s_initialised = true;
		                }
		            })
			  .build(DCCore.getInstance().getActivity(), FLURRY_ID);
		}
	}

	public static AnalyticsHandler instance()
	{
		return s_instance;
	}

	public static boolean isInitialised()
	{
		return s_initialised;
	}
	
	public void analyticsLogSimpleEvent(String eventID, boolean timed)
	{
		if ( isInitialised() )
		{
			FlurryAgent.logEvent(eventID, timed);
		}
	}
	
	
	public void analyticsLogEvent(String eventID, String[] keyValuePairs)
	{	
		if ( isInitialised() )
		{
			HashMap<String, String> params = new HashMap<String, String>();
			// Entries are read as key, value pairs. An odd trailing entry is ignored, so 5 entries
			// give 2 pairs, and a repeated key keeps its last value.
			for ( int i = 0; i < (keyValuePairs.length/2); ++i )
			{
				params.put(keyValuePairs[i*2], keyValuePairs[i*2+1]);
			}
	
			FlurryAgent.logEvent(eventID, params);
		}
	}
	
	
	public void analyticsEndSimpleTimedEvent(String eventID)
	{
		if ( isInitialised() )
		{
			FlurryAgent.endTimedEvent(eventID);
		}
	}
	

	/**
	 * Ends a timed event with parameters, reading the pairs the same way as analyticsLogEvent.
	 */
	public void analyticsEndTimedEvent(String eventID, String[] keyValuePairs)
	{
		if ( isInitialised() )
		{
			HashMap<String, String> params = new HashMap<String, String>();
			for ( int i = 0; i < (keyValuePairs.length/2); ++i )
			{
				params.put(keyValuePairs[i*2], keyValuePairs[i*2+1]);
			}
	
			FlurryAgent.endTimedEvent(eventID, params);
		}
	}
	

	public static native void initialise();
	public static native void destroy();
}
