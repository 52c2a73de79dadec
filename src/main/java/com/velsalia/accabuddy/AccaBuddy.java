package com.velsalia.accabuddy;

import android.app.Application;
import android.content.Context;

/**
 * The application. Gives static access to its context, which the enums use for their labels.
 */
public class AccaBuddy extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/** Log tag for the given object: its class name */
	public static String getTracePrefix(Object object) {
		return object.getClass().getSimpleName() + " : ";
	}
}
