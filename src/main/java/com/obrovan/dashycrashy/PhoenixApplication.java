package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.Application;

/**
 * Holds the activity the game currently runs in, for the modules that reach it through DCCore.
 */
public class PhoenixApplication extends Application
{
	private Activity mActivity = null;

	public Activity getActivity()
	{
		return mActivity;
	}

	public void setActivity(Activity activity)
	{
		mActivity = activity;
	}
}
