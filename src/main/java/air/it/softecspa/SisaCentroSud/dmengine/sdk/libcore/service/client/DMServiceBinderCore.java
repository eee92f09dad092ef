package air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client;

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
 * Client-side binder for the core library. It binds to the DMService through the BIND action and
 * registers the handler's messenger so the service can post replies back.
 */
public class DMServiceBinderCore extends DMServiceBinderCommon{
	
	private static final String TAG = DMServiceBinderCore.class.getSimpleName();

	
	/**
	 * The service connection that manage service lifecycle
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		/**
		 * Callback when the connection between client and DMService is established
		 */
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The interface is obtained from the IBinder
			dmService = IDmService.Stub.asInterface(service);
			
			// Registering with DMService
			Bundle extras = new Bundle();
			// Each request carries a fresh random uuid, so no two calls share one.
			extras.putString("uuid", UUID.randomUUID()
					.toString());

			// The cast requires the superclass handler to be a MessagesHandlerCore, which the
			// constructor always supplies.
			extras.putParcelable("messenger",
					((MessagesHandlerCore)getMessagesHandler()).getInMessenger());

			try {
				// If registration throws, registrationId keeps its previous value.
				registrationId = dmService.registerClient(extras);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Callback when the connection is lost
		 */
		public void onServiceDisconnected(ComponentName className) {
			dmService = null;
			// -1 marks this client as unregistered until the next onServiceConnected.
			registrationId = -1;
		}
	};
	
	/**
	 * A constructor
	 * @param context the context
	 */
	public DMServiceBinderCore(Context context) {
		super(context, new MessagesHandlerCore(context));
	}
	
	/**
	 * With flags 0 (no BIND_AUTO_CREATE), the connection is made only if the service is already
	 * running. isBound takes bindService's answer when the request is made, before onServiceConnected runs.
	 */
	public void doBindService() {
		// Binding to the service
		isBound = context.bindService(
				new Intent("air.it.softecspa.SisaCentroSud.action.BIND"),
				serviceConnection, 
				0);
	}
	
	public void doUnbindService() {
		// The client unregisters with its current registrationId while still bound, then unbinds.
		if (isBound) {

			// Unregistering from DMService
			Bundle extras = new Bundle();
			extras.putString("uuid", UUID.randomUUID().toString());
			extras.putInt("clientId", registrationId);

			try {
				// before the connection, or after a disconnect, there is nothing to unregister
				if (dmService != null) dmService.unregisterClient(extras);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// Unbind from DMService
			context.unbindService(serviceConnection);
			isBound = false;
		}
	}

}
