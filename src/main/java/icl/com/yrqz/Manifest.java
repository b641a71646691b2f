/*
 * Exposes the app's custom message permission name as a compile-time constant.
 */
package icl.com.yrqz;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="icl.com.yrqz.permission.JPUSH_MESSAGE";
  }
}
