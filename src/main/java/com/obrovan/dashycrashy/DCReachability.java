package com.obrovan.dashycrashy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity queries backed by the system ConnectivityManager.
 */
public class DCReachability
{
	/*
	* Returns whether the device has any network connectivity
	*/
	public boolean isReachable()
	{
		ConnectivityManager connectivityManager = getConnectivityManager();
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return isNetworkReachable(networkInfo);	
	}
	
	/*
	* Returns whether the device has WiFi connectivity
	*/
	public boolean isReachableViaWifi()
	{
		ConnectivityManager connectivityManager = getConnectivityManager();
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return isNetworkReachable(networkInfo);
	}
	
	/*
	* Get a handle to the Android connectivity manager
	*/	
	private ConnectivityManager getConnectivityManager()
	{
		final PhoenixApplication application = DCCore.getInstance().getApplication();
		return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	/*
	* Return whether the network info object (from getNetworkInfo or getActiveNetworkInfo) is connected to the network
	*/	
	private boolean isNetworkReachable(NetworkInfo networkInfo)
	{
		// A null NetworkInfo, meaning no active network or no network of that type, counts as
		// unreachable. A connection that is still being set up counts as reachable.
		return (networkInfo == null) == false && networkInfo.isAvailable() == true && networkInfo.isConnectedOrConnecting() == true;
	}
		
	private native void nativeInit();
}
