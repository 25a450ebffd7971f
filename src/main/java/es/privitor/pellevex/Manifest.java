/*
 * Holds the app's maps-receive permission name as a string constant.
 */
package es.privitor.pellevex;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="es.privitor.pellevex.permission.MAPS_RECEIVE";
    }
}
