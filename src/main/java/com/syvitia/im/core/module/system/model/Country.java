/*
 * Holds one country entry (region, local and English names, zone code) read from JSON keys, with
 * id defaulting to 1.
 */
package com.syvitia.im.core.module.system.model;

import org.json.JSONObject;

public class Country {

    public String mRegion;

    public String mName;

    public String mEnName;

    public int id = 1;

    public String zoneCode;

    public Country() {
    }

	public Country(JSONObject json) {
		mRegion = json.optString("region");
		mName = json.optString("name");
		mEnName = json.optString("ename");
		zoneCode = json.optString("code");
	}

}
