/*
 * Holds one latitude and longitude pair as doubles that default to 0.0, so an unset pair looks the
 * same as the point 0, 0; no range is checked.
 */
package com.nordabex.meituan.model;

import java.io.Serializable;

public class LocationLatLng implements Serializable {
	private double latitude;
	private double longitude;

	public LocationLatLng() {
		super();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
