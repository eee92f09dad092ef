/*
 * Fills static device and app fields through init, so ServerCalls can send them as headers on
 * every request. Each lookup has its own try, so a failure leaves only that field null and the
 * others still get filled. init also resets the current login to the defaults, which CallHelper
 * then overrides with any login it was given.
 */
package air.it.softecspa.SisaCentroSud.connections;

import air.it.softecspa.SisaCentroSud.R;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.util.Locale;

public class DeviceData {

	private static final String TAG = DeviceData.class.getSimpleName();

	/**
	 * Model followed directly by OS release: model X1 and release 10 give X110. A missing part
	 * appears as the text null.
	 */
	public static String technology; 
	public static String clientId;
	public static String language;
	public static String language_content;
	public static String appName;
	public static String appVersion;
	public static String currentUsername;
	public static String currentPassword;
	public static String deviceModel;
	public static String osVersion;
	/**
	 * Sent unchanged as the no-cache header value; init never sets it.
	 */
	public static String cache = "0";

	public static void init(Context context) {
				
		try{
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			clientId = wifiInfo.getMacAddress();			
		} catch (Exception e) {
			Log.e(TAG, "CLIENT ID: "+e.getMessage());
		}

		// Still runs when the Wi-Fi lookup threw, since clientId is then still null.
		try{
			// newer systems report this same placeholder address on every device
			if(clientId == null || clientId.equals("02:00:00:00:00:00")) {
				clientId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			Log.e(TAG, "CLIENT ID: "+e.getMessage());
		}
		
		try{
			deviceModel = android.os.Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			osVersion = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			Log.e(TAG, "OS VERSION: "+e.getMessage());
		}

		try{
			// Content language starts equal to the UI language. ServerCalls sends language for
			// both headers.
			language = language_content = Locale.getDefault().getLanguage();
		} catch (Exception e) {
			Log.e(TAG, "lang: "+e.getMessage());
		}

		try{
			appName = context.getResources().getString(R.string.app_name);
		} catch (Exception e) {
			Log.e(TAG, "app name: "+e.getMessage());
		}
		
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {			
			Log.e(TAG, "app version: "+e.getMessage());
		}

		try{
			technology = deviceModel+osVersion;
		} catch (Exception e) {
			Log.e(TAG, "tech: "+e.getMessage());
		}
		
		// Runs on every init, so an earlier login is overwritten.
		if(ConnectionConstants.DEFAULT_USERNAME!=null && ConnectionConstants.DEFAULT_PASSWORD!=null){
			currentUsername = ConnectionConstants.DEFAULT_USERNAME;
			currentPassword = ConnectionUtilities.md5(ConnectionConstants.DEFAULT_PASSWORD);
		}
		
		try{
			Log.i(TAG,"clientId: "+clientId);
			Log.i(TAG,"technology: "+technology);
			Log.i(TAG,"appName: "+appName);
			Log.i(TAG,"appVersion: "+appVersion);
			Log.i(TAG,"language: "+language);
			Log.i(TAG,"user: "+currentUsername);
		} catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
			
		}
		
	}

	/**
	 * Reads only static fields, so every instance prints the same values.
	 */
	@Override
	public String toString(){
		return 
				"clientId: "+clientId+"\n" +
				"technology: "+technology+"\n" +
				"appName: "+appName+"\n" +
				"appVersion: "+appVersion+"\n" +
				"user: "+currentUsername+"\n"+
				"language: "+language;
	}

}
