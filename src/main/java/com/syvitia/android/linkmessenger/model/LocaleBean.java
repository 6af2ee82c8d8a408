/*
 * Public-field holder of a Locale with its display name, region, language and a selection flag.
 */
package com.syvitia.android.linkmessenger.model;

import java.util.Locale;

public class LocaleBean {

	public String name;

	public Locale locale;
	
	public String region;

	public boolean isSelect;

	public String language;
}
