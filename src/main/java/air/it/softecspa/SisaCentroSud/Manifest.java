package air.it.softecspa.SisaCentroSud;

/**
 * The permission name is the package name followed by ".permission.C2D_MESSAGE".
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="air.it.softecspa.SisaCentroSud.permission.C2D_MESSAGE";
    }
}
