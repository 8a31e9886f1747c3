/*
 * Declares the app's custom C2D_MESSAGE permission name as a string constant.
 */
package zeyt.mob;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "zeyt.mob.permission.C2D_MESSAGE";
    }
}
