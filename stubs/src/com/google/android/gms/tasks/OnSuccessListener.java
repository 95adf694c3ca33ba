// Stand-in for Google Play services' tasks API (play-services-tasks), used by the location stand-in: the served
// client only talks to Google Play services on a phone, which no machine here has. Only the
// members this app calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
	void onSuccess(T result);
}
