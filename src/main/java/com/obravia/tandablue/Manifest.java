/*
 * Holds the custom push-message permission name as a compile-time string constant.
 */
package com.obravia.tandablue;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.obravia.tandablue.permission.JPUSH_MESSAGE";
  }
}
