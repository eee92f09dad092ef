/*
 * A holder that has only getters and no setters, so its fields are filled only by reflective
 * deserialization. Field names have to match the payload keys.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses;

/**
 * The push payload as Gson reads it: {"aps":{"alert":"text","badge":N,"sound":"default"}}.
 * aps stays null when the payload has none.
 */
public class PushMessage {
	
	/**
	 * The field must stay named aps to match the payload key.
	 */
	private Aps aps;
	
	public Aps getAps() {
		return aps;
	}

	/**
	 * The aps object: the alert text, the badge number (0 when absent) and the sound name.
	 */
	public static class Aps {
		
		private String alert;
		private int badge;
		private String sound;
		
		public String getAlert() {
			return alert;
		}
		public int getBadge() {
			return badge;
		}
		public String getSound() {
			return sound;
		}
	}

}
