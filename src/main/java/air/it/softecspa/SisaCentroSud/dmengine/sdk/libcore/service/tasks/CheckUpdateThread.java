/*
 * Runs one update check off the calling thread and reports back through the Messenger stored in
 * the extras Bundle. Without network it replies at once with "noConnection". Otherwise it decides
 * whether all images must be fetched again, lets Update contact the server, stores the returned
 * interface and themes in the shared service repository, waits for the image downloads Update
 * counts, and replies with Update's result fields. Every reply carries the request's "uuid" so the
 * receiver can match it to its request.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.tasks;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.logics.Update;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.InterfaceParser;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CheckUpdateThread extends Thread{


	private static final String TAG = CheckUpdateThread.class.getSimpleName();


	private Context context;
	/**
	 * Request extras: "uuid" is echoed in every reply and "messenger" is where the reply is sent.
	 */
	private Bundle extras;
	public static final String NAME = "CheckUpdateThread";



	private String groupCode;
	private String instanceCode;
	private String technology;
	private String clientId;
	private String language;
	private String stage;
	private String dmVersion;
	/**
	 * Echoed back as "msg_show_result"; when null the reply carries "0" instead.
	 */
	private String resultsToDisplay;


	/**
	 * Constructor
	 * @param context
	 * @param bundle
	 * @param groupCode
	 * @param instanceCode
	 * @param technology
	 * @param clientId
	 * @param dmVersion
	 * @param language
	 * @param stage
	 * @param resultsToDisplay
	 */
	public CheckUpdateThread(Context context, Bundle bundle, String groupCode, String instanceCode, String technology, String clientId, String dmVersion, String language, String stage, String resultsToDisplay) {
		this.setName(NAME);

		this.context = context;
		this.extras = bundle;
		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		this.dmVersion = dmVersion;
		this.resultsToDisplay = resultsToDisplay;
		this.groupCode = groupCode;
	}


	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	synchronized public void run() {

		String bundleMsgUuid;
		String bundleMsgShowResult;
		String bundleMsgResult;
		String bundleMsgNewMenu;
		String bundleMsgNewThemes;
		String bundleMsgMessage;
		Serializable bundleMsgNewDM;
		Update update;




		bundleMsgUuid = null;
		bundleMsgShowResult = null;
		bundleMsgResult = null;
		bundleMsgNewMenu = null;
		bundleMsgNewThemes = null;
		bundleMsgMessage = null;
		bundleMsgNewDM = null;




		Messenger messenger = null;




		// No network: nothing is contacted or stored, and the reply has null menu, theme and DM
		// entries.
		if(!CommonUtils.isNetworkAvailable(context, DmService.URL_BASE)){

			bundleMsgUuid = null;
			bundleMsgShowResult = resultsToDisplay!=null ? resultsToDisplay : "0";
			bundleMsgResult = "noConnection";
			bundleMsgNewMenu = null;
			bundleMsgNewThemes = null;
			bundleMsgMessage = "noConnection";
			bundleMsgNewDM = null;


			Message reply = Message.obtain(null, ProtocolCore.MSG_CHECK_UPDATE);

			Bundle data = new Bundle();
			data.putString("msg_uuid", extras.getString("uuid"));
			data.putString("msg_show_result", bundleMsgShowResult);
			data.putString("msg_result", bundleMsgResult);
			data.putString("msg_message", bundleMsgMessage);
			data.putString("msg_new_menu", bundleMsgNewMenu);
			data.putSerializable("msg_new_theme",bundleMsgNewThemes);
			data.putSerializable("msg_new_dm",bundleMsgNewDM);
			reply.setData(data);
			try {
				messenger = (Messenger) extras.getParcelable("messenger");
				messenger.send(reply);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else{
			boolean forceAllImagesDownload = false;
			// Parses the interface XML already stored; a null or unparsable XML gives null, so the
			// image check is skipped and the flag stays false.
			InterfaceParser interfaceParser = getMenu(DmServiceCommons.serviceRepositoryManager.getInterface());

			if(interfaceParser!=null){
				ArrayList<String> imgList = interfaceParser.getImgsList();
				Iterator<String> itr = imgList.iterator();
				String img;
				while(itr.hasNext()){
					img = itr.next();
					// The non-short-circuit OR keeps checking every image and latches true once
					// any one is not valid; with images a, b, c where only b is invalid, the flag
					// ends true.
					forceAllImagesDownload = forceAllImagesDownload | !DmServiceCommons.serviceRepositoryManager.isValid(img);
				}
			}

			// The Update constructor does the server exchange; its public fields are read below.
			update = new Update(groupCode, instanceCode, technology, clientId, language, stage, dmVersion, forceAllImagesDownload);

			boolean bundleMsgResultThemesError = false;
			int bundleMsgResultThemesErrorCounter = 0;



			if(update.updatedInterface!=null){
				String tempid = null;


				// Counts the themes the server listed whose value is null.
				for(int i=0;i<update.updatedThemes.keySet().size();i++){
					tempid = (new ArrayList<String>(update.updatedThemes.keySet())).get(i);
					if(update.updatedThemes.get(tempid)==null){
						bundleMsgResultThemesErrorCounter++;
					}
				}




				// Rejects the update when every theme is null; an empty theme map also counts,
				// since 0 >= 0, so then no interface or theme is stored.
				if(bundleMsgResultThemesErrorCounter>=update.updatedThemes.keySet().size()){
					bundleMsgResultThemesError = true;
					Log.e(TAG,"THEME UPDATE LIST IS NOT VALID");
				}
				if(!bundleMsgResultThemesError){
					DmServiceCommons.serviceRepositoryManager.insertUpdateInterface(update.updatedInterface.getInterfaceNumber(), update.updatedInterface.getXml());

					// All stored themes are deleted before the new ones are inserted, so the
					// repository ends up holding only the themes of this update.
					if(DmServiceCommons.serviceRepositoryManager.getThemeIds()!=null){
						for(String[] themeId : DmServiceCommons.serviceRepositoryManager.getThemeIds()){
							DmServiceCommons.serviceRepositoryManager.deleteTheme(themeId[0], themeId[1]);
						}
					}

					for(int i=0;i<update.updatedThemes.keySet().size();i++){
						String themeKey = (new ArrayList<String>(update.updatedThemes.keySet())).get(i);

						if(update.updatedThemes.get(themeKey)!=null){
							try{
								// A key such as "x_y" is split at "_" into "x" and "y"; a key
								// without "_" throws inside this try, and only that theme is
								// skipped.
								DmServiceCommons.serviceRepositoryManager.insertUpdateTheme(themeKey.split("_")[0], update.updatedThemes.get(themeKey).getXml(), themeKey.split("_")[1]);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}

					try{
						update.downloadImages();
					}catch(Exception ex){
						Log.e(TAG,"DOWNLOAD IMAGES ERROR: "+ex.getMessage());
					}
				}
			}



			try{
				// Waits for the downloads Update counted: each acquire on collectorFifo is taken
				// as one finished download, so the loop ends when the counter reaches zero or the
				// thread is interrupted. It also runs when no interface came back.
				while(!isInterrupted() && update.neededDownloadCounter>0){

					// wait for a finished download
					try {
						update.collectorFifo.acquire();
					} catch (InterruptedException e) {
						// An interrupted acquire still falls through to the decrement, so that
						// download is counted as done.
						e.printStackTrace();
					}

					update.neededDownloadCounter--;
				}

			}catch(Exception e){
				Log.e(TAG,"UPDATE IMAGE WAIT LOOP ERROR : "+e.getMessage());
			}


			Message reply = Message.obtain(null, ProtocolCore.MSG_CHECK_UPDATE);


			//Sends the msg back to the sender  
			Bundle data = new Bundle();

			try {
				bundleMsgUuid = extras.getString("uuid");
				bundleMsgShowResult = resultsToDisplay!=null ? resultsToDisplay : "0";
				bundleMsgResult = update.bundleMsgResult;
						bundleMsgNewMenu = update.bundleMsgNewMenu;
						// String concatenation turns a null field into the text "null" rather than
						// a null entry.
						bundleMsgNewThemes = update.bundleMsgNewThemes+"";
						bundleMsgMessage = "" + (update.bundleMsgMessage);
						bundleMsgNewDM = update.bundleMsgNewDm;



						data.putString("msg_uuid", bundleMsgUuid);
						data.putString("msg_show_result", bundleMsgShowResult);
						data.putString("msg_result", bundleMsgResult);
						data.putString("msg_new_menu", bundleMsgNewMenu);
						data.putSerializable("msg_new_theme", bundleMsgNewThemes);
						data.putString("msg_message", bundleMsgMessage);
						data.putSerializable("msg_new_dm", bundleMsgNewDM);
						reply.setData(data);

						// Same "messenger" entry as in the other branch, read with get() instead
						// of getParcelable().
						messenger = (Messenger)extras.get("messenger");

						messenger.send(reply);
			} catch (RemoteException e) {
				Log.e(TAG,"ERRORE INVIO MESSAGE CHECKUPDATE :: "+e.getMessage());
				e.printStackTrace();
			}
		}

	}//end run


	/**
	 * Permit to get the menu interface by the xml text received.
	 * @param imgXml the text of the interface xml file
	 * @return the created interface
	 */
	private InterfaceParser getMenu(String imgXml){
		// Returns null when the XML is null or when parsing throws; every failure is only logged.
		InterfaceParser interfaceParser = null;
		if(imgXml!=null){
			try {
				interfaceParser = new InterfaceParser(imgXml);
			} catch (ParserConfigurationException e) {
				Log.e(TAG,""+e.getMessage());
			} catch (SAXException e) {
				Log.e(TAG,""+e.getMessage());
			} catch (IOException e) {
				Log.e(TAG,""+e.getMessage());
			}catch(Exception ex){
				Log.e(TAG,""+ex.getMessage());
			}
		}
		return interfaceParser;
	}

}
