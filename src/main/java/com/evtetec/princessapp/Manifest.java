/*
 * Gathers permission names as compile-time string constants, so code refers to a field instead of
 * repeating each literal.
 */
package com.evtetec.princessapp;

public final class Manifest {
  /**
   * Nested class, so callers write Manifest.permission plus the field name.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.evtetec.fairytales_goo.permission.C2D_MESSAGE";
    public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String RECEIVE_ADM_MESSAGE="com.evtetec.fairytales_goo.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA="com.evtetec.fairytales_goo.permission.UA_DATA";
  }
}
