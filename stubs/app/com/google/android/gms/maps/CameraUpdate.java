// Stand-in for Google Maps' CameraUpdate: the camera position that a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	private final CameraPosition cameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}

	CameraPosition getCameraPosition() {
		return cameraPosition;
	}
}
