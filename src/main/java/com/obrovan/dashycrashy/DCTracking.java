/*
 * Declares tracking setup and purchase-event calls, whose bodies take no action, and a native
 * initialisation hook.
 */
package com.obrovan.dashycrashy;

import android.app.Application;
import android.content.Context;

public class DCTracking
{
	public void setup(Application application, String trackingID)
	{
	}
	
	public void purchaseEventData(String eventType, String currency, double value)
	{
	}
	
	protected native void nativeInit();
	
	private boolean mEnabled;
	private Context mContext;
};
