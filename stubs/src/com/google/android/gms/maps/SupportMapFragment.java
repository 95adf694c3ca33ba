// Stand-in for Google Play services' maps client (play-services-maps), which Maven Central does not serve.
// Only the members this app calls; the map keeps what it is given so tests can read it back.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Its view is a plain FrameLayout; the one GoogleMap is made when that view first exists. */
public class SupportMapFragment extends Fragment {
	private GoogleMap mMap;
	private final List<OnMapReadyCallback> mPending = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mMap == null)
			mMap = new GoogleMap();
		mMap.view = view;
		for (OnMapReadyCallback callback : mPending)
			deliver(callback);
		mPending.clear();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (mMap == null)
			mPending.add(callback);
		else
			deliver(callback);
	}

	private void deliver(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
	}
}
