package com.velsalia.accabuddy;

import android.os.Binder;

// Binder holding the Service instance
public class CheckSubscription$LocalBinder extends Binder {

  // final Service instance
  final CheckSubscription service;

  /** constructor
   * 
   * @param service instance
   */
  public CheckSubscription$LocalBinder(CheckSubscription service) {
    this.service = service;
  }
}
