package com.obrovan.dashycrashy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class DCAppRateGoogle extends DCAppRate
{
	/**
	 * Appending the package name gives a market: URI for the store app. Nothing opens if nothing
	 * handles it.
	 */
	private static final String APP_STORE_URI = "market://details?id=";
	
	
	@Override
	protected void showAppStorePage()
	{
	    DCCore core = DCCore.getInstance();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(APP_STORE_URI + core.getDCApp().getPackageName()));
		try
		{
			core.getActivity().startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
		}
	}
}
