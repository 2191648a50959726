package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3's Graph request, which is not served here. It plays Facebook's
 * Graph service in memory: a post to me/feed from an open session holding publish_actions joins
 * FEED; any other request is answered with an error that says why.
 */
public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	static final List<Bundle> FEED = new ArrayList<Bundle>();

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * Nothing leaves the process here. The SDK sends the request to Facebook's servers, while this
	 * checks the session, path and permission itself and appends the parameters to the static
	 * FEED. Posts therefore pile up while the class stays loaded, and each is answered with an id
	 * of "me_" followed by the feed's new size.
	 */
	Response execute() {
		if (session == null || !session.isOpened()) {
			return new Response(this, null, new FacebookRequestError("The session is not open."));
		}
		if (httpMethod != HttpMethod.POST || !"me/feed".equals(graphPath)) {
			return new Response(this, null, new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath));
		}
		if (!session.getPermissions().contains("publish_actions")) {
			return new Response(this, null, new FacebookRequestError("The user has not granted publish_actions."));
		}
		FEED.add(parameters);
		final JSONObject post = new JSONObject(Collections.singletonMap("id", "me_" + FEED.size()));
		return new Response(this, new GraphObject() {
			public JSONObject getInnerJSONObject() {
				return post;
			}
		}, null);
	}
}
