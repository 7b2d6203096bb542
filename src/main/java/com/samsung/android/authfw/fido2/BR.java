/*
 * Defines the single binding property id, _all, set to 0.
 */
package com.samsung.android.authfw.fido2;

public class BR {
  public static final int _all = 0;
}
