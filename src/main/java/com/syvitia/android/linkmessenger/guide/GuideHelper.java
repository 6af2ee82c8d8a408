package com.syvitia.android.linkmessenger.guide;

/**
 * Has no members of its own. The guide listeners are the separate classes GuideHelper$1 and
 * GuideHelper$2.
 */
public final class GuideHelper {
}
