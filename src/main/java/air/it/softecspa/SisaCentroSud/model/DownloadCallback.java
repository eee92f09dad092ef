/*
 * Methods a download's caller implements: cancellation, dialogs, completion.
 */
package air.it.softecspa.SisaCentroSud.model;

public interface DownloadCallback {
	boolean hasBeenCanceled();

	void commitShowDialog();

	void onComplete();

	void commitDismissDialog();
}
