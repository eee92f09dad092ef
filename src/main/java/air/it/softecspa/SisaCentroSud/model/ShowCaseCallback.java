package air.it.softecspa.SisaCentroSud.model;

public interface ShowCaseCallback {
	int getCounter();
	int addToCounter();
	void initCounter();
	void runHomeActivity();
}
