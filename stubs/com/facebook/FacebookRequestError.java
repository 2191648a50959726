package com.facebook;

/** Stand-in for the Facebook SDK 3's request error, which is not served here. */
public class FacebookRequestError {
	private final String errorMessage;

	/**
	 * Keeps only the message; the SDK's error also carries codes, a type and a category.
	 */
	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
