package com.renretia.android;

public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name, namespaced under the application id com.renretia.android.
     */
    public static final String READ="com.renretia.android.provider.READ";
  }
}
