/*
 * A plain, changeable latitude and longitude pair; both are 0.0 until assigned.
 */
package com.syvitia.android.linkmessenger.utils.geo;

/**
 * A point on the map, in degrees.
 */
public final class Coordinate {
    public double latitude;
    public double longitude;
}
