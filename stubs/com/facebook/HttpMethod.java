package com.facebook;

/** Stand-in for the Facebook SDK 3's request methods, which are not served here. */
public enum HttpMethod {
	/**
	 * Only POST is defined; the SDK's enum also has GET and DELETE.
	 */
	POST
}
