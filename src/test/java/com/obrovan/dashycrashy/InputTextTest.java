/*
 * Exercises DCInput's accelerometer handling through Robolectric's sensor manager and
 * TextRenderer's measuring and drawing of UTF-8 text in asset fonts. Each sent reading is checked
 * against the nativeUpdateAccelerometer lines it produced. The sensor tests cover axis remapping
 * for display rotation, dropped readings while paused, listener registration kept across resume
 * until closeAccelerometer, and the smoothing used when only a raw accelerometer exists.
 */
package com.obrovan.dashycrashy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

/** The accelerometer modes of DCInput and the text renderer, as the engine calls them. */
public class InputTextTest extends GameTest
{
	private ShadowSensorManager sensors()
	{
		return shadowOf((SensorManager) activity.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** One reading of the sensor; returns what reached the engine. */
	private List<String> send(Sensor sensor, float... values) throws Exception
	{
		markEngine();
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
		// Marking first limits the result to this reading; an empty list means no listener
		// received it.
		return engine("DCInput.nativeUpdateAccelerometer");
	}

	@Test
	public void gravityIsRemappedForTheRotationKeptOverPauseAndStoppedByClose() throws Exception
	{
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
		sensors().addSensor(gravity);
		DCInput input = DCCore.getInstance().getDCInput();
		input.setupAccelerometer(DCInput.AccelerometerMode.GRAVITY.ordinal());
		// At rotation 0, (x, y, z) reaches the engine as (-y, x, z), so (1, 2, 3) becomes (-2, 1,
		// 3); at 90 degrees it becomes (-x, -y, z), giving (-1, -2, 3).
		assertEquals(List.of("DCInput.nativeUpdateAccelerometer(-2, 1, 3)"), send(gravity, 1, 2, 3));
		shadowOf(((WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertEquals(List.of("DCInput.nativeUpdateAccelerometer(-1, -2, 3)"), send(gravity, 1, 2, 3));

		controller.pause();
		// Paused, readings are dropped; resume registers the listener again because the chosen
		// mode is kept.
		assertEquals(List.of(), send(gravity, 1, 2, 3));
		controller.resume();
		assertEquals(1, send(gravity, 1, 2, 3).size());

		input.closeAccelerometer();
		// After closeAccelerometer, even a pause and resume must not bring the listener back.
		assertEquals(List.of(), send(gravity, 1, 2, 3));
		controller.pause();
		controller.resume();
		assertEquals(List.of(), send(gravity, 1, 2, 3));
	}

	@Test
	public void withoutAGravitySensorTheRawAccelerometerIsLowPassFiltered() throws Exception
	{
		Sensor raw = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(raw);
		DCCore.getInstance().getDCInput().setupAccelerometer(DCInput.AccelerometerMode.GRAVITY.ordinal());
		// The raw y of 10 is remapped to an engine x of -10 and smoothed from 0: each step moves
		// 20% of the gap, so 0 + 0.2 × (-10) = -2, then -2 + 0.2 × (-10 + 2) = -3.6.
		assertEquals(List.of("DCInput.nativeUpdateAccelerometer(-2, 0, 0)"), send(raw, 0, 10, 0));
		assertEquals(List.of("DCInput.nativeUpdateAccelerometer(-3.6, 0, 0)"), send(raw, 0, 10, 0));
	}

	private static byte[] utf8(String s)
	{
		return s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * True once any byte is nonzero, meaning the render wrote something.
	 */
	private static boolean drawn(byte[] pixels)
	{
		for (byte b : pixels)
			if (b != 0)
				return true;
		return false;
	}

	@Test
	public void textFromAnAssetFontMeasuresAndRenders()
	{
		TextRenderer text = TextRenderer.instance();
		// An unknown font name gives a reference width, and the asset font must differ from it by
		// more than half a unit.
		text.setRenderText(utf8("Crash"), 40, 2048, 0, utf8("Unknown"), 0, 0, null);
		float fallback = text.getStringWidth();
		text.setRenderText(utf8("Crash"), 40, 2048, 0, utf8("Dashy"), 0, 0, null);
		float width = text.getStringWidth();
		assertTrue(width > 0);
		assertNotEquals(fallback, width, 0.5f);
		assertTrue(drawn(text.performTextRender(1, 256, 64)));
	}

	@Test
	public void wrapAndBoldSegmentsUseTheLayoutAndTheWrapWidthBoundsTheWidth()
	{
		TextRenderer text = TextRenderer.instance();
		text.setRenderText(utf8("Crash"), 40, 300, 1, utf8("Geogrotesque-SemiBold"), 0, 0, null);
		// The height of one word serves as a single line for the comparison below.
		float line = text.getStringHeight();
		assertTrue(text.getStringWidth() < 300);

		// Width 120 acts as a bound: this sentence is wider, so it wraps, its measured width
		// equals 120 and its height exceeds one line.
		text.setRenderText(utf8("a long line of words that has to wrap"), 40, 120, 1, utf8("Geogrotesque-SemiBold"), 0, 1, new int[]{0, 6});
		assertEquals(120, text.getStringWidth(), 0);
		assertTrue(text.getStringHeight() > line);
		assertTrue(drawn(text.performTextRender(2, 256, 256)));

		text.setRenderText(utf8("Bold"), 40, 300, 0, utf8("Dashy"), 0, 1, new int[]{0, 2});
		assertTrue(drawn(text.performTextRender(3, 256, 64)));
	}
}
