/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission.
 */
package mk.app.service.upnp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mk.app.service.upnp.permission.C2D_MESSAGE";
    }
}
