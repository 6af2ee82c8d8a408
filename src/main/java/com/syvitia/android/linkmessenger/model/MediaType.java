/*
 * Public-field holder of a media type with icon and text ids and red-dot state.
 */
package com.syvitia.android.linkmessenger.model;

public class MediaType {
    public int mType;
    public int iconId;
    public int txtId;
    public long redotsId;
    public boolean isRedots;
}
