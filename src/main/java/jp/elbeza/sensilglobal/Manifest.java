/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package jp.elbeza.sensilglobal;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="jp.elbeza.sensilglobal.permission.C2D_MESSAGE";
    }
}
