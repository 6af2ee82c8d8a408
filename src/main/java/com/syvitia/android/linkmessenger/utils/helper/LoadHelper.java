package com.syvitia.android.linkmessenger.utils.helper;

/**
 * Loading state of a list that fills in pages.
 */
public final class LoadHelper {
}
