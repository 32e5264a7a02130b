/*
 * Carries Android touch, key and motion-sensor input into native code. Touches are appended to the
 * write half of a two-buffer TouchSync as events arrive, and updateTouches swaps the halves and
 * hands the filled half to native in one batch. setupAccelerometer registers a listener for the
 * chosen mode's sensor. Lacking that sensor, it registers a low-pass filter over the raw
 * accelerometer that derives gravity or user acceleration and forwards it through the same
 * listener, which remaps axes to the display rotation. pause and resume drop and restore sensor
 * registration while a mode is set, and closeAccelerometer clears the mode.
 */
package com.obrovan.dashycrashy;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

public class DCInput
{
	public DCInput()
	{
		PhoenixApplication application = DCCore.getInstance().getApplication();
		
		mTouchSync = new TouchSync();
		mSensorManager = (SensorManager)application.getSystemService(Context.SENSOR_SERVICE);
		// INVALID means no sensor mode is active; pause and resume leave the sensors alone while
		// it holds.
		mAccelerometerMode = AccelerometerMode.INVALID;
		
		WindowManager windowManager = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = windowManager.getDefaultDisplay();
		
		mAccelerometerListener = new SensorEventListener()
		{
			DCPlatform mDCPlatform;
			
			@Override
			public void onSensorChanged(SensorEvent event)
			{
				// The platform is fetched lazily and cached; events that arrive before it exists
				// are dropped.
				if(mDCPlatform == null)
				{
					mDCPlatform = DCCore.getInstance().getDCPlatform();
					if(mDCPlatform == null)
					{
						return;
					}
				}
				
				// Remaps device axes to screen axes: at ROTATION_0 a raw (1, 2, 9.8) is sent as
				// (-2, 1, 9.8). A rotation outside the four constants sends nothing.
				switch(mDisplay.getRotation())
				{
					case Surface.ROTATION_0:
						nativeUpdateAccelerometer(-event.values[1], event.values[0], event.values[2]);
						break;
					case Surface.ROTATION_90:
						nativeUpdateAccelerometer(-event.values[0], -event.values[1], event.values[2]);
						break;
					case Surface.ROTATION_180:
						nativeUpdateAccelerometer(event.values[1], -event.values[0], event.values[2]);
						break;
					case Surface.ROTATION_270:
						nativeUpdateAccelerometer(event.values[0], event.values[1], event.values[2]);
						break;
					default:
						break;
				}
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}
		};
		
		mAccelerometerFilterListener = new SensorEventListener()
		{
			// Running gravity estimate, kept between events and starting at zero, so early
			// readings come out low until it settles.
			float[] mGravity = new float[]{0.0f, 0.0f, 0.0f};
			
			@Override
			public void onSensorChanged(SensorEvent event)
			{
				// Low-pass filter: each sample adds 20% to the estimate. With a steady raw z of
				// 9.8, gravity z is 1.96 after one event and 3.528 after two.
				final float alpha = 0.8f;
				
				mGravity[0] = alpha * mGravity[0] + (1.0f - alpha) * event.values[0];
				mGravity[1] = alpha * mGravity[1] + (1.0f - alpha) * event.values[1];
				mGravity[2] = alpha * mGravity[2] + (1.0f - alpha) * event.values[2];
				
				switch(mAccelerometerMode)
				{
					case GRAVITY:
						// The event's values are overwritten in place so the direct listener
						// applies the same rotation remap. ROLL_PITCH_YAW and INVALID update the
						// estimate but forward nothing.
						event.values[0] = mGravity[0];
						event.values[1] = mGravity[1];
						event.values[2] = mGravity[2];
						mAccelerometerListener.onSensorChanged(event);
						break;
					case USER_ACCELERATION:
						event.values[0] = event.values[0] - mGravity[0];
						event.values[1] = event.values[1] - mGravity[1];
						event.values[2] = event.values[2] - mGravity[2];
						mAccelerometerListener.onSensorChanged(event);
						break;
					default:
						break;
				}
			}
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}
		};
		
