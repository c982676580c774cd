/*
 * Robolectric tests that drive the intro and config screens and check their views, the activities
 * they start, the analytics hits and the uncaught-exception handler chain. Tracker hits are read
 * by position in the order the screens were shown, so the intro's hit comes before the config
 * screen's. The static tilt helper feeds accelerometer readings to whatever listeners are
 * registered at that moment.
 */
package dev.bmax.ballmaze.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.app.BillMazeApp;
import dev.bmax.ballmaze.game.Play;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	/**
	 * The cast only works if the application under test is BillMazeApp; otherwise the tests that
	 * read hits fail with a ClassCastException.
	 */
	static Tracker tracker(Activity activity) {
		return ((BillMazeApp) activity.getApplication()).getTracker();
	}

	/** The intro's title, flipper and buttons, and its screen view. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launchShowsTheIntro() throws Exception {
		MainActivity main = Play.launch();

		TextView title = main.findViewById(R.id.title);
		assertEquals("Ball Maze", title.getText().toString());
		// the default screen is 320 px wide: the 96 px title is shrunk under 256 px
		assertTrue(title.getPaint().getTextSize() < main.MAX_TXT_SIZE);
		assertTrue(title.getPaint().measureText("Ball Maze") < 0.8f * main.metrics.widthPixels);
		assertTrue(((ViewFlipper) main.findViewById(R.id.flipper)).isFlipping());
		assertNotNull(main.findViewById(R.id.btnStart).getAnimation());

		main.findViewById(R.id.btnConfig).performClick();
		// The shadow returns the next intent started for a result, along with its request code, so
		// this checks both the target screen and the code MainActivity will match on return.
		IntentForResult config = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ConfigActivity.class.getName(), config.intent.getComponent().getClassName());
		assertEquals(main.CONFIG_REQUEST, config.requestCode);

		// Index 0 is the intro's screen view, the first hit after launch.
		Map<String, String> hit = tracker(main).getHits().get(0);
		assertEquals("Intro screen", hit.get("screen"));
		assertEquals("start", hit.get("session"));
	}

	/** An uncaught exception is reported to the tracker, then reaches the handler it replaced. */
	@Test
	public void uncaughtExceptionIsReportedThenPassedOn() {
		// The previous default handler is saved so that the finally block can restore it;
		// otherwise later tests in the same JVM would keep this recording lambda.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		final List<Throwable> passedOn = new ArrayList<Throwable>();
		// The recorder has to be installed before the app's onCreate, so that the handler the app
		// installs finds it as the one it replaces.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		try {
			BillMazeApp app = (BillMazeApp) RuntimeEnvironment.getApplication();
			app.onCreate();
			RuntimeException boom = new RuntimeException("boom");
			// The handler is called directly rather than by throwing, so the test thread survives
			// and can check what happened.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

			assertEquals(List.of(boom), passedOn);
			Map<String, String> hit = app.getTracker().getHits().get(0);
			assertEquals("exception", hit.get("type"));
			assertTrue(hit.get("description").contains("boom"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The config screen shows the tilt, and lifting the finger hands it to MainActivity. */
	@Test
	public void configScreenReturnsTheTilt() throws Exception {
		MainActivity main = Play.launch();
		main.findViewById(R.id.btnConfig).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// setup() runs the activity up to resumed, so its sensor listener is registered before
		// tilt sends readings.
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
		TextView degrees = config.findViewById(R.id.txtDegrees);

		// The asserted readings fit 9 degrees per unit of y: 5.0 gives 45, and 2.5 gives 22.5,
		// shown as 23. The values 12 and -3 fall outside the range and show the limits 90 and 0.
		tilt(config, 5.0f);
		assertEquals("tilt = 45 degrees", degrees.getText().toString());
		tilt(config, 5.08f); // jitter under 0.1 keeps the reading
		assertEquals(5.0f, config.accelY, 0f);
		tilt(config, 12f);
		assertEquals("tilt = 90 degrees", degrees.getText().toString());
		tilt(config, -3f);
		assertEquals("tilt = 0 degrees", degrees.getText().toString());
		tilt(config, 2.5f);
		assertEquals("tilt = 23 degrees", degrees.getText().toString());
		// Hit 1 follows the intro's hit 0.
		assertEquals("Config screen", tracker(config).getHits().get(1).get("screen"));

		// A press alone must not finish the screen; only lifting the finger does.
		config.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(!config.isFinishing());
		config.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

		// The last reading, 2.5, is the one handed back. It is stored both in the static field and
		// in the preferences.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(config).getResultIntent());
		assertEquals(2.5f, MainActivity.tiltCompensation, 0f);
		assertEquals(2.5f, main.getPreferences(Context.MODE_PRIVATE).getFloat("equillibrium", 0f), 0f);
	}

	/** The accelerometer reads y along the screen's vertical axis (the default screen is not turned). */
	static void tilt(Activity activity, float y) {
		// The reading puts gravity on z and the tilt on y, with x left at zero.
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {0f, y, 9.8f}).build());
	}
}
