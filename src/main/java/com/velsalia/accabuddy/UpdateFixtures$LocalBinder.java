package com.velsalia.accabuddy;

import android.os.Binder;

public class UpdateFixtures$LocalBinder extends Binder {

    final UpdateFixtures fixtures;

    public UpdateFixtures$LocalBinder(UpdateFixtures fixtures){
        this.fixtures = fixtures;
    }

}
