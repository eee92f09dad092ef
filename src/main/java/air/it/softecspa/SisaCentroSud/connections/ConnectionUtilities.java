/*
 * Static helpers for the connection code: the MD5 hex of a string, plus pass-throughs to
 * RSSReader's stream reader and CommonUtils' quick network check.
 */
package air.it.softecspa.SisaCentroSud.connections;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.rssreader.RSSReader;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class ConnectionUtilities {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; this is what the PENEM_PASS header carries.
	 */
	public static String md5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available.
			throw new RuntimeException(e);
		}
	}

	public static String streamToString(InputStream is) throws IOException {
		return RSSReader.convertStreamToString(is);
	}

	public static boolean isThereNetwork(Context context) {
		return CommonUtils.fastNetworkCheck(context);
	}
}
