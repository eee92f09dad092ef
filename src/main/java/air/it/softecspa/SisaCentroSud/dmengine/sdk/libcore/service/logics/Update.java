/*
 * Checks the server for a newer interface and a newer dm package, and stores the results in public
 * fields for the caller. The constructor does all of this work synchronously. It calls
 * checkUpdate, and on an update answer, or when force is set, doInterfaceUpdate fetches and parses
 * the interface and doThemesUpdate resolves each of its themes for each screen resolution. A newer
 * dm package, and later the images requested through downloadImages or doImageDownload, are queued
 * on the shared DmServiceCommons.downloadFifo. Each listener reports back by releasing one packet
 * into collectorFifo. downloadImages must run after construction, because it reads
 * updatedInterface and updatedThemes.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.logics;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.platform.ServerConnectionInterface;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmService;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.DmServiceCommons;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.DownloadFifo;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.FileDownloadPacket;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.FileDownloadPacket.DownloadType;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.FileDownloadPacket.OnDownloadCompleteListener;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.downloader.ImageDownloadPacket;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.utils.CoreUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceImg;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.InterfaceTheme;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.dataclasses.ThemeButton;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.InterfaceParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.ThemeParser;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Update
{
	private static final String TAG = Update.class.getSimpleName();
	
	//VARIABILI DI OUTPUT
	public String bundleMsgResult = null;
	/**
	 * Holds the server's dm-returnMessage, an IOException message, or the same word as
	 * bundleMsgResult.
	 */
	public String bundleMsgMessage = null;
	public String bundleMsgNewMenu = null;
	/**
	 * The key is the theme id, then "_", then the resolution. The value is the theme number, or
	 * null when that pair could not be checked, downloaded or parsed.
	 */
	public HashMap<String,String> bundleMsgNewThemes = null;
	public File bundleMsgNewDm = null;
	public String bundleMsgChangeZone = null;
	/**
	 * Null unless getMenu answered and its entity XML parsed.
	 */
	public InterfaceParser updatedInterface = null;
	/**
	 * Uses the same keys as bundleMsgNewThemes, but holds the parsed ThemeParser, or null for a
	 * failed pair.
	 */
	public HashMap<String,ThemeParser> updatedThemes = null;
	/**
	 * Receives the where value of each image listener that reported an error; it stays null until
	 * the first failure.
	 */
	public ArrayList<String> errorImageIds = null;
	/**
	 * Incremented once for each packet that the constructor or downloadImages queues. Each of
	 * those listeners puts exactly one packet into collectorFifo when it runs, so the two counts
	 * match; doImageDownload is not counted.
	 */
	public int neededDownloadCounter = 0;
	
	//VARIABILI UTILI PER IL CALLBACK DEI THREAD FIGLI
	public DownloadFifo collectorFifo = new DownloadFifo();
	
	//VARIABILI DI INPUT
	private String instanceCode;
	private String technology;
	private String clientId;
	private String language;
	private String stage;
	private String screenResolution;
	private String dmVersion;
	private boolean force;
	private String groupCode;
			
	//INIZIALIZZO OGGETTO
	public Update(String groupCode, String instanceCode, String technology, String clientId, String language, String stage, String dmVersion, boolean force) 
	{
		this.instanceCode = instanceCode;
		this.technology = technology;
		this.clientId = clientId;
		this.language = language;
		this.stage = stage;
		this.dmVersion = dmVersion;
		this.force = force;
		this.groupCode = groupCode;
		
		//EFFETTUO UPDATE CHECK
		HashMap<String,String>checkUpdateResults=null;
		try
		{
			// The interface number stored in the repository is sent with the request. An
			// IOException leaves checkUpdateResults null, so only noConnection is reported and
			// none of the steps below runs.
			checkUpdateResults = ServerConnectionInterface.checkUpdate(this.groupCode, instanceCode, technology, clientId, DmServiceCommons.serviceRepositoryManager.getInterfaceNumber(), language, stage, dmVersion);
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
			bundleMsgResult="noConnection";
			bundleMsgMessage=e1.getMessage();
		}
		
		//ANALIZZO LA RISPOSTA
		if(checkUpdateResults!=null)
		{

			// && binds tighter than ||, so force alone selects the update path, even when
			// dm-result is missing or says noUpdate. The dm-result comparison ignores case.
			if(checkUpdateResults.get("dm-result")!=null && checkUpdateResults.get("dm-result").compareToIgnoreCase("update")==0 || force) 
			{
				// Set before doInterfaceUpdate runs, so a later getMenu or downloadTheme
				// connection failure can overwrite it with noConnection.
				bundleMsgResult="update";
				bundleMsgMessage="update";
				doInterfaceUpdate();
			}	
			else if(checkUpdateResults.get("dm-result")!=null && checkUpdateResults.get("dm-result").compareToIgnoreCase("noUpdate")==0)
			{
				bundleMsgResult="noUpdate";
				bundleMsgMessage="noUpdate";
			}
			else
			{
				// Any other or missing dm-result lands here, and the server's dm-returnMessage
				// becomes the message.
				Log.e(TAG,"CHECKUPDATE ERROR");
				bundleMsgResult="error";
				bundleMsgMessage=checkUpdateResults.get("dm-returnMessage");
			}
			// The version check runs whatever dm-result said. If either parseVersion result is
			// null, nothing is queued. For example, parsed values 3 locally and 4 from the server
			// queue one download and raise neededDownloadCounter to 1.
			Integer currentVersion = CoreUtils.parseVersion(dmVersion);
			Integer newVersion = CoreUtils.parseVersion(checkUpdateResults.get("dm-dmVersion"));
			if(currentVersion!=null && newVersion!=null && newVersion>currentVersion) //Nella risposta ho la dmVersion più recente
			{
				//Clonare nel caso questa funzione debba essere utilizzata all'esterno del servizio
				DmServiceCommons.downloadFifo.release(new FileDownloadPacket(checkUpdateResults.get("dm-dmUrl"), new FileDownloadPacket.OnDownloadCompleteListener()
				{	
					@Override
					public void downloadCompleteEvent(String where, DownloadType downloadType, boolean error)
					{
						if(!error)
						{
							// Only a successful download sets bundleMsgNewDm; on error it stays
							// null.
							bundleMsgNewDm=new File(where);
						}
						// Released on success and on error alike, so this queued download always
						// yields exactly one packet in collectorFifo.
						collectorFifo.release(new FileDownloadPacket(where, null));
					}
				}));
				neededDownloadCounter++;	
			}
			// Copied whatever dm-result said; it is null when the response lacks the key.
			bundleMsgChangeZone=checkUpdateResults.get("dm-changeZone");
		}

	}
	
	public Update(String groupCode, String instanceCode, String technology, String clientId, String language, String stage, String dmVersion)
	{
		// Delegates with force set to false, so the interface is fetched only when the server
		// answers update.
		this(groupCode, instanceCode, technology, clientId, language, stage, dmVersion, false);
	}
	
	/**
	* doInterfaceUpdate
	* Esegue l'aggiornamento dell'interfaccia (interfaccia e temi associati)
	*/
	private void doInterfaceUpdate()
	{
		//ESEGUO DOWNLOAD INTERFACCIA
		HashMap<String,String> getMenuResults = null;
		try
		{
			// On IOException the earlier update result is replaced by noConnection, and the method
			// ends without touching any themes.
			getMenuResults = ServerConnectionInterface.getMenu(groupCode, instanceCode, technology, clientId, language, stage);		
		}
		catch (IOException e1) 
		{
			e1.printStackTrace();
			bundleMsgResult="noConnection";
			bundleMsgMessage=e1.getMessage();
		}
		
		//ANALIZZO RISPOSTA DEL SERVER
		if(getMenuResults!=null)
		{
			String newInterfaceXml = getMenuResults.get("entity");
			try 
			{
				// Any parse failure is logged and leaves updatedInterface null. That skips
				// doThemesUpdate and leaves bundleMsgNewMenu null.
				updatedInterface = new InterfaceParser(newInterfaceXml);
			} 
			catch (ParserConfigurationException e) 
			{
				Log.e(TAG,""+e.getMessage());
				updatedInterface=null;
			} 
			catch (SAXException e) 
			{
				Log.e(TAG,""+e.getMessage());
				updatedInterface=null;
			} 
			catch (IOException e) 
			{
				Log.e(TAG,""+e.getMessage());
				updatedInterface=null;
			}
			
			//ANALIZZO L'INTERFACCIA (se c'è stato un problema updatedInterface sarà null)
			if(updatedInterface!=null)
			{
				bundleMsgNewMenu=updatedInterface.getInterfaceNumber();
				doThemesUpdate();	
			}
		}
	}
	
	/**
	* doThemesUpdate
	* Esegue l'aggiornamento dei temi associati all'interfaccia
	*/
	private void doThemesUpdate()
	{
		//scorro i temi
		for(InterfaceTheme theme : updatedInterface.getThemes())
		{
			//Definire risoluzioni da testare
			ArrayList<String> resolutions = DmServiceCommons.serviceRepositoryManager.getThemeResolutionsById(theme.getId());
			// Resolutions already stored for this theme are checked again. A theme with none
			// stored falls back to the device resolution in both orientations, flipped first.
			if(resolutions==null)
				resolutions = new ArrayList<String>();
			if(resolutions.size()==0)
			{
				resolutions.add(CoreUtils.getResolutionFlipped(DmService.context));
				resolutions.add(CoreUtils.getResolution(DmService.context));
			}
			
			//Inizializzo
			String current_resolution;
			// Both maps are created inside the loop, so they stay null when the interface lists no
			// themes.
			if(updatedThemes==null)
				updatedThemes = new HashMap<String,ThemeParser>();
			if(bundleMsgNewThemes==null)
				bundleMsgNewThemes = new HashMap<String,String>();

			//Controllare risoluzioni
			for(Iterator<String> current_resolutions = resolutions.iterator(); current_resolutions.hasNext(); )
			{
				current_resolution = current_resolutions.next();
				
				//controllo se ho salvato questo tema con la risoluzione
				String themeXml = DmServiceCommons.serviceRepositoryManager.getTheme(theme.getId(),current_resolution);
				
				//PREPARO PARSER (mi interessa il themeNumber)
				ThemeParser repositoryTheme = null;
				// The stored copy is parsed only to read its theme number. If parsing fails,
				// repositoryTheme stays null and the full-download branch runs instead.
				if(themeXml!=null)
				{
					Log.w(TAG,"THEME IS IN ALREADY STORED INTO DB");
					try 
					{
						repositoryTheme = new ThemeParser(themeXml);
					} 
					catch (ParserConfigurationException e) 
					{
						e.printStackTrace();
					} 
					catch (SAXException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
				
				//ESEGUO CONTROLLI (l'esito del check mi dice anche se serve o meno fare il download del nuovo tema)
				if(repositoryTheme!=null)
				{
					//Ho già salvato il theme-->dovrei chiamare check
					HashMap<String,String> downloadThemeResult = null;
					try 
					{
						// The stored theme number is sent with the request, and a noUpdate answer
						// then reuses repositoryTheme without a new download.
						downloadThemeResult = ServerConnectionInterface.downloadTheme(groupCode, instanceCode, technology, clientId, theme.getId(), repositoryTheme.getThemeNumber(), language, stage, current_resolution);			
					} 
					catch (IOException e) 
					{
						Log.e(TAG,""+e.getMessage());
						// A connection failure on one theme marks the whole update noConnection,
						// but the loop goes on with the remaining resolutions and themes.
						bundleMsgResult="noConnection";
						bundleMsgMessage=e.getMessage();
					}
					
					//ANALIZZO RISPOSTA
					if(downloadThemeResult!=null)
					{	
						//CONFRONTO DM-RESULT
						if(downloadThemeResult.get("dm-result")!=null && downloadThemeResult.get("dm-result").compareToIgnoreCase("update")==0)
						{
							ThemeParser updatedTheme = null;
							//Il tema è presente ed è da aggiornare--> eseguire download e salvarlo
							try
							{
								updatedTheme = new ThemeParser(downloadThemeResult.get("entity"));
							} 
							catch (ParserConfigurationException e) 
							{
								e.printStackTrace();
							} 
							catch (SAXException e) 
							{
								e.printStackTrace();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
							
							//ANALIZZO IL TEMA (se c'è stato un problema updatedTheme sarà null)
							if(updatedTheme!=null)
							{
								updatedThemes.put(theme.getId()+"_"+current_resolution,updatedTheme);
								bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,updatedTheme.getThemeNumber());	
							}
							else
							{
								// A failed parse still records the key, mapped to null in both
								// maps.
								updatedThemes.put(theme.getId()+"_"+current_resolution,null);
								bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,null);
							}
						}
						else if(downloadThemeResult.get("dm-result")!=null && downloadThemeResult.get("dm-result").compareToIgnoreCase("noUpdate")==0)
						{
							//Il tema è presente e non è da aggiornare
							updatedThemes.put(theme.getId()+"_"+current_resolution,repositoryTheme);
							bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,repositoryTheme.getThemeNumber());
						}
						else
						{
							updatedThemes.put(theme.getId()+"_"+current_resolution,null);
							bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,null);
						}
					}
					else
					{
						// A missing response from a connection failure is recorded the same way as
						// an unknown dm-result.
						updatedThemes.put(theme.getId()+"_"+current_resolution,null);
						bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,null);
					}
				}
				else
				{
					//Non ho salvato il theme-->dovrei chiamare download
					HashMap<String,String> downloadThemeResult = null;
					try 
					{
						// A null theme number requests the theme with no stored version to compare
						// against.
						downloadThemeResult = ServerConnectionInterface.downloadTheme(groupCode, instanceCode, technology, clientId, theme.getId(), null, language, stage, current_resolution);			
					} 
					catch (IOException e) 
					{
						Log.e(TAG,""+e.getMessage());
						bundleMsgResult="noConnection";
						bundleMsgMessage=e.getMessage();
					}
					
					//ANALIZZO RISPOSTA
					if(downloadThemeResult!=null)
					{	
						//CONFRONTO DM-RESULT
						if(downloadThemeResult.get("dm-result")!=null && downloadThemeResult.get("dm-result").compareToIgnoreCase("update")==0)
						{
							//Il tema potrebbe non essere presente--> eseguire download e salvarlo
							ThemeParser updatedTheme;
							try
							{
								updatedTheme = new ThemeParser(downloadThemeResult.get("entity"));
							} 
							catch (ParserConfigurationException e) 
							{
								Log.e(TAG,""+e.getMessage());
								updatedTheme=null;
							} 
							catch (SAXException e) 
							{
								Log.e(TAG,""+e.getMessage());
								updatedTheme=null;
							} 
							catch (IOException e) 
							{
								Log.e(TAG,""+e.getMessage());
								updatedTheme=null;
							}
							
							//ANALIZZO IL TEMA (se c'è stato un problema updatedTheme sarà null)
							if(updatedTheme!=null)
							{
								updatedThemes.put(theme.getId()+"_"+current_resolution,updatedTheme);
								bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,updatedTheme.getThemeNumber());	
							}
							else
							{
								updatedThemes.put(theme.getId()+"_"+current_resolution,null);
								bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,null);
							}
						}
						else if(downloadThemeResult.get("dm-result")!=null && downloadThemeResult.get("dm-result").compareToIgnoreCase("noUpdate")==0)
						{
							//Il tema non è presente-->non dovrebbe accadere
						}
						else
						{
							// Keys are written only in this branch and the two above it. A
							// noUpdate answer for a theme that was never stored writes nothing, so
							// that pair is absent from both maps rather than mapped to null.
							updatedThemes.put(theme.getId()+"_"+current_resolution,null);
							bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,null);
						}
					}
					else
					{
						updatedThemes.put(theme.getId()+"_"+current_resolution,null);
						bundleMsgNewThemes.put(theme.getId()+"_"+current_resolution,null);
					}
				}
			}
		}
	}
	
	/**
	 * Queues one interface image using its id, size and format. The extension is upper-cased to
	 * match a Bitmap.CompressFormat constant name, and an extension with no such constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	public void doImageDownload(InterfaceImg img)
	{
		//Attenzione: viene svincolato dal contatore di download della classe Update, viene svincolato con il collectorFifo interno, cioè essendo istanza parziale di "Update" non necessito di collettare.
		DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(groupCode, instanceCode, technology, clientId, img.getId(),  img.getWidth(),  img.getHeight(),  Bitmap.CompressFormat.valueOf(img.getExt().toUpperCase()),  language,  stage, new OnDownloadCompleteListener()
		{		
			@Override
			public void downloadCompleteEvent(String where, DownloadType downloadType, boolean error)
			{				
				// The packet sent to collectorFifo carries only where; every other field is null.
				collectorFifo.release(new ImageDownloadPacket(null, null, null, null, where, null, null, null, null, null, null));
				if(error)
				{
					if(errorImageIds==null)
						errorImageIds = new ArrayList<String>();
					errorImageIds.add(where);
				}
			}
		}));
		
	}
	
	/**
	 * Expects updatedInterface and updatedThemes to be set. That happens only after the
	 * constructor took the update path, the interface parsed, and it listed at least one theme. It
	 * queues the interface images first, then each theme's background and two images per button,
	 * counting every one. For example, one interface image plus one theme with two buttons gives 1
	 * + 1 + 2*2 = 6.
	 */
	public void downloadImages()
	{
		//INTERFACE IMAGES
		for(InterfaceImg img : updatedInterface.getImgs())
		{
			//Clonare nel caso questa funzione debba essere utilizzata all'esterno del servizio
			DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(groupCode, instanceCode, technology, clientId, img.getId(), img.getWidth(), img.getHeight(), Bitmap.CompressFormat.valueOf(img.getExt().toUpperCase()), language, stage, new OnDownloadCompleteListener()
			{		
				@Override
				public void downloadCompleteEvent(String where, DownloadType downloadType, boolean error)
				{
					// Released whether or not the download failed; a failure also adds where to
					// errorImageIds.
					collectorFifo.release(new ImageDownloadPacket(null, null, null, null, where, null, null, null, null, null, null));
					if(error)
					{
						if(errorImageIds==null)
							errorImageIds = new ArrayList<String>();
						errorImageIds.add(where);
					}
				}
			}));
			neededDownloadCounter++;	
		}
		
		//THEMES IMAGES
		for(String themeKey : updatedThemes.keySet())
		{
			ThemeParser theme = updatedThemes.get(themeKey);
			// a theme whose download or parse failed is stored as null: it has no images to fetch
			if(theme == null)
				continue;
			//BACKGROUND DEL THEME
			//Clonare nel caso questa funzione debba essere utilizzata all'esterno del servizio
			DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(groupCode, instanceCode, technology, clientId, theme.getScreenIdBackground(), null, null, null, language, stage, new OnDownloadCompleteListener()
			{		
				@Override
				public void downloadCompleteEvent(String where, DownloadType downloadType, boolean error)
				{
					collectorFifo.release(new ImageDownloadPacket(null, null, null, null, where, null, null, null, null, null, null));
					if(error)
					{
						if(errorImageIds==null)
							errorImageIds = new ArrayList<String>();
						errorImageIds.add(where);
					}
				}
			}));
			// The background is queued with null width, height and format, and it is counted like
			// every other packet here.
			neededDownloadCounter++;
			
			//IMMAGINI DEI BUTTONS (2 per ciascun button)
			for(ThemeButton button : theme.getButtons())
			{
				//IMAGE
				DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(groupCode, instanceCode, technology, clientId, button.getIdImage(), button.getWidth(), button.getHeight(), null, language, stage,new OnDownloadCompleteListener()
				{		
					@Override
					public void downloadCompleteEvent(String where, DownloadType downloadType, boolean error)
					{
						collectorFifo.release(new ImageDownloadPacket(null, null, null, null, where, null, null, null, null, null, null));
						if(error)
						{
							if(errorImageIds==null)
								errorImageIds = new ArrayList<String>();
							errorImageIds.add(where);
						}
					}
				}));
				// Each button adds two to the counter: this image and the image-over below.
				neededDownloadCounter++;
				
				//IMAGE OVER
				DmServiceCommons.downloadFifo.release(new ImageDownloadPacket(groupCode, instanceCode, technology, clientId, button.getIdImageOver(), button.getWidth(), button.getHeight(), null, language, stage,new OnDownloadCompleteListener()
				{		
					@Override
					public void downloadCompleteEvent(String where, DownloadType downloadType, boolean error)
					{
						collectorFifo.release(new ImageDownloadPacket(null, null, null, null, where, null, null, null, null, null, null));
						if(error)
						{
							if(errorImageIds==null)
								errorImageIds = new ArrayList<String>();
							errorImageIds.add(where);
						}
					}
				}));
				neededDownloadCounter++;
			}
		}
	}

}
