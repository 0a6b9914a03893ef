/*
 * Holds the C2D_MESSAGE permission name as a string constant for app code.
 */
package solnevio.com.voice;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="solnevio.com.voice.permission.C2D_MESSAGE";
    }
}
