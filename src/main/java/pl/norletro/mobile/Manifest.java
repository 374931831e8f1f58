/*
 * Exposes the app's custom permission name as a compile-time constant.
 */
package pl.norletro.mobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "pl.norletro.mobile.permission.C2D_MESSAGE";
    }
}
