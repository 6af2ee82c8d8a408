/*
 * Plain holder for a date split into integer year, month and day fields.
 */
package com.syvitia.im.core.api.model;

public class Birthday {
    public int Year;
    public int Month;
    public int Day;
}
