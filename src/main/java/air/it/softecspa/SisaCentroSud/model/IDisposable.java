/*
 * Single-method contract; each implementer defines what dispose does.
 */
package air.it.softecspa.SisaCentroSud.model;

public interface IDisposable {
	void dispose();
}
