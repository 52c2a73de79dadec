package com.velsalia.accabuddy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

/** Helpers the tests share. */
final class TestSupport {

	private TestSupport() {
	}

	/** Info is a process-wide singleton: drop it so each test loads its own. */
	static void resetInfo() throws Exception {
		Field instance = Info.class.getDeclaredField("inf_instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs what is queued on the main thread: broadcasts, fragment transactions. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
