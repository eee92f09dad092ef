package air.it.softecspa.SisaCentroSud.dmengine;

public final class Manifest 
{
	public static final class permission 
	{
		/**
		 * Compile-time constant, so users inline it; recompile them after changes.
		 */
		public static final String C2D_MESSAGE = "air.it.softecspa.SisaCentroSud.permission.C2D_MESSAGE";
	}

}
