/*
 * Holds permission name constants, each built from the app id plus a permission suffix.
 */
package org.brirelia;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "kyiv.outsourcing.forum.permission.C2D_MESSAGE";

    public static final String MAPS_RECEIVE = "kyiv.outsourcing.forum.permission.MAPS_RECEIVE";
  }
}
