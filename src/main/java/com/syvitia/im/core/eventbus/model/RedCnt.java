/*
 * Plain holder whose cnt stays 0 unless set; getHelloRedCnt is what sets it, to the greeting
 * count.
 */
package com.syvitia.im.core.eventbus.model;

/**
 * Event of a red dot count, posted on the event bus. {@link #action} says which count changed;
 * {@link #towards} says who it is for (0: the screens that show the badges).
 */
public class RedCnt {

    public int action;
    public int towards;
    public int cnt;
}
