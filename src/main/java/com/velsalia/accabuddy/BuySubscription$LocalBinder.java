package com.velsalia.accabuddy;

import android.os.Binder;

// Binder holding the Service instance
public class BuySubscription$LocalBinder extends Binder {

  // final Service instance
  final BuySubscription service;

  /** constructor
   * 
   * @param service instance
   */
  public BuySubscription$LocalBinder(BuySubscription service) {
    this.service = service;
  }
}
