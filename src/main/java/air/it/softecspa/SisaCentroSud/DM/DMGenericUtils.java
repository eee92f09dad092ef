/*
 * Static helpers for network checks, for downloading a file into the app's private files
 * directory, and for reading, installing and deleting such files. downloadFile saves the file
 * under the URL's last path segment. getApkVersion and installApk then find it by that same name
 * under dataDir/files, the directory openFileOutput writes to. parseVersion turns a dotted version
 * string into a comparable number. No state is shared; each method works on the Context it is
 * given.
 */
package air.it.softecspa.SisaCentroSud.DM;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DMGenericUtils {
	
	private static final String TAG = (DMGenericUtils.class.getSimpleName()).toUpperCase();
	
	/**
	 * Returns true if any network the ConnectivityManager reports is in the CONNECTED state; no
	 * manager, or no network list, gives false.
	 */
	public static boolean fastNetworkCheck(Context context){
		
		ConnectivityManager connManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager==null){
			return false;
		}
		NetworkInfo []activeNetworkInfoList=connManager.getAllNetworkInfo();
		boolean isConnected=false;
		if (activeNetworkInfoList!=null){
			for (int i=0;i<activeNetworkInfoList.length;i++){
				if (activeNetworkInfoList[i].getState()==NetworkInfo.State.CONNECTED){
					isConnected=true;
				}
				}
		}
		return isConnected;
	}

	public static boolean isNetworkAvailable(Context c, String host2check, boolean onStartup) {

		int retry = 0;

		boolean correctConnectivity;

		// With onStartup set, up to three checks are made, each failure followed by a 10 second
		// sleep, so an app started offline waits up to 30 seconds; otherwise a single check is
		// made.
		do {
			correctConnectivity = CommonUtils.isNetworkAvailable(c, null);
			if (onStartup && !correctConnectivity) {
				// al lancio dell'app riprovare a distanza di 10 secondi se non ha connettivita'
				try {
					Thread.sleep(10000);
				} catch (InterruptedException iex) {}
			}
			retry++;
		} while (onStartup && !correctConnectivity && retry < 3);

		// A given host replaces the general result with a host-specific check, so a false from the
		// loop above can still become true here.
		if (host2check != null)
			correctConnectivity = CommonUtils.isNetworkAvailable(c, host2check);


		return correctConnectivity;
	}

	
	public static boolean downloadFile(String url,Context context){
		boolean isConnected=false;
		isConnected=fastNetworkCheck(context)  ;
		try {
			if (isConnected){
				URL url_url = new URL(url);
	            // The local file name is everything after the last slash, so a URL ending in
	            // /a/app.apk saves as app.apk.
	            String filename=url.substring(url.lastIndexOf("/")+1, url.length());
	             long startTime = System.currentTimeMillis();
	
	            InputStream is = url_url.openConnection().getInputStream();
	             // Create a BufferedInputStream to wrap the input stream
	              BufferedInputStream bis = new BufferedInputStream(is, 32768);
	              FileOutputStream fos = context.openFileOutput(filename,
	            		  								android.content.Context.MODE_WORLD_READABLE);
	 
	              byte[] baf = new byte[32768];
	              int actual = 0;
	              // actual starts at 0, so the first write is empty. Each later pass writes the
	              // bytes read by the previous pass, and the loop stops when read returns -1 at
	              // the end of the stream.
	              while (actual != -1) {
	                  fos.write(baf, 0, actual);
	                  actual = bis.read(baf, 0, baf.length);
	              }
	 
	              fos.close();
	              return true;
			}
			return false;
		}catch (IOException e) {
			Log.e("Download File", "Error: " + e);
			return false;
		}
	}
	
	public static Double parseVersion(String version){
		if (version==null){
			return null;
		}
		// Each dot-separated part is weighted by 100 raised to the number of parts after it, so
		// 1.2.3 gives 1*10000 + 2*100 + 3 = 10203; a non-numeric part makes the method return
		// null.
		String []version_string=version.split("\\.");
		Integer version_int=null;
		try {
			for (int i = 0; i < version_string.length; i++) {
	 
				if (version_int==null){
					version_int=0;
				}
				version_int=version_int+Integer.parseInt(version_string[i])
						*(int)Math.pow(100, (version_string.length-(i+1)));
				}
			// the weighted sum itself: "10.0" gives 1000 and "9.0" gives 900
			return version_int.doubleValue();
			} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Returns null, with a warning logged, when no package of that name is installed.
	 */
	public static PackageInfo getModuleInfo(PackageManager pm, String moduleName){
		PackageInfo pi=null;
		try {
				pi=pm.getPackageInfo(moduleName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG,"MODULE  "+ moduleName+" NOT FOUND ON SYSTEM");
		}
		return pi;
	}
	
	public static String getApkVersion(PackageManager pm,String filename,Context c){
		String version=null;
		// Reads the version name from an archive in the app's files directory without installing
		// it; the result is null if the file cannot be parsed as a package.
		PackageInfo piApkFile=pm.getPackageArchiveInfo(c.getApplicationInfo().dataDir+"/files/"+filename, 0);
		if (piApkFile!=null){
			version=piApkFile.versionName;
			}
		return version;
	}
	
	public static void installApk(String filename,Context c){
		File apkFile = new File(c.getApplicationInfo().dataDir+"/files/"+filename);
		Intent install_intent=new Intent(Intent.ACTION_VIEW);
		// Hands the file to the system installer by opening it with the APK MIME type.
		install_intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		c.startActivity(install_intent);
	}
	
	public static  boolean removeFile(String fileTodelete, Context c){
		boolean result=false;
		// Deletes only a file whose name matches exactly; returns false when no such file exists
		// or the deletion fails.
		String []files=c.fileList();
		for (String name : files) {
			if (name.equals(fileTodelete)){
				try {
					result=c.deleteFile(name);
				} catch (Exception e) {
					Log.e(TAG,"ERROR "+e.getMessage());
				}
			}
		}
		return result;
	}
	
	public static void removeFiles(Context c){
		try {
			String []files=c.fileList();
			// Deletes every file in the app's files directory; an exception stops the loop and is
			// only logged.
			for (String name : files) {
					c.deleteFile(name);
				}
		
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage()+"");
		}
	}
	
	
}
