package com.obrovan.dashycrashy;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;

/**
 * Posts the game's notifications and hands the user data of a tapped one to native code, whether
 * the tap started the game or reached it while running.
 */
public class DMNotifications
{
	/**
	 * The action and extras put on the launch intent of every notification posted here. Only an
	 * intent with this action counts as opened from a notification.
	 */
	private static final String NOTIFICATION_ACTION		= "com.obrovan.dashycrashy.action.NOTIFICATION_OPENED";
	private static final String USER_DATA_KEY			= "notification_userdata";
	private static final String IS_LOCAL_KEY			= "notification_islocal";
	private static final String CHANNEL_ID				= "notifications";
	private static final int NOTIFICATION_ID			= 0;

	private Context mContext = null;

	public DMNotifications( Context context )
	{
		mContext = context.getApplicationContext();
	}

	/**
	 * The action and extras are those of the intent that started the activity.
	 */
	public DMNotifications( Activity activity, String action, Bundle extras )
	{
		this( activity );

		handleOpened( action, extras );
	}

	public void newIntent( Activity activity, Intent intent )
	{
		handleOpened( intent.getAction(), intent.getExtras() );
	}

	/**
	 * Notifications with the same tag replace each other. The tag also keeps the launch intents of
	 * different tags apart, so each carries its own user data.
	 */
	public void showNotificationNow( String tag, String message, byte[] userData, boolean isLocal )
	{
		NotificationManager manager = (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE );
		ApplicationInfo appInfo = mContext.getApplicationInfo();
		CharSequence appName = appInfo.loadLabel( mContext.getPackageManager() );

		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage( mContext.getPackageName() );
		intent.setAction( NOTIFICATION_ACTION );
		intent.putExtra( USER_DATA_KEY, userData );
		intent.putExtra( IS_LOCAL_KEY, isLocal );
		PendingIntent pendingIntent = PendingIntent.getActivity( mContext, tag.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT );

		Notification.Builder builder;
		// Channels exist from API 26, and there a notification without one is not shown.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			manager.createNotificationChannel( new NotificationChannel( CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT ) );
			builder = new Notification.Builder( mContext, CHANNEL_ID );
		}
		else
		{
			builder = new Notification.Builder( mContext );
		}
		builder.setContentTitle( appName );
		builder.setContentText( message );
		builder.setSmallIcon( appInfo.icon );
		builder.setContentIntent( pendingIntent );
		builder.setAutoCancel( true );

		manager.notify( tag, NOTIFICATION_ID, builder.build() );
	}

	/**
	 * Clears every notification of the game from the status bar.
	 */
	public void resume( Activity activity )
	{
		NotificationManager manager = (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE );
		manager.cancelAll();
	}

	public void pause( Activity activity )
	{
	}

	private void handleOpened( String action, Bundle extras )
	{
		if ( NOTIFICATION_ACTION.equals( action ) )
		{
			nativeNotificationReceived( extras.getByteArray( USER_DATA_KEY ), extras.getBoolean( IS_LOCAL_KEY ) );
		}
	}

	private native void nativeNotificationReceived( byte[] userData, boolean isLocal );
}
