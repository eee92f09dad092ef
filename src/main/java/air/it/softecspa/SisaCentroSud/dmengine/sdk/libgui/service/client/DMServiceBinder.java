/*
 * Binds to the service by intent action and, once connected, registers this client by passing a
 * fresh uuid and its MessagesHandler's messenger, so the service can push messages back. The
 * service-proxy, registration-id and bound-flag state is inherited and is shared by the connection
 * callbacks and the bind/unbind methods. Calls must run in order: doBindService, then the
 * asynchronous onServiceConnected, then doUnbindService, which unregisters before it unbinds.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.libgui.service.client;

import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcommons.service.client.DMServiceBinderCommon;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libmodule.ProtocolModule;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.serviceinterface.IDmService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.UUID;

public class DMServiceBinder extends DMServiceBinderCommon {
	
	private static final String TAG = DMServiceBinder.class.getSimpleName();
	
	public DMServiceBinder(Context context) {
		// Each binder builds its own MessagesHandler on the same context. The casts in
		// onServiceConnected and in DMServiceBridge rely on this handler being a MessagesHandler.
		super(context, new MessagesHandler(context));
	}
	
	/**
	 * Connessione al servizio
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The proxy is stored before registering, so the unregister and query calls find it as
			// soon as it exists.
			dmService = IDmService.Stub.asInterface(service);
			
			Bundle extras = new Bundle();
			extras.putString("uuid", UUID.randomUUID().toString());
			extras.putParcelable("messenger", ((MessagesHandler)getMessagesHandler()).getInMessenger());
			
			try {
				// If the remote call fails, registrationId keeps whatever value it held before.
				registrationId = dmService.registerClient(extras);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			dmService = null;
			// -1 marks that no registration is held once the service goes away.
			registrationId = -1;
		}
	};
	
	/**
	 * Eseguo il binding con il servizio
	 */
	public void doBindService(){
			// With flags 0 and no BIND_AUTO_CREATE, the connection arrives only while the service
			// is running. isBound becomes true right after the request, before onServiceConnected,
			// so dmService can still be null while isBound is true.
			context.bindService(new Intent(ProtocolModule.SERVICE_STANDARD_INTENT_ACTION_BIND), serviceConnection, 0);
			isBound = true;
	}
	
	
	/**
	 * Esegue lo scollegamento dal servizio
	 */
	public void doUnbindService(){
		// The guard makes a second call, or a call without a prior bind, do nothing.
		if (isBound) {
			Bundle extras = new Bundle();
			// A new uuid is made for this request. clientId carries the id from registration, or
			// -1 if none was kept.
			extras.putString("uuid", UUID.randomUUID().toString());
			extras.putInt("clientId", registrationId);
						
			try {
				// Unregister before unbinding, while dmService still refers to the bound service.
				// before the connection, or after a disconnect, there is nothing to unregister
				if (dmService != null) dmService.unregisterClient(extras);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			// Unbinding comes after unregistering, because unregistering goes through the
			// dmService proxy taken from the connection.
			context.unbindService(serviceConnection);
			isBound = false;
		}
	}
}
