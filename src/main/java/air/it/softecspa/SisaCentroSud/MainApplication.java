/*
 * Builds the app's shared services when the process starts: first a DMRepository, the DmData setup
 * and the DMInterface engine service, then a DB and a Controller that creates the main directory.
 * Static fields hold these objects so the rest of the app can reach them through the static
 * getters. Each of the two setup groups has its own try block, so a failure in the first is only
 * logged and does not stop the second. The two push callbacks log a statement or show an alert
 * dialog.
 */
package air.it.softecspa.SisaCentroSud;

import air.it.softecspa.SisaCentroSud.DM.DMInterface;
import air.it.softecspa.SisaCentroSud.DM.DMRepository;
import air.it.softecspa.SisaCentroSud.DM.DmData;
import air.it.softecspa.SisaCentroSud.controller.Controller;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;
import air.it.softecspa.SisaCentroSud.db.DB;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class MainApplication extends Application {
	private static MainApplication instance;
	private static Context context;
	private static String TAG = MainApplication.class.getSimpleName();
	private static Controller controller = null;
	private static DB db = null;
	public static DMRepository repository = null;
	private static String dbPath = "";
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any setup call, so getInstance and getContext already return this application
		// if setup code uses them.
		instance = this;
		MainApplication.context = this;
		try{
			// create DMRepository
			Log.w(TAG,"CREATE DM DB");
			MainApplication.repository = new DMRepository(this, MainApplication.dbPath);
			// initialize DMData
			Log.w(TAG,"INIT DMDATA");
			DmData.setupDmData(this);
			// start service
			Log.w(TAG,"START DM SERVICE");
	    	DMInterface.getInstance(this).startEngineService();

		} catch(Exception e) {
			Log.e(TAG, ""+e.getMessage());
		}

		try {
		
			db = new DB(this, MainApplication.dbPath);
			controller = new Controller();
			controller.createMainDirectory();
		} catch (Exception e) {
			Log.e(TAG, ""+e.getMessage());
		}

	}
	

    public static MainApplication getInstance() {
        return instance;
    }
    public static Context getContext() {
        return context;
    }
	public static Controller getController() {
		return controller;
	}
	
	/**
	 * Returns the DB built in onCreate, not the DMRepository.
	 */
	public static DB getRepository() {
		return db;
	}
	public static DMRepository getDMRepository() {
		return repository;
	}
	/**
	 * callback executed when the application receives a push message
	 */
	public void onPushMessageStatementReceived(Message msg){
				
		ArrayList<String> data = new ArrayList<String>();
		
		int i=0;
	
		// The list only ever holds this one value, so the loop logs a single line, for example
		// "Statement0 : text".
		String msgS = msg.getData().getString("msg_push_statement");
		data.add(msgS);
		
		for(i=0;i<	data.size(); i++)	{	
			Log.d(TAG, "Statement"+ i+" : "+ data.get(i));
		}
	}
	
	public void onPushMessageAPSReceived(Message msg){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(CurrentState.currentActivity);
		// Not cancelable, so the dialog closes only through the Ok button, which also stops any
		// ringtone.
		builder.setMessage(msg.getData().getString("msg_push_alert"))
		       .setCancelable(false)
		       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		           @Override
				public void onClick(DialogInterface dialog, int id) {
					   // The check skips stop() when the ringtone has not been set.
					   if( DMInterface.getInstance(MainApplication.getContext()).ringtone!=null ) {
				            DMInterface.getInstance(MainApplication.getContext()).ringtone.stop();
				        }
		           dialog.cancel();
		           
		       }
		   });
		AlertDialog alert = builder.create();
		alert.show();
		
	}
}
