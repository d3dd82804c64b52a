package com.example.ec_service;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