		nativeInit();
	}
	
	public void pause(Activity activity)
	{
		if(mAccelerometerMode != AccelerometerMode.INVALID)
		{
			mSensorManager.unregisterListener(mAccelerometerListener);
			mSensorManager.unregisterListener(mAccelerometerFilterListener);
		}
	}
	
	public void resume(Activity activity)
	{
		if(mAccelerometerMode != AccelerometerMode.INVALID)
		{
			// Re-registers for the stored mode; setupAccelerometer takes an ordinal and converts
			// it back.
			setupAccelerometer(mAccelerometerMode.ordinal());
		}
	}
	
	public void processTouchEvent(MotionEvent ev)
	{
		//get the DCCore if we don't have it already
		if(mDCCore == null)
		{
			mDCCore = DCCore.getInstance();
		}
		
		// The action applies only to the pointer at actionIndex; every other pointer in the event
		// is reported as MOVED, or CANCELLED on a cancel.
		final int actionIndex = ev.getActionIndex();
		final int actionMask = ev.getActionMasked();
		// Event time in milliseconds, narrowed to int, so it wraps once it exceeds
		// Integer.MAX_VALUE.
		final int timeStamp = (int)ev.getEventTime();
		final int count = ev.getPointerCount();
		
		// One entry is written per pointer, so a three-finger move adds three entries; entries
		// past MAXTOUCHEVENTS before the next swap are dropped by addTouch.
		for(int i = 0; i < count; i++)
		{
			//get the event data
			final float x = ev.getX(i);
			final float y = ev.getY(i);
			final int pointerID = ev.getPointerId(i);
			
			final TouchPhase touchPhase;
			
			//get the touch phase
			if(i == actionIndex)
			{
				switch(actionMask)
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						touchPhase = TouchPhase.BEGAN;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						touchPhase = TouchPhase.ENDED;
						break;
					case MotionEvent.ACTION_MOVE:
						touchPhase = TouchPhase.MOVED;
						break;
					case MotionEvent.ACTION_CANCEL:
						touchPhase = TouchPhase.CANCELLED;
						break;
					default:
						touchPhase = TouchPhase.INVALID;
						break;
				}
			}
			else
			{
				// A cancel ends every pointer of the gesture.
				touchPhase = (actionMask == MotionEvent.ACTION_CANCEL) ? TouchPhase.CANCELLED : TouchPhase.MOVED;
			}
			
			//add to the buffer
			mTouchSync.addToWriteBuffer(pointerID, touchPhase.ordinal(), x, y, timeStamp);
		}
	}
	
	public boolean processKey(int keyCode, KeyEvent event)
	{
		//return true if we handled the event
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back is forwarded with the native result negated: when native returns true this
				// returns false, leaving the key to the system.
				return nativeProcessKey(keyCode, event.getAction() == KeyEvent.ACTION_DOWN) == false;
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// The flag is true only for ACTION_DOWN, so every other action is forwarded as key
				// up. These keys are always reported as handled.
				nativeProcessKey(keyCode, event.getAction() == KeyEvent.ACTION_DOWN);
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * After the swap, the read half holds the touches gathered since the previous swap, and the
	 * new write half starts empty.
	 */
	public void updateTouches()
	{
		//update the touch buffer and get the read buffer
		mTouchSync.swapBuffer();
		// Not synchronized; writers only touch the other half until the next swap.
		TouchBuffer readTouchBuffer = mTouchSync.getReadBuffer();
		
		//only update the native layer if we actually have touches
		if(readTouchBuffer.mTouchCount > 0)
		{
			nativeUpdateTouches(readTouchBuffer.mTouches, readTouchBuffer.mTouchCount);
		}
	}
	
	public void resetTouches()
	{
		// Discards the touches gathered since the last swap before native clears its own state.
		mTouchSync.resetBuffer();
		nativeResetTouches();
	}
	
	public void setupAccelerometer(int accelerometerMode)
	{
		Sensor sensor;
		
		// Takes an ordinal: 3 selects INVALID and returns below without registering; a value
		// outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		mAccelerometerMode = AccelerometerMode.values()[accelerometerMode];
		
		//get the appropriate sensor for the mode type
		switch(mAccelerometerMode)
		{
			case GRAVITY:
				sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
				break;
			case USER_ACCELERATION:
				sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
				break;
			case ROLL_PITCH_YAW:
				sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
				break;
			default:
				return;
		}
		
		// Without the mode's own sensor, the raw accelerometer is filtered instead; for
		// ROLL_PITCH_YAW the filter listener forwards nothing.
		if(sensor != null)
		{
			mSensorManager.registerListener(mAccelerometerListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
		else
		{
			//if that sensor did not exist try and filter the raw accelerometer
			sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if(sensor != null)
			{
				mSensorManager.registerListener(mAccelerometerFilterListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
	}
	
	public void closeAccelerometer()
	{
		mSensorManager.unregisterListener(mAccelerometerListener);
		mSensorManager.unregisterListener(mAccelerometerFilterListener);
		// Resets the mode so that pause and resume stop re-registering.
		mAccelerometerMode = AccelerometerMode.INVALID;
	}
	
	//singleton instance
	private DCCore mDCCore;
	
	private TouchSync mTouchSync;
	private SensorEventListener mAccelerometerListener;
	private SensorEventListener mAccelerometerFilterListener;
	private Display mDisplay;
	private SensorManager mSensorManager;
	private AccelerometerMode mAccelerometerMode;
	
	/**
	 * Caps the entries one TouchBuffer holds between swaps.
	 */
	public static final int MAXTOUCHEVENTS = 64;
	public static final int MAXTOUCHES = 8;
	
	/**
	 * Holds two TouchBuffers: mAccessIndex selects the read half and (mAccessIndex + 1) & 1 the
	 * write half. Each method that writes to the write half or flips the index locks this object.
	 */
	private class TouchSync
	{
		private int mAccessIndex;
		private TouchBuffer[] mBuffers = new TouchBuffer[2];
		
		public TouchSync()
		{
			for(int i = 0; i < 2; i++)
			{
				mBuffers[i] = new TouchBuffer();
			}
			mAccessIndex = 0;
		}
		
		public void resetBuffer()
		{
			synchronized(this)
			{
				TouchBuffer writeTouchBuffer = mBuffers[(mAccessIndex + 1) & 1];
				writeTouchBuffer.reset();
			}
		}
		
		public void swapBuffer()
		{
			synchronized(this)
			{
				TouchBuffer currentWriteTouchBuffer = mBuffers[mAccessIndex];
				// The outgoing read half is cleared before it becomes the write half.
				currentWriteTouchBuffer.reset();
				
				mAccessIndex = (mAccessIndex + 1) & 1;
			}
		}
		
		public TouchBuffer getReadBuffer()
		{
			return mBuffers[mAccessIndex];
		}
		
		public void addToWriteBuffer(int pointerID, int touchPhase, float x, float y, int timeStamp)
		{
			synchronized(this)
			{
				TouchBuffer currentWriteTouchBuffer = mBuffers[(mAccessIndex + 1) & 1];
				currentWriteTouchBuffer.addTouch(pointerID, touchPhase, x, y, timeStamp);
			}
		}
	}
	
	/**
	 * Ordinals are passed to native as the phase, so the order of the constants matters.
	 */
	public enum TouchPhase
	{
		INVALID,
		BEGAN,
		MOVED,
		STATIONARY,
		ENDED,
		CANCELLED
	}
	
	/**
	 * The ordinals are the values setupAccelerometer accepts.
	 */
	public enum AccelerometerMode
	{
		GRAVITY,
		USER_ACCELERATION,
		ROLL_PITCH_YAW,
		INVALID
	}
	
	public class TouchBuffer
	{
		/**
		 * Touch objects are created once and overwritten in place, so adding a touch allocates
		 * nothing.
		 */
		public Touch[] mTouches = new Touch[MAXTOUCHEVENTS];
		public int mTouchCount;
		
		public TouchBuffer()
		{
			for(int i = 0; i < MAXTOUCHEVENTS; ++i)
			{
				mTouches[i] = new Touch();
			}
		}
		
		public void reset()
		{
			mTouchCount = 0;
		}
		
		public void addTouch(int pointerID, int touchPhase, float x, float y, int timeStamp)
		{
			// Touches beyond MAXTOUCHEVENTS are silently discarded.
			if(mTouchCount < MAXTOUCHEVENTS)
			{
				mTouches[mTouchCount].mPointerID = pointerID;
				mTouches[mTouchCount].mPhase = touchPhase;
				mTouches[mTouchCount].mX = x;
				mTouches[mTouchCount].mY = y;
				mTouches[mTouchCount].mTimeStamp = timeStamp;
				
				mTouchCount++;
			}
		}
	}
	
	public class Touch
	{
		public int mPointerID;
		public int mPhase;
		public float mX;
		public float mY;
		public int mTimeStamp;
	};
	
	private native void nativeInit();
	
	private native boolean nativeProcessKey(int keyCode, boolean down);
	
	private native void nativeUpdateTouches(Touch[] touches, int touchCount);
	
	private native void nativeResetTouches();
	
	private native void nativeUpdateAccelerometer(float x, float y, float z);
};
