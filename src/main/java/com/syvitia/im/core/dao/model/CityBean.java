/*
 * Public-field bean with no methods; its only constant, OTHER_AREA_ID, is -100.
 */
package com.syvitia.im.core.dao.model;

public class CityBean {

	public boolean child;
	public String name;
	public int areaID;
	public int parentID;
    public static final int OTHER_AREA_ID = -100;
    
}
