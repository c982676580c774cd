package dev.bmax.ballmaze.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.StandInGL10;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.act.MainActivity;

/**
 * The README's start command: starts the app under Robolectric as Android would (BillMazeApp,
 * then the launcher activity), and with -Dseconds above 0 presses Start, taps the splash and plays
 * for that many seconds. It does the host's part and no more: the accelerometer sends the tilt
 * -Dtilt=x,y (m/s², screen axes) through the sensor manager, and the GL thread calls
 * onSurfaceCreated once, then onDrawFrame about every 16 ms, with a stand-in GL10. Once a second
 * it prints the stage, time left, score, lives and ball position, and each dialog or toast the app
 * shows.
 *
 * mvn test -Dtest=Play -Dtilt=-3,0 -Dseconds=10
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Play {
	static Sensor accelerometer;
	static Dialog lastDialog;
	static int toasts;

	@Test
	public void play() throws Exception {
		String[] tilt = System.getProperty("tilt", "0,0").split(",");
		int seconds = Integer.getInteger("seconds", 0);
		MainActivity main = launch();
		report();
		if (seconds <= 0)
			return;
		pressStart(main);
		report();
		tapSplash();
		GL10 gl = surfaceCreated(main);
		long end = System.currentTimeMillis() + seconds * 1000L;
		long nextPrint = 0;
		while (System.currentTimeMillis() < end) {
			frame(main, gl, Float.parseFloat(tilt[0]), Float.parseFloat(tilt[1]));
			if (System.currentTimeMillis() >= nextPrint) {
				nextPrint = System.currentTimeMillis() + 1000;
				Game game = main.mRenderer.game;
				System.out.printf("stage %d, time left %d s, score %d, lives %d, ball at (%.2f, %.2f)%n", game.stage,
						game.getTimeLeft((int) (System.currentTimeMillis() / 1000)), game.score, game.lives, game.posX,
						-game.posY);
			}
			report();
		}
	}

	/** Android's part of a start: the device's accelerometer, the application, the launcher activity. */
	public static MainActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		if (accelerometer == null || sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
			shadowOf(sensors).addSensor(accelerometer);
		}
		lastDialog = null;
		toasts = 0;
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (MainActivity) Robolectric.buildActivity(activity, launcher).setup().get();
	}

	/** The player taps the rotating start button. */
	public static void pressStart(MainActivity main) {
		main.findViewById(R.id.btnStart).performClick();
		idle(0);
	}

	/** The player taps the image of the stage's splash. */
	public static void tapSplash() {
		ShadowDialog.getLatestDialog().findViewById(R.id.imgSplash).performClick();
		idle(0);
	}

	/** The GL thread's start: the surface is created with a stand-in GL10. */
	public static GL10 surfaceCreated(MainActivity main) {
		GL10 gl = StandInGL10.create();
		main.mRenderer.onSurfaceCreated(gl, null);
		return gl;
	}

	/** One frame, about 16 ms: the accelerometer's reading, then the renderer draws. */
	public static void frame(MainActivity main, GL10 gl, float x, float y) throws InterruptedException {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, 9.8f}).build());
		main.mRenderer.onDrawFrame(gl);
		Thread.sleep(16);
		idle(16);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Prints a dialog or toast that is new since the last call. */
	static void report() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog) {
			lastDialog = dialog;
			System.out.println("dialog: " + texts(dialog));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The words a dialog shows: an alert's title, message, items and buttons, or its views' texts. */
	public static List<String> texts(Dialog dialog) {
		List<String> texts = new ArrayList<String>();
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			texts.add(String.valueOf(shadowOf(alert).getTitle()));
			texts.add(String.valueOf(shadowOf(alert).getMessage()));
			ListAdapter items = alert.getListView() == null ? null : alert.getListView().getAdapter();
			for (int i = 0; items != null && i < items.getCount(); i++)
				texts.add(items.getItem(i).toString());
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE})
				if (alert.getButton(which) != null && alert.getButton(which).getText().length() > 0)
					texts.add("[" + alert.getButton(which).getText() + "]");
		} else {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	static void collect(View view, List<String> texts) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
