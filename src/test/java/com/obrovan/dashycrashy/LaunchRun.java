package com.obrovan.dashycrashy;

import org.junit.Test;

/**
 * The game's start (not a test: surefire runs it only by name). GameTest has built
 * MainActivityGoogle with the billing stand-in as the device's store, and called the GL host's
 * onSurfaceCreated, onSurfaceChanged(480, 800) and a first onDrawFrame on the activity's own
 * PhoenixView; this draws a few more frames, then pauses, resumes and finishes the game. With
 * -Dengine.log= the engine stand-in prints what the engine was told to stderr.
 */
public class LaunchRun extends GameTest
{
	@Test
	public void run()
	{
		System.out.println("launch: " + activity.getClass().getSimpleName() + " started on a 480x800 surface");
		for (int i = 0; i < 3; i++)
			frame();
		System.out.println("launch: pause, resume");
		controller.pause();
		controller.resume();
		frame();
		System.out.println("launch: finish");
		activity.finish();
		controller.pause().stop().destroy();
	}
}
