package com.syvitia.android.linkmessenger.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape.
 */
public class NearLocationBean implements Serializable{

	public String id;
	public String name;
	public String address;
	public double latitude;
	public double longitude;
	public boolean isSelected;
	/** A map point whose address is still being looked up; it cannot be picked yet. */
	public boolean isLoadingLocation;
	/** The place where the device is. */
	public boolean isCurrentLocation;
	/** A point picked on the map. */
	public boolean isGoogleMap;
}
