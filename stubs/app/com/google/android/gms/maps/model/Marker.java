// Stand-in for Google Maps' Marker: one marker on the stand-in map until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final String id;
	private final MarkerOptions options;
	private final List<Marker> shown;

	public Marker(String id, MarkerOptions options, List<Marker> shown) {
		this.id = id;
		this.options = options;
		this.shown = shown;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public void remove() {
		shown.remove(this);
	}
}
