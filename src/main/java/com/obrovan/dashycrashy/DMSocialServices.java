package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Intent;

/**
 * Social services module (sign-in and scoring) with empty default handlers for the activity
 * lifecycle; a platform variant supplies the scoring methods.
 */

public abstract class DMSocialServices {

	/**
	 * Called when the module is started.
	 */
	public void start(Activity activity) {}

	/**
	 * Stop and clean up anything you need to clean up here.
	 */
	public void stop(Activity activity) {}


	/**
	 * Called from the activity when it resumes.
	 */
	public void resume(Activity activity) {}


	/**
	 * Called from the activity when it pauses.
	 */
	public void pause(Activity activity) {}

	/**
	 * Gives the chance for any specific handling when the activity is destroyed.
	 */
	public void destroy(Activity activity) {}

	/**
	 * Gives the chance for any specific handling when we try to update the app.
	 */
	public void update(Activity activity) {}

	/**
	 * Called with the result of an activity started for a result.
	 */
	public void activityResult(int requestCode, int resultCode, Intent intent) {}

	/**
	 * Scoring access every platform variant provides.
	 */
	public abstract String getScoringCurentPlayerDisplayName();
	public abstract String getScoringCurrentPlayerID();
	public abstract String getScoringLastPlayerID();
	public abstract boolean isScoringSupported();
	public abstract boolean isScoringSignedIn();
	public abstract boolean isScoringSigningIn();
	public abstract void scoringSignIn(boolean userRequested);
	public abstract void scoringSignOut();
}
