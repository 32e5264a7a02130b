package com.obrovan.dashycrashy;

import android.app.Activity;

/**
 * Advertising module with empty default handlers for the activity lifecycle.
 */

public class DMAdvertising {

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
	 * Gives the chance for any specific handling when the back key is pressed.
	 */
	public boolean backPressed() { return false; }

	/**
	 * Gives the chance for any specific handling when the activity is destroyed.
	 */
	public void destroy(Activity activity) {}
	
	/**
	 * Gives the chance for any specific handling when we try to update the app.
	 */
	public void update(Activity activity) {}
}
