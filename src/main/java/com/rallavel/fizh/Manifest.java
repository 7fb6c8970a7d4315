package com.rallavel.fizh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name string built from the application package id.
     */
    public static final String C2D_MESSAGE = "com.rallavel.fizh.permission.C2D_MESSAGE";
  }
}
