package com.facebook;

import com.facebook.model.GraphObject;

/** Stand-in for the Facebook SDK 3's response: a graph object or an error, never both. */
public class Response {
	private final Request request;
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	/**
	 * The SDK's response also carries the HTTP connection; this one holds only the graph object or
	 * the error.
	 */
	Response(Request request, GraphObject graphObject, FacebookRequestError error) {
		this.request = request;
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public Request getRequest() {
		return request;
	}
}
