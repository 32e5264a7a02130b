package com.obrovan.dashycrashy;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Starts the game as the launch run does: the billing stand-in registered as the device's store,
 * MainActivityGoogle set up by Robolectric, then the GL host's surface calls and one frame. The
 * engine stand-in's lines (ENGINE_LOG) tell what the engine was told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	/** Classes whose static state outlives a test inside Robolectric's sandbox. */
	private static final String[] STATIC_HOLDERS = {
		"com.obrovan.dashycrashy.DCCore", "com.obrovan.dashycrashy.DDStoreGoogle",
		"com.obrovan.dashycrashy.AnalyticsHandler", "com.obrovan.dashycrashy.DCAlertDialog",
		"com.obrovan.dashycrashy.GoogleRemoteNotifications", "com.obrovan.dashycrashy.TextRenderer",
	};

	protected BillingServiceStandIn store;
	protected ActivityController<MainActivityGoogle> controller;
	protected MainActivityGoogle activity;
	protected PhoenixView view;
	private long mEngineMark;

	@Before
	public void startGame() throws Exception
	{
		launch(null, true);
	}

	@After
	public void stopGame()
	{
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	/** Creates the activity (from intent when given) and, when surface is set, starts the engine. */
	protected void launch(Intent intent, boolean surface) throws Exception
	{
		markEngine();
		resetStatics();
		store = new BillingServiceStandIn();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "BillingService"), store);
		controller = Robolectric.buildActivity(MainActivityGoogle.class, intent).setup();
		activity = controller.get();
		view = activity.mView;
		if (surface)
			surface();
	}

	protected void surface()
	{
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 480, 800);
		frame();
	}

	/** One frame of the GL host, then whatever the frame posted to the main thread. */
	protected void frame()
	{
		view.onDrawFrame(null);
		idle();
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void resetStatics() throws Exception
	{
		for (String name : STATIC_HOLDERS)
		{
			for (Field f : Class.forName(name).getDeclaredFields())
			{
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic())
				{
					f.setAccessible(true);
					Class<?> t = f.getType();
					f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
				}
			}
		}
	}

	/** From now on engine() returns only lines printed after this call. */
	protected void markEngine() throws Exception
	{
		mEngineMark = new File(System.getenv("ENGINE_LOG")).length();
	}

	/** The engine stand-in's lines since the last mark, e.g. "DCCore.nativeStart(480, 800, 160)". */
	protected List<String> engine() throws Exception
	{
		List<String> lines = new ArrayList<String>();
		if (!new File(System.getenv("ENGINE_LOG")).exists())
			return lines;
		try (RandomAccessFile log = new RandomAccessFile(System.getenv("ENGINE_LOG"), "r"))
		{
			log.seek(mEngineMark);
			String line;
			while ((line = log.readLine()) != null)
				lines.add(new String(line.getBytes("ISO-8859-1"), "UTF-8"));
		}
		return lines;
	}

	/** The lines since the mark of one native, named "Class.method". */
	protected List<String> engine(String method) throws Exception
	{
		return engine(line -> line.startsWith(method + "("));
	}

	/** The lines since the mark that contain part. */
	protected List<String> engineWith(String part) throws Exception
	{
		return engine(line -> line.contains(part));
	}

	private List<String> engine(Predicate<String> keep) throws Exception
	{
		List<String> lines = engine();
		lines.removeIf(keep.negate());
		return lines;
	}
}
