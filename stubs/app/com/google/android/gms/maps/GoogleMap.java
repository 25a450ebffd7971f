// Stand-in for Google Maps' GoogleMap (a map renderer, not rebuilt here): it draws nothing and
// keeps the markers still shown and the last camera position, where a run can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private int nextMarkerId;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + nextMarkerId++, options, markers);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.getCameraPosition();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** A user's tap on the info window of a marker. */
	public void clickInfoWindow(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
