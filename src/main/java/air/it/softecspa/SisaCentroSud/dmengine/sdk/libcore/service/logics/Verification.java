/*
 * Checks this device's registration with the server and registers it when the server requires it,
 * leaving the outcome in bundleMsgResult and bundleMsgMessage. The constructor only stores its
 * inputs. doRegistrationCheck sends the device details and then takes one of three paths. It
 * accepts the result, calls doRegistration when a code is already known, or opens
 * ServiceInformationActivity to ask for a code and sets the current thread's interrupt flag.
 * doRegistration sends the code and, on success, saves it in the service repository.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.logics;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.activities.ServiceInformationActivity;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.utils.CoreUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class Verification
{
	private static final String TAG = Verification.class.getSimpleName();
	
	//VARIABILI DI OUTPUT
	public String bundleMsgResult=null;
	public String bundleMsgMessage=null;
	public HashMap<String, String> bundleMsgConfigurationInfos = null;
	
	
	//VARIABILI DI INPUT
	private Context context;
	private String instanceCode;
	private String technology;
	private String clientId;
	private String language;
	private String stage;
	private String sim;
	private String screenResolution;
	private String osVersion;
	private String deviceModel;
	private String registrationCode;
	private Bundle extras;
	private String groupCode;
	
	//INIZIALIZZO OGGETTO
	public Verification(Context context, Bundle extras,
			String groupCode, String instanceCode, String technology, String clientId, String sim, String screenResolution, String osVersion, String deviceModel, String registrationCode, String language, String stage) throws InterruptedException
	{
		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		this.sim = sim;
		this.screenResolution = screenResolution;
		this.osVersion = osVersion;
		this.deviceModel = deviceModel;
		this.registrationCode = registrationCode;
		this.groupCode = groupCode;
		
		this.context = context;
		this.extras = extras;	
	}
	
	//VERIFICO I PARAMETRI DI REGISTRAZIONE
	public void doRegistrationCheck()
	{
		//ESEGUO REGISTRATION CHECK
		HashMap<String,String> registrationCheckResults = null;
		try
		{
			String temp_registrationCode = registrationCode;
			if(temp_registrationCode==null)
				temp_registrationCode="";
			// The code itself is never logged: a null or empty code prints nothing, and any other
			// code prints ***.
			Log.i(TAG+" VERIFICATION", "REGISTRATION CODE = "+(temp_registrationCode.equals("") ? "" : "***"));
			
			
			Log.i(TAG+" PARAMS", "ISTANCE CODE = "+instanceCode);
			Log.i(TAG+" PARAMS", "TECHNOLOGY = "+technology);
			Log.i(TAG+" PARAMS", "CLIENTID = "+clientId);
			Log.i(TAG+" PARAMS", "SIM = "+sim);
			Log.i(TAG+" PARAMS", "SCREENRESOLUTION = "+screenResolution);
			Log.i(TAG+" PARAMS", "OSVERSION = "+osVersion);
			Log.i(TAG+" PARAMS", "DEVICEMODEL = "+deviceModel);
			Log.i(TAG+" PARAMS", "LANGUAGE = "+language);
			Log.i(TAG+" PARAMS", "STAGE = "+stage);
			
			// Filled from the context when absent. The field keeps this value, so the intent built
			// below also carries it.
			if(screenResolution==null)
				screenResolution = CoreUtils.getResolution(context);
			// temp_registrationCode sends a null code as an empty string.
			registrationCheckResults = ServerConnectionInterface.registrationCheck(groupCode, instanceCode, technology, clientId, sim, screenResolution, osVersion, deviceModel, temp_registrationCode, null, null, language, stage); 
			Log.i(TAG+" call done", "REGISTRATION RESULTS = "+registrationCheckResults.get("dm-result"));
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			bundleMsgResult="noConnection";
			bundleMsgMessage=e.getMessage();
		}
		
		//ANALIZZO LA RISPOSTA
		if(registrationCheckResults!=null)
		{
			// dm-result is compared case-sensitively here. Any value other than ok, requiredCode
			// or error is handled as killApp.
			if(registrationCheckResults.get("dm-result").compareTo("ok")==0)
			{
				bundleMsgResult="ok";
				bundleMsgMessage="ok";
			}
			else if(registrationCheckResults.get("dm-result").compareTo("requiredCode")==0)		
			{
				Log.i(TAG, "REGISTRATION REQUIRED");
				
				// A code already known is sent straight to doRegistration; otherwise the user is
				// sent to a screen to enter one.
				if(registrationCode!=null && !registrationCode.equals(""))
				{
					doRegistration();	
				}
				else
				{
					//ANDARE DIRETTAMENTE AD INSERIRE IL CODICE DI REGISTRAZIONE
					Intent intent;
					intent = new Intent(context, ServiceInformationActivity.class);
					intent.putExtra("instanceCode",instanceCode);
					intent.putExtra("technology",technology);
					intent.putExtra("clientId",clientId);			
					intent.putExtra("sim",sim);
					intent.putExtra("screenResolution",screenResolution);
					intent.putExtra("osVersion",osVersion);
					intent.putExtra("deviceModel",deviceModel);
					intent.putExtra("registrationCode",registrationCode);
					intent.putExtra("language",language);
					intent.putExtra("stage",stage);
					intent.putExtra("extras",extras);
					// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context
					// that is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("type", 3); //registrationRequired
					// No result field is set on this path. After startActivity, the current
					// thread's interrupt flag is raised so the calling code can notice it.
					context.startActivity(intent);
					
					//serviamo l'interruzione del thread.
					Thread.currentThread().interrupt();
				}
			}
			else if(registrationCheckResults.get("dm-result").compareTo("error")==0)		
			{
				bundleMsgResult="error";
				bundleMsgMessage=registrationCheckResults.get("dm-returnMessage");
			}
			else //"killApp"
			{
				bundleMsgResult="killApp";
				bundleMsgMessage=registrationCheckResults.get("dm-returnMessage");
			}
		}
	}
	
	//ESEGUO LA REGISTRAZIONE
	public void doRegistration()
	{	
		//ESEGUO REGISTRATION
		HashMap<String,String> registrationResult=null;
		try
		{
			// An IOException sets noConnection and leaves registrationResult null, so the response
			// analysis below is skipped.
			registrationResult = ServerConnectionInterface.registration(groupCode, instanceCode, technology, clientId, registrationCode, language, stage);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			bundleMsgResult="noConnection";
			bundleMsgMessage=e.getMessage();
		}

		//ANALIZZO LA RISPOSTA
		if(registrationResult!=null)
		{
			// ok is matched ignoring case, but error is matched exactly, so for example "ERROR"
			// falls through to killApp.
			if(registrationResult.get("dm-result").compareToIgnoreCase("ok")==0)
			{
				bundleMsgResult="ok";
				bundleMsgMessage="ok";
				// The code is saved only on success, so a rejected code is never persisted.
				DmServiceCommons.serviceRepositoryManager.insertUpdateDmRegistrationParameter("registrationCode", registrationCode);
			}
			else if(registrationResult.get("dm-result").compareTo("error")==0)
			{
				bundleMsgResult="error";
				bundleMsgMessage=registrationResult.get("dm-returnMessage");
			}
			else //"killApp"
			{
				bundleMsgResult="killApp";
				bundleMsgMessage=registrationResult.get("dm-returnMessage");
			}
		}
	}
}
