package com.velsalia.accabuddy.util;

/** Stand-in for the billing helper's failure, carrying its result. */
public class IabException extends Exception {

	private final IabResult result;

	public IabException(IabResult result) {
		super(result.getMessage());
		this.result = result;
	}

	public IabResult getResult() {
		return result;
	}
}
