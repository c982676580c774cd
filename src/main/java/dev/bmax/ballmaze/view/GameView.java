/*
 * Feeds accelerometer readings, remapped to the current screen rotation, into the renderer, and
 * turns a finger release into a pause plus a popup. startGame and stopGame pair sensor
 * registration with unpausing and pausing the game. rend must be assigned before either is called
 * and before any sensor or touch event arrives, because every path dereferences it.
 */
package dev.bmax.ballmaze.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import dev.bmax.ballmaze.act.MainActivity;
import dev.bmax.ballmaze.game.MazeRenderer;

public class GameView extends GLSurfaceView implements SensorEventListener {
	Context mainContext;
	SensorManager sensorManager;
	Sensor accelerometer;
	WindowManager mWindowManager;
	Display disp;
	public MazeRenderer rend;
	
	public GameView(Context context) {
		super(context);
		mainContext = context;
		sensorManager =
				(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mWindowManager = (WindowManager)mainContext.getSystemService(Context.WINDOW_SERVICE);
		disp = mWindowManager.getDefaultDisplay();
	}

	public void startGame() {
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		// Unpause only when the game is actually paused, so repeated starts are harmless.
		if (rend.game.isPaused) {
			rend.game.unpauseGame();
		}
	}

	public void stopGame() {
		sensorManager.unregisterListener(this);
		if (!rend.game.isPaused) {
			rend.game.pauseGame();
		}
	}
	
	/***** Methods related with SensorEventListener *****/
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			//taking accelerometer data, adjusted to the screen rotation,
			//and pass it into renderer to move the ball.
			float curX=0.0f, curY=0.0f;
			// Rotates the device-axis reading into screen axes; e.g. at ROTATION_90 a reading of
			// (2, 5) becomes curX -5, curY 2.
			switch (disp.getRotation()) {
			case Surface.ROTATION_0:
				curX=event.values[0];
				curY=event.values[1];
				break;
			case Surface.ROTATION_90:
				curX=-event.values[1];
				curY=event.values[0];
				break;
			case Surface.ROTATION_180:
				curX=-event.values[0];
				curY=-event.values[1];
				break;
			case Surface.ROTATION_270:
				curX=event.values[1];
				curY=-event.values[0];
				break;
			}
			rend.onSensorChanged(curX, curY);   
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//interface implementation
	}
	/*************************************************/
	
	@SuppressWarnings("all")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case (MotionEvent.ACTION_UP):
			//if no dialog is shown, i.e., if the notification is false,
			if (!rend.isInDialog) {
				//pause the game
				rend.game.pauseGame();
				// Both dialog flags are set under the renderer's lock, so a thread synchronizing
				// on rend sees them change together.
				synchronized (rend) {
					rend.isInDialog = true;
					((MainActivity)mainContext).interf.isPopupShowing = true;
				}
				//and based on the location pressed show menu dialog or options dialog
				float x = event.getX();
				float y = event.getY();
				float w = this.getWidth();
				float h = this.getHeight();
				// The options corner is the right sixth and top quarter; on a 1200x600 view a tap
				// needs x > 1000 and y < 150.
				if (rend.isThereOption && x > 0.8333f*w && y < 0.25f*h)
					((MainActivity)mainContext).interf.showOptionsList();
				else
					((MainActivity)mainContext).interf.showPauseScreen();
			}
			break;
		}
		// Consuming every action, ACTION_DOWN included, keeps the later ACTION_UP coming to this
		// view.
		return true;
	}
}
