package com.velsalia.accabuddy;

import android.os.Binder;

/**
 * Holds an UpdateScores instance so a binder holder can reach it directly.
 */
public class UpdateScores$LocalBinder extends Binder {
    final UpdateScores service;

    public UpdateScores$LocalBinder(UpdateScores service) {
        this.service = service;
    }
}
