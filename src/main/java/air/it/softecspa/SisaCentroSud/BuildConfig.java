package air.it.softecspa.SisaCentroSud;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
