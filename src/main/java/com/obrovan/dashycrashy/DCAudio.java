package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Tracks audio focus and whether other music is playing. The real resume is deferred to update().
 */
public class DCAudio implements AudioManager.OnAudioFocusChangeListener 
{
	/**
	 * Milliseconds between resume() and the deferred trueResume in update().
	 */
	private static final long TRUE_RESUME_WAIT = 100L;
	
	
	private AudioManager mAudioManager = null;

	private boolean mFirstResume = true;
	private boolean mFirstUpdate = true;
	private boolean mUserMusicPlaying = false;
	private long mResumeWait = 0L; // Time resume() was called; the true resume follows TRUE_RESUME_WAIT ms later
	
	
	public DCAudio()
	{
		mAudioManager = (AudioManager) DCCore.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
		mResumeWait = 0L;
	}
	
	
	@Override
	public void onAudioFocusChange(int focusChange) 
	{
	    switch (focusChange) 
	    {
	    	// Permanent loss of focus to another app is treated as user music playing
	        case(AudioManager.AUDIOFOCUS_LOSS):
	        {
 	        	mUserMusicPlaying = true;
	        	nativeUserMusicState(mUserMusicPlaying);
	            break;
	        }

	        default:
	            break;
	    }
	}
	
	public void update(Activity activity)
	{
		// The first update resumes at once, even without a prior resume() call.
		if ( mFirstUpdate )
		{
			// Clear the flag before resuming
			mFirstUpdate = false;

			trueResume(activity);
		}

		// 0 means no resume is pending. Resume stamped at 1000 ms: an update at 1099 keeps
		// waiting, and one at 1100 resumes.
		if ( mResumeWait != 0L )
		{
			if ( System.currentTimeMillis() - mResumeWait >= TRUE_RESUME_WAIT )
			{
				mResumeWait = 0L;
				
				trueResume(activity);
			}
		}
		
		if ( mUserMusicPlaying )
		{
			if ( !mAudioManager.isMusicActive() )
			{
				// User music stopped, so take audio focus back
				mUserMusicPlaying = false;
				mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,  AudioManager.AUDIOFOCUS_GAIN);
	        	nativeUserMusicState(mUserMusicPlaying);
			}
		}
	}

	public void pause(Activity activity)
	{
		nativePause();

		// Focus is dropped on pause. trueResume requests it again unless user music plays, and
		// update does when user music stops.
		mAudioManager.abandonAudioFocus(this);
	}

	public void resume(Activity activity)
	{
		// Only records the time. update() must keep running for the resume to happen.
		mResumeWait = System.currentTimeMillis();
	}

	
	private void trueResume(Activity activity)
	{
		// Other music is checked only on the first resume. Later resumes use the tracked state.
		if ( mFirstResume )
		{
			mFirstResume = false;
			
			mUserMusicPlaying = mAudioManager.isMusicActive();
		}
		if ( !mUserMusicPlaying )
		{
			// No other music is playing, so take audio focus
			mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}

		nativeUserMusicState(mUserMusicPlaying);

		nativeResume();
	}
	
	
	private native void nativeInit();
	private native void nativePause();
	private native void nativeResume();
	private native void nativeUserMusicState(boolean state);
}
