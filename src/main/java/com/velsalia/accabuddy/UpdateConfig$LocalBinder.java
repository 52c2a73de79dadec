package com.velsalia.accabuddy;

import android.os.Binder;

/**
 * Binder holding the service instance. onBind never returns one.
 */
public class UpdateConfig$LocalBinder extends Binder {

	final UpdateConfig service;

	public UpdateConfig$LocalBinder(UpdateConfig service) {
		this.service = service;
	}
}
