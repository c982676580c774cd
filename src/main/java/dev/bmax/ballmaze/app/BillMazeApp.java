/*
 * Creates one analytics tracker when the app starts and switches on advertising-ID collection. It
 * then installs a crash reporter that sends uncaught exceptions through that tracker. getTracker
 * hands out the same instance.
 */
package dev.bmax.ballmaze.app;

import android.app.Application;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application class that sets up the GA tracker object.
 *
 */
public class BillMazeApp extends Application {

	private Tracker mTracker;
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	
	@Override
	public void onCreate(){
		mTracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
		mTracker.enableAdvertisingIdCollection(true);
		// The previous default handler is wrapped rather than replaced, so crashes still reach it
		// after being reported.
		final Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(mTracker,
                Thread.getDefaultUncaughtExceptionHandler(), getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(myHandler);
		super.onCreate();
	}
	
	public synchronized Tracker getTracker(){
		return mTracker;
	}
}
