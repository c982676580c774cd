/*
 * Reads the accelerometer, turns its screen-relative Y reading into a tilt shown in degrees, and
 * returns that reading to the caller when the user lifts a finger. The sensor listener is
 * registered in onResume and removed in onPause, so readings only arrive while the screen is in
 * the foreground. accelY is shared between the sensor callback, which updates it, and the touch
 * handler, which sends it back as the "equillibrium" result extra.
 */
package dev.bmax.ballmaze.act;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dev.bmax.ballmaze.R;
import dev.bmax.ballmaze.app.BillMazeApp;

public class ConfigActivity extends Activity implements SensorEventListener{
	SensorManager sensorManager;
	Sensor accelerometer;
	TextView txtOut;
	
	//Store accel Y-Axis
	float accelY;
	
	Display mDisplay;
    WindowManager mWindowManager;
    
    static final String SCREEN_NAME = "Config screen";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//Sensor setup
    	sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    	accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    	
    	//Screen parameters	
    	mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	    mDisplay = mWindowManager.getDefaultDisplay();
    	    	
		setContentView(R.layout.controls_config);
		txtOut = (TextView) findViewById(R.id.txtDegrees);
		
		 // Get tracker.
	    Tracker t = ((BillMazeApp) getApplication()).getTracker();
	    // Set screen name.
	    t.setScreenName(SCREEN_NAME);
	    // Send a screen view.
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * accelY only follows gY when the change is more than 0.1, which damps jitter. It is then
	 * clamped to 0..10 and shown times 9, so 10 reads as 90 degrees. For example, gY 4.87 is shown
	 * as round(43.83) = 44 degrees. The clamp writes back into accelY, so the returned value is
	 * clamped too.
	 */
	void updateDisplay(float gX, float gY) {
        
        if (Math.abs(gY - accelY) > 0.1f) {
            accelY = gY;
        }	     
	        
        //Friendly view        
        if(accelY < 0) accelY = 0;
        if(accelY > 10f) accelY = 10f;
        
        if(txtOut != null) 
        	txtOut.setText("tilt = " + Math.round(accelY*9) + " degrees");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Paired with the unregister in onPause; SENSOR_DELAY_UI gives a rate suited to refreshing
		// a text view.
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		sensorManager.unregisterListener(this);		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Not used
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
	    	//Calculate according to direction of screen
	    	float gX = 0;
	    	float gY = 0;
	    	// Remaps device axes to screen axes for the current orientation; for example, at
	    	// ROTATION_90 the device X value becomes gY. An unmatched rotation leaves both values
	    	// at 0.
	    	switch (mDisplay.getRotation()) {
	        case Surface.ROTATION_0:
	            gX = event.values[0];
	            gY = event.values[1];
	            break;
	        case Surface.ROTATION_90:
	        	gX = -event.values[1];
	            gY = event.values[0];
	            break;
	        case Surface.ROTATION_180:
	            gX = -event.values[0];
	            gY = -event.values[1];
	            break;
	        case Surface.ROTATION_270:
	            gX = event.values[1];
	            gY = -event.values[0];
	            break;
	    	}
	    	updateDisplay(gX, gY);
	    }
	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch(e.getAction()){
			case MotionEvent.ACTION_UP:
				Intent intentMessage = new Intent();
				intentMessage.putExtra("equillibrium", accelY);
				// When this activity runs inside a parent activity, the result is set on the
				// parent so that the caller receives it.
				if(getParent() == null)
					setResult(Activity.RESULT_OK, intentMessage);
				else
					getParent().setResult(Activity.RESULT_OK, intentMessage);					
				finish();
				break;		
		}
		
		return true;
	}
}
