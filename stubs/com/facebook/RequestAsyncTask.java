package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK 3's request task, which is not served here. The stand-in's Graph
 * service is in memory, so the requests run on the main thread, where their callbacks belong.
 */
public class RequestAsyncTask {
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		// Unlike the SDK's task, which runs requests on a background thread, this runs them on the
		// main looper, so nothing completes until that looper is idled.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (Request request : requests) {
					request.callback.onCompleted(request.execute());
				}
			}
		});
		return this;
	}
}
