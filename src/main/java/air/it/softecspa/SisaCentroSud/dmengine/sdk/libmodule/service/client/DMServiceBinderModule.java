package air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client.DMServiceBinderCommon;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.serviceinterface.IDmService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Implementazione della classe DMServiceBinderCommon, necessaria per la gestione 
 * della comunicazione con il DMService.
 */
public class DMServiceBinderModule extends DMServiceBinderCommon {
	/**
	 * Tag for this class's log output.
	 */
	private final static String TAG = DMServiceBinderModule.class.getSimpleName();
	
	/**
	 * Fills dmService and registrationId when the service connects and clears them when it drops.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			
			//ottiene l'istanza di DMService dall'oggetto IBinder ricevuto in ingresso
			dmService = IDmService.Stub.asInterface(service);
			
			//costruisce il bundle da legare all'intento di registrazione
			Bundle extras = new Bundle();
			// Every call carries a fresh random uuid; none is kept here.
			extras.putString("uuid",  UUID.randomUUID().toString());
			// The constructor always supplies a MessagesHandlerModule, and this cast relies on
			// that.
			extras.putParcelable("messenger", ((MessagesHandlerModule) getMessagesHandler()).getInMessenger());
			
			// If registration throws, registrationId keeps whatever value it had before.
			try {
				//registra il client al servizio
				registrationId = dmService.registerClient(extras);
			} 
			catch(RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			
			/*
			 * Il seguente codice viene eseguito quando il servizio si e' inaspettatamente
			 * disconnesso. In questo caso isBound rimane settato a true.
			 */
			dmService = null;
			// Setting -1 marks that no registration is held; isBound stays true, so
			// doUnbindService will still unbind.
			registrationId = -1;
		}
	};
	
	
	/**
	 * Costruttore
	 * 
	 * @param context
	 */
	public DMServiceBinderModule(Context context) {
		super(context, new MessagesHandlerModule(context));
	}
	
	/**
	 * Esegue la connessione al servizio
	 */
	public void doBindService() {
		// With flags 0 (no BIND_AUTO_CREATE), binding does not start the service, so
		// onServiceConnected runs only once the service is running. isBound is set whatever
		// bindService returns.
		context.bindService(new Intent("air.it.softecspa.SisaCentroSud.action.BIND"), serviceConnection, 0);
		isBound = true;
	}
	
	/**
	 * Esegue la disconnessione dal servizio
	 */
	public void doUnbindService() {
		// Unregistering comes before unbinding, while dmService can still be reached. Clearing
		// isBound afterwards makes a second call do nothing.
		if (isBound) {
			
			//costruisce il bundle da legare all'intento di eliminazione della 
			//registrazione
			Bundle extras = new Bundle();
			extras.putString("uuid",  UUID.randomUUID().toString());
			extras.putInt("clientId", registrationId);
			
			try {
				//deregistra il client dal servizio
				// before the connection, or after a disconnect, there is nothing to unregister
				if (dmService != null) dmService.unregisterClient(extras);
			}
			catch(RemoteException e) {
				e.printStackTrace();
			}
			
			context.unbindService(serviceConnection);
			isBound = false;
		}
	}
}
