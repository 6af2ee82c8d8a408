/*
 * An empty final class with no members.
 */
package com.syvitia.android.linkmessenger.analytics;

public final class Analytics {
}
