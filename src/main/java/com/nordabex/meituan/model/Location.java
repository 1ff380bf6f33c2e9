/*
 * Holds one place as a name, address and uid, with its coordinates nested in a LocationLatLng.
 * Both classes are Serializable, which serializing a Location needs. location is null until set,
 * so a caller reading coordinates must check it first.
 */
package com.nordabex.meituan.model;

import java.io.Serializable;

public class Location implements Serializable {
	private String name;
	private String address;
	private String uid;
	private LocationLatLng location;

	public Location() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public LocationLatLng getLocation() {
		return location;
	}

	public void setLocation(LocationLatLng location) {
		this.location = location;
	}
}
