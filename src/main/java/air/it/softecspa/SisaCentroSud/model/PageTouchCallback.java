/*
 * Receiver of page touch events: image toggling, taps with zoom, bars.
 */
package air.it.softecspa.SisaCentroSud.model;

public interface PageTouchCallback {
	void hideImage();
	void showImage();
	void tapTrigger(float x, float y, float zoom);
	void tapTriggerInZoom(float x1, float y1, int spotType, int pageNumber, float zoom);
	void hideBars();
}
