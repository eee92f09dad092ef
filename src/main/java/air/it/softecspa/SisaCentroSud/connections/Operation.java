/*
 * Holds one server call's name, parameters and response map. Callers read the response with
 * getResults().get(key), which gives null for a missing key.
 */
package air.it.softecspa.SisaCentroSud.connections;

import java.util.HashMap;

/**
 * A server call: its name, its params and the response map that ServerCalls returns. The results
 * start empty, so a call that failed leaves an empty map, never null.
 */
public class Operation {

	private String operationName;
	private String[] params;
	private HashMap<String, String> results = new HashMap<String, String>();

	public Operation(String operationName) {
		// With this constructor params stays null.
		this(operationName, null);
	}

	public Operation(String operationName, String[] params) {
		this.operationName = operationName;
		this.params = params;
	}

	public String getOperationName() {
		return operationName;
	}

	public String[] getParams() {
		return params;
	}

	public HashMap<String, String> getResults() {
		return results;
	}

	public void setResults(HashMap<String, String> results) {
		// A null argument is ignored and the previous map stays. The map is stored, not copied, so
		// later changes made by the caller show here.
		if (results != null)
			this.results = results;
	}
}
