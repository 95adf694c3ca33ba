// Stand-in for Google Play services' tasks API (play-services-tasks), used by the location stand-in: the served
// client only talks to Google Play services on a phone, which no machine here has. Only the
// members this app calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that has already succeeded with its result. */
public class Task<T> {
	private final T mResult;

	public Task(T result) {
		mResult = result;
	}

	/** The listener is called with the result on the main looper, after the caller returns. */
	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mResult));
		return this;
	}
}
