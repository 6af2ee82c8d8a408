/*
 * Serializable record of one video's metadata, such as path, size, duration and title. No
 * accessors are declared, so other classes in this package read and write the package-private
 * fields directly.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.graphics.Bitmap;

import java.io.Serializable;

public class VideoBean implements Serializable {

    int                       length;
    String                    description;
    String                    duration;
    String                    name;
    String                    path;
    long                      size;
    int                       id;
    String                    title;
    String                    type;
    private Bitmap            bmp;
    private String            ffmpegPath;
    private String            year;
    private int               state;
}
