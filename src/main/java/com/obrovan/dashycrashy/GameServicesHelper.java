package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.plus.Plus;

/**
 * Owns the GoogleApiClient for the Play Games APIs and answers every sign-in attempt to its
 * listener as succeeded or failed. Only a sign-in the player asked for shows the service's
 * resolution UI for a failure; that UI's answer comes back through onActivityResult.
 */
public class GameServicesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();
		void onSignInSucceeded();
	}

	/**
	 * Why the last sign-in failed: the service's error code, and the result of the resolution
	 * activity (NO_ACTIVITY_RESULT when none ran).
	 */
	public static class SignInFailureReason
	{
		public static final int NO_ACTIVITY_RESULT = Integer.MIN_VALUE;

		public final int mServiceErrorCode;
		public final int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode)
		{
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}
	}

	// Request code of the sign-in resolution activity.
	private static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private final int mClientsMask;
	private GameHelperListener mListener = null;
	private GoogleApiClient mApiClient = null;

	// Cleared when the player cancels or signs out: no automatic sign-in until the player asks.
	private boolean mConnectOnStart = true;
	// The sign-in in progress was asked for by the player, so a failure may show its resolution UI.
	private boolean mUserInitiated = false;
	// The resolution UI is showing; its answer arrives in onActivityResult.
	private boolean mResolving = false;
	private ConnectionResult mConnectionResult = null;
	private SignInFailureReason mSignInFailureReason = null;
	private String mInvitationId = null;

	public GameServicesHelper(Activity activity, int clientsMask)
	{
		mActivity = activity;
		mClientsMask = clientsMask;
	}

	/**
	 * Builds the client for the APIs in the mask. Connecting waits for onStart or a sign-in call.
	 */
	public void setup(GameHelperListener listener)
	{
		mListener = listener;

		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mClientsMask & DMSocialServicesGoogle.CLIENT_GAMES) != 0)
		{
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		}
		if ((mClientsMask & DMSocialServicesGoogle.CLIENT_PLUS) != 0)
		{
			builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
		}
		mApiClient = builder.build();
	}

	public void onStart(Activity activity)
	{
		mActivity = activity;

		// While the resolution UI is showing, its answer decides what happens next.
		if (mConnectOnStart && !mResolving)
		{
			mApiClient.connect();
		}
	}

	public void onStop()
	{
		mApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn()
	{
		mConnectOnStart = true;
		mUserInitiated = true;
		signIn();
	}

	public void beginAutomatedSignIn()
	{
		mUserInitiated = false;
		signIn();
	}

	/**
	 * Takes the answer of the resolution UI; other request codes are not this helper's.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		if (requestCode != RC_RESOLVE) return;

		mResolving = false;

		if (responseCode == Activity.RESULT_OK)
		{
			// The player resolved the problem, so connect again.
			mApiClient.connect();
		}
		else
		{
			if (responseCode == Activity.RESULT_CANCELED)
			{
				mConnectOnStart = false;
			}
			signInFailed(new SignInFailureReason(mConnectionResult.getErrorCode(), responseCode));
		}
	}

	public boolean isSignedIn()
	{
		return mApiClient.isConnected();
	}

	public GoogleApiClient getApiClient()
	{
		return mApiClient;
	}

	public void signOut()
	{
		// The player chose to sign out: no automatic sign-in until the player asks again.
		mConnectOnStart = false;

		if (!mApiClient.isConnected()) return;

		if ((mClientsMask & DMSocialServicesGoogle.CLIENT_GAMES) != 0)
		{
			Games.signOut(mApiClient);
		}
		mApiClient.disconnect();
	}

	public void disconnect()
	{
		mApiClient.disconnect();
	}

	public void reconnectClient()
	{
		mApiClient.disconnect();
		mApiClient.connect();
	}

	public void forceSignInCancellations()
	{
		mConnectOnStart = false;
	}

	public String getInvitationId()
	{
		return mInvitationId;
	}

	public boolean hasSignInError()
	{
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError()
	{
		return mSignInFailureReason;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mConnectionResult = null;
		mSignInFailureReason = null;
		mUserInitiated = false;

		// The game may have been opened from a multiplayer invitation.
		if (connectionHint != null)
		{
			Invitation invitation = connectionHint.getParcelable(Multiplayer.EXTRA_INVITATION);
			if (invitation != null)
			{
				mInvitationId = invitation.getInvitationId();
			}
		}

		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// The client restores the connection by itself.
		Log.d("Google Play Games", "Connection suspended (" + cause + ")");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// The resolution UI already showing answers this attempt.
		if (mResolving) return;

		mConnectionResult = result;

		if (mUserInitiated && result.hasResolution())
		{
			try
			{
				mResolving = true;
				result.startResolutionForResult(mActivity, RC_RESOLVE);
			}
			catch (IntentSender.SendIntentException e)
			{
				mResolving = false;
				signInFailed(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT));
			}
		}
		else
		{
			signInFailed(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT));
		}
	}

	// Already signed in: that answers at once; else connecting answers through the client's callbacks.
	private void signIn()
	{
		if (mApiClient.isConnected())
		{
			mListener.onSignInSucceeded();
		}
		else
		{
			mApiClient.connect();
		}
	}

	private void signInFailed(SignInFailureReason reason)
	{
		mSignInFailureReason = reason;
		mUserInitiated = false;
		mListener.onSignInFailed();
	}
}
