/*
 * Holds the custom push-message permission name as a constant for code to reference.
 */
package com.example.ec_service;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.example.ec_service.permission.JPUSH_MESSAGE";
  }
}
