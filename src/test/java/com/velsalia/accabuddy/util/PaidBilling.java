package com.velsalia.accabuddy.util;

/** Test code alone: makes the billing stand-in own a subscription, and back. */
public final class PaidBilling {

	private PaidBilling() {
	}

	public static void own(String sku) {
		IabHelper.OWNED.add(sku);
	}

	public static void reset() {
		IabHelper.OWNED.clear();
	}
}
