/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.zenvaria.app.roav.fmplayer;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.zenvaria.app.fmplayer.simpleversion.permission.C2D_MESSAGE";
  }
}
