/*
 * Serializable holder for avatar face data: two strings and two thumbnail ints set by the
 * constructor, plus a bitmap assigned afterwards, all as public mutable fields.
 */
package com.syvitia.android.linkmessenger.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AvatarMakeBean implements Serializable {

    public String faceShow;
    public String faceMask;
    public Bitmap faceBitmap;
    public int faceThumbShown;
    public int faceThumbShowh;

    public AvatarMakeBean(String faceShow, String faceMask, int faceThumbShown, int faceThumbShowh) {
        this.faceShow = faceShow;
        this.faceMask = faceMask;
        this.faceThumbShown = faceThumbShown;
        this.faceThumbShowh = faceThumbShowh;
    }
}
