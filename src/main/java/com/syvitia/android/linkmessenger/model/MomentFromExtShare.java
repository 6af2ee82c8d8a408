/*
 * Keeps one pending external share in a static field. Each setter replaces it with a new instance
 * carrying either a single stream or a list of streams; the fields a setter does not take stay
 * null.
 */
package com.syvitia.android.linkmessenger.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

public class MomentFromExtShare implements Serializable {
	/**
	 * The one shared slot that both setters write and clear() empties; it is null until a setter
	 * runs.
	 */
	public static MomentFromExtShare momentFromExtShare;

    public String action;

    public String type;

    public String extraTitle;

    public String extraText;

    public Uri extraStream;

    public List<Uri> extraStreamList;

	public static void setMomentFromExtShare(String myaction, String mytype, String myextraTitle, String myextraText, Uri myextraStream) {
		momentFromExtShare = new MomentFromExtShare();
		momentFromExtShare.action = myaction;
		momentFromExtShare.type = mytype;
		momentFromExtShare.extraTitle = myextraTitle;
		momentFromExtShare.extraText = myextraText;
		momentFromExtShare.extraStream = myextraStream;
	}

	public static void setMomentFromExtShare(String myaction, String mytype, List<Uri> myextraStreamList) {
		momentFromExtShare = new MomentFromExtShare();
        momentFromExtShare.action = myaction;
        momentFromExtShare.type = mytype;
        momentFromExtShare.extraStreamList = myextraStreamList;
	}

	/**
	 * An instance method, yet it empties the static slot no matter which instance it is called on.
	 */
	public void clear() {
		momentFromExtShare = null;
	}
}
