/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.syvitia.android.im.msg;

public class TalkRoom {
}
