/*
 * Turns synchronous calls on the bound service into ready-to-use objects: menu XML becomes an
 * InterfaceParser, theme XML a ThemeParser, and image bytes Bitmaps. Binding, unbinding and the
 * bound check are passed to the DMServiceBinder held by the core class. Each getter first checks
 * that the service proxy exists, so before connection or after a disconnect it returns null, or an
 * empty map for images. Remote and parse errors are only printed and give the same empty result.
 * doBind, isBound and doUnbind cast the binder, so a binder of another type passed to the first
 * constructor throws ClassCastException there.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client.DMServiceBinderCommon;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.utils.CommonUtils;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client.DMServiceBridgeCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.InterfaceParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.parsers.ThemeParser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DMServiceBridge extends DMServiceBridgeCore {
	
	public DMServiceBridge(DMServiceBinderCommon binder) {
		super(binder);
	}
	
	/**
	 * Contruttore che genera un binder di default
	 */
	public DMServiceBridge(Context context, OnMessageReceivedListener callback) {
		// The default binder's handler starts with no listener, so the callback is attached right
		// after construction. Until then, pushed messages are dropped.
		super(new DMServiceBinder(context));
		((MessagesHandler)getBinder().getMessagesHandler()).setOnMessageReceiveListener(callback);

	}
	
	@Override
	public void doBind() {
		((DMServiceBinder)getBinder()).doBindService();
	}
	
	public boolean isBound() {
		return ((DMServiceBinder)getBinder()).isBound();
	}
	
	@Override
	public void doUnbind() {
		((DMServiceBinder)getBinder()).doUnbindService();
	}

	/**
	 * metodo per restituire il parser di menu
	 */
	public InterfaceParser getMenu(){
		// Stays null unless the XML arrives and parses without error.
		InterfaceParser parser = null;
		String menuXml = null;
		try {
			// before the connection, or after a disconnect, there is no menu
			if (getBinder().getDmService() != null)
				menuXml = getBinder().getDmService().getMenu();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// A null reply or a failed remote call skips parsing, and the method returns null.
		if (menuXml!= null) {
			try {
				parser = new InterfaceParser(menuXml);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return parser;
	}
	
	/**
	 * metodo per ottenere il parser dei temi
	 */
	public ThemeParser getTheme(String themeId, String resolutionName) {
		// As in getMenu, a missing connection, a remote error or a parse error each give null.
		ThemeParser parser = null;

		String themeXml = null;
		try {
			if (getBinder().getDmService() != null)
				themeXml = getBinder().getDmService().getTheme(themeId, resolutionName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (themeXml != null) {
			try {
				parser = new ThemeParser(themeXml);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return parser;
	}
	
	/**
	 * metodo per ricevere tutte le immagini attraverso un ArrayList di id delle immagini
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String,Bitmap> getImages(ArrayList<String> identifiers) {
		// The result is never null. It stays empty when the service is absent or the call fails.
		HashMap<String,Bitmap> images = new HashMap<String,Bitmap>();
		HashMap<String,byte[]>  imagesUncomp = null;		
		try {
			if (getBinder().getDmService() != null)
				imagesUncomp = (HashMap<String,byte[]>) getBinder().getDmService().getImages(identifiers);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		if (imagesUncomp != null) {
			// Each byte array is decoded on its own and keeps its key; for example, ids a and b in
			// the reply give a two-entry map.
			for(String key: imagesUncomp.keySet()) {
				images.put(key, CommonUtils.getByteArrayAsBitmap(imagesUncomp.get(key)));
			}
		}
		return images;
	}
}
