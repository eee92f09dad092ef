/*
 * Holds static device and configuration values for the module. The build-time strings are read
 * from resources when the class first loads, so MainApplication's context must already be
 * available then. setupDmData fills the other fields and must run before they are read. The
 * instance code comes from resources, or from the repository when that resource is empty. The
 * client id falls back to a fixed placeholder when ANDROID_ID is null.
 */
package air.it.softecspa.SisaCentroSud.DM;

import air.it.softecspa.SisaCentroSud.MainApplication;
import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.utils.CoreUtils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DmData {

	private static final String TAG = DmData.class.getSimpleName();
	
	/**
	 * A "dm.url" system property, when set, overrides the URL from resources.
	 */
	public static final String URL_BASE = System.getProperty("dm.url", MainApplication.getContext().getString(R.string.URL_BASE));
	public static final String GROUP_CODE = MainApplication.getContext().getString(R.string.GROUP_CODE);
	public static final String TECHNOLOGY = MainApplication.getContext().getString(R.string.TECHNOLOGY);
	public static final String STAGE = MainApplication.getContext().getString(R.string.STAGE);

	public static String INSTANCE_CODE;

	public static String type;
	public static String screenResolution;
	public static String screenResolutionFlipped;
	public static String osVersion;
	public static String deviceModel;
	public static String registrationCode;
	public static String language;
	public static String dmVersion;
	
	public static String clientId;
	public static String sim;

	public static enum PUSHACTION {
		REGISTRATION, REFRESH, DELETE
	}

	public static enum PUSHACTIONVALUE {
		registration, refresh, delete
	}

	public static void setupDmData(Context c){
		INSTANCE_CODE = MainApplication.getContext().getString(R.string.INSTANCE_CODE);
		if(INSTANCE_CODE.length() == 0){
			// Falls back to the stored code, which is "" if none was ever saved.
			INSTANCE_CODE = MainApplication.getDMRepository().getInstanceCode();
		}
		// Identificativo: ANDROID ID, altrimenti FAKE_CLIENT_ID
		type = "ANDROID ID";
		clientId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(clientId == null){
			type = "FAKE";
			clientId = "FAKE_CLIENT_ID";
		}
		osVersion = Build.VERSION.RELEASE;
		try {
			TelephonyManager mTelephonyMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			// A failure here only prints the trace, so sim keeps its earlier value, null on the
			// first run.
			sim = mTelephonyMgr.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();  
		}
		
		deviceModel = Build.MODEL;
		// Cleared on every setup call.
		registrationCode = null;
		language = Locale.getDefault().getLanguage();
		try {
			// If the package is not found, dmVersion keeps its earlier value.
			dmVersion = c.getPackageManager().getPackageInfo(c.getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		screenResolution = CoreUtils.getResolution(c);
		screenResolutionFlipped = CoreUtils.getResolutionFlipped(c);
	}

}
