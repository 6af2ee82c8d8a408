/*
 * Declares an empty class implementing location interface d, with no members.
 */
package com.google.android.gms.internal;

public final class av
  implements com.google.android.gms.location.d
{
}
