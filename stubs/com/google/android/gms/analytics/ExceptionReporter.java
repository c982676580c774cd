package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Google Analytics' exception reporter: an uncaught exception is sent to the tracker as
 * an "exception" hit, then handed to the handler this one wraps.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler original;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler original, Context context) {
		this.tracker = tracker;
		this.original = original;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Map<String, String> hit = new HashMap<String, String>();
		hit.put("type", "exception");
		hit.put("description", e + " in thread " + thread.getName());
		hit.put("fatal", "1");
		tracker.send(hit);
		if (original != null)
			original.uncaughtException(thread, e);
	}
}
