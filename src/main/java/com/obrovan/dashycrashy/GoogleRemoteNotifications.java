package com.obrovan.dashycrashy;

/**
 * Per-frame hook for remote notifications. Pushes are posted by GoogleRemoteNotificationsReceiver,
 * so there is nothing to drive here yet.
 */
public class GoogleRemoteNotifications
{
	private static GoogleRemoteNotifications sInstance = null;

	/**
	 * Created on first use, as DCCoreAndroid.update calls this every frame without a null check.
	 */
	public static GoogleRemoteNotifications getInstance()
	{
		if ( sInstance == null )
		{
			sInstance = new GoogleRemoteNotifications();
		}
		return sInstance;
	}

	public void update()
	{
	}
}
