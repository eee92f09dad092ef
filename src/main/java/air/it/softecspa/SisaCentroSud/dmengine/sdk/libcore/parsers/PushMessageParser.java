/*
 * Turns one JSON string into a PushMessage with Gson, logging the raw text first.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses.PushMessage;

import android.util.Log;

import com.google.gson.Gson;

public class PushMessageParser {
	private static final String TAG = PushMessageParser.class.getSimpleName();
	
	private String json;
	
	/**
	 * @return the json
	 */
	public String getJson() {
		return json;
	}

	public PushMessageParser(String json) {
		this.json = json;
	}
	
	public PushMessage obtainData(){
		
		Gson gson = new Gson();
		PushMessage msg = new PushMessage();
		Log.i(TAG, json);
		// If Gson throws, the error is logged and the empty PushMessage made above is returned
		// instead.
		try {
			msg = gson.fromJson(json, PushMessage.class);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		return msg;
	}
}
