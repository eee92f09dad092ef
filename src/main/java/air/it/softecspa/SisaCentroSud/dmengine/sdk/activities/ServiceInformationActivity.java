/*
 * Shows one modal dialog picked by the int "type" extra of the launching intent: a fatal-error
 * notice, a username/password prompt, a registration-code prompt or a list of instances to choose
 * from. onCreate reads the type and calls showDialog, which builds the dialog in onCreateDialog.
 * For the registration-code and instance-list dialogs, onCreateDialog first stores values from the
 * intent in fields, above all the nested "extras" bundle. The button handlers and sendMessage
 * later read that bundle to reply through the Messenger it carries. When the fatal-error dialog's
 * activity is destroyed, onDestroy stops the bound service and kills the process.
 */
package air.it.softecspa.SisaCentroSud.dmengine.sdk.activities;

import air.it.softecspa.SisaCentroSud.dmengine.R;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.ProtocolCore;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.dataclasses.InstanceListElement;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.parsers.InstanceListParser;
import air.it.softecspa.SisaCentroSud.dmengine.sdk.libcore.service.client.MessagesHandlerCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class ServiceInformationActivity extends Activity {
	/**
	 * Log lines from this activity appear under the simple name of MessagesHandlerCore, not under
	 * this class's name.
	 */
	private static final String TAG = MessagesHandlerCore.class.getSimpleName();

	private EditText editText_username,editText_password,editText_registration_code;
	
	/**
	 * The launching intent must carry this int extra, and its value must be one of the four
	 * constants below; any other value makes onCreateDialog return null.
	 */
	public static final String EXTRA_KEY_TYPE="type";
	
	public static final int EXTRA_VALUE_TYPE_CLOSE=1;
	public static final int EXTRA_VALUE_TYPE_USERNAME_PASSWORD=2;
	public static final int EXTRA_VALUE_TYPE_REGISTRATION_CODE=3;
	public static final int EXTRA_VALUE_TYPE_INSTANCE_LIST=4;
	
	private String instanceCode;
	private String technology;
	private String clientId;
	private String sim;
	private String screenResolution;
	private String osVersion;
	private String deviceModel;
	private String language;
	private String stage;
	/**
	 * Nested bundle from the intent; it must hold the "uuid" string echoed in every reply and the
	 * "messenger" Parcelable that replies are sent to.
	 */
	private Bundle extras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 

		// getExtras() is assumed non-null; if the type key is missing, getInt returns 0, which
		// falls to the default case.
		int type = getIntent().getExtras().getInt(EXTRA_KEY_TYPE);
		// The managed-dialog API calls onCreateDialog(type) the first time this id is shown and
		// reuses that dialog afterwards.
		this.showDialog(type);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)  {
			   return super.onKeyDown(keyCode, event);
	    }
	
	@Override
	@SuppressWarnings({ "unchecked" })
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		InstanceListParser instanceListParser = null;

	
		
		switch(id) {
		case EXTRA_VALUE_TYPE_CLOSE:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String output = getString(R.string.fatal_error_application_will_be_closed);

			builder.setIcon(R.drawable.dm_alert).setTitle(R.string.attention)
			.setMessage(output)
			.setCancelable(false)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
					
				}
			});
			dialog = builder.create();
			break;

		// Only checks that both fields are filled in, then finishes; no message is sent from this
		// case.
		case EXTRA_VALUE_TYPE_USERNAME_PASSWORD:
			dialog = new Dialog(this);

			dialog.setContentView(R.layout.custom_dialog_username_password);
			dialog.setTitle(R.string.user_action_required);
			Button loginOkButton = (Button) dialog.findViewById(R.id.OkButton);
			Button loginCancelButton = (Button) dialog.findViewById(R.id.CancelButton);
			editText_username = (EditText) dialog.findViewById(R.id.edit_text_1);
			editText_password = (EditText) dialog.findViewById(R.id.edit_text_2);

			loginOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The raw length is checked without trimming, so a username of a single space
					// passes.
					if(editText_username.getText().length()!=0 && editText_password.getText().length()!=0) {
						finish();
					}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setMessage(R.string.username_password_are_required)
						.setCancelable(false)
						.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface myDialog, int id) {
								myDialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();			
					}
				}

			});

			loginCancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			break;


		// The fields read here are used later by the click handlers, which run after this method
		// has returned.
		case EXTRA_VALUE_TYPE_REGISTRATION_CODE:
			
			
			instanceCode = getIntent().getExtras().getString("instanceCode");
			technology = getIntent().getExtras().getString("technology");
			clientId = getIntent().getExtras().getString("clientId");
			sim = getIntent().getExtras().getString("sim");
			screenResolution = getIntent().getExtras().getString("screenResolution");
			osVersion = getIntent().getExtras().getString("osVersion");
			deviceModel = getIntent().getExtras().getString("deviceModel");
			language = getIntent().getExtras().getString("language");
			stage = getIntent().getExtras().getString("stage");
			
			extras = getIntent().getExtras().getBundle("extras");
			
			dialog = new Dialog(this);

			dialog.setContentView(R.layout.custom_dialog_registration_code);
			dialog.setTitle(R.string.user_action_required);
			Button codeOkButton = (Button) dialog.findViewById(R.id.OkButton);
			Button codeUndoButton = (Button) dialog.findViewById(R.id.CancelButton);
			editText_registration_code = (EditText) dialog.findViewById(R.id.edit_text_1);

			codeOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				
				public void onClick(View v) {
					// The text is trimmed only for this check: "   " is rejected, while " 42 "
					// passes and is sent with its spaces kept.
					if(editText_registration_code.getText().toString().trim().length()!=0) {
						extras.remove("doRegistrationMode");
						extras.putBoolean("doRegistrationMode", true);
						// finish() only schedules the activity's teardown, so the reply below is
						// still built and sent during this click.
						finish();
						Message msg = Message.obtain(null, ProtocolCore.MSG_REGISTRATIONCODE_INSERT);

						Bundle msgBundle = new Bundle();
						msgBundle.putString("msg_uuid", extras.getString("uuid"));

						msgBundle.putString("msg_result", "ok");
						// The reply carries the code exactly as typed, under result "ok".
						msgBundle.putString("msg_message", editText_registration_code.getText().toString());
						msgBundle.putSerializable("msg_configuration_infos", null);
						msg.setData(msgBundle);

						try {
							// The Messenger comes from the caller's bundle, so the reply goes back
							// to whoever started this activity; a missing entry leaves it null.
							Messenger outMessenger = extras.getParcelable("messenger");
							outMessenger.send(msg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

					}else {
						AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
						builder.setMessage(R.string.registration_code_is_required)
						.setCancelable(false)
						.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface myDialog, int id) {
								myDialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();			
					}
				}

			});

			codeUndoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					finish();

					
					// Cancelling answers with MSG_CHECK_REGISTRATION and result "killApp", not
					// with the insert message, and sends no code.
					Message msg = Message.obtain(null, ProtocolCore.MSG_CHECK_REGISTRATION);

					Bundle msgBundle = new Bundle();
					msgBundle.putString("msg_uuid", extras.getString("uuid"));

					msgBundle.putString("msg_result", "killApp");
					msgBundle.putString("msg_message", null);
					msgBundle.putSerializable("msg_configuration_infos", null);
					msg.setData(msgBundle);

					try {
						Messenger outMessenger = extras.getParcelable("messenger");
						outMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		
		case EXTRA_VALUE_TYPE_INSTANCE_LIST:
			// The parser must be present as a Parcelable; otherwise getInstances below is called
			// on null.
			instanceListParser = getIntent().getExtras().getParcelable("instanceListParser");

			technology = getIntent().getExtras().getString("technology");
			clientId = getIntent().getExtras().getString("clientId");
			language = getIntent().getExtras().getString("language");
			stage = getIntent().getExtras().getString("stage");

			extras = getIntent().getExtras().getBundle("extras");


			final ArrayList<InstanceListElement> list = instanceListParser.getInstances();



			// Logs each instance as name-code, for example "Main-01".
			for(int i=0;i<list.size();i++) {
				Log.i(TAG, list.get(i).getName() + "-" + list.get(i).getCode());

			}
			
			dialog = new Dialog(this);

			dialog.setContentView(R.layout.custom_dialog_instance_list);
			dialog.setTitle(R.string.instance_list_title);
			// Back cannot dismiss this dialog, so only the two buttons close it.
			dialog.setCancelable(false);
			Button instanceOkButton = (Button) dialog.findViewById(R.id.btnOk);
			Button instanceUndoButton = (Button) dialog.findViewById(R.id.btnUndo);
			
			final ListView instanceListView = (ListView) dialog.findViewById(R.id.instanceListView);
			instanceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			final ArrayAdapter<String> instanceAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice);
			// fill the list view with the instance names
			for (InstanceListElement instances : list) {
				instanceAdapter.add(instances.getName());
			}
			instanceListView.setAdapter(instanceAdapter);
			
		 	 instanceOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				
				public void onClick(View v) {
					// If nothing is checked, the click does nothing and the dialog stays open.
					if(  instanceListView.getCheckedItemPosition()!=ListView.INVALID_POSITION  ) {
						int position = instanceListView.getCheckedItemPosition();
						InstanceListElement instance = list.get(position);

						finish();
					
						sendMessage(instance);
					}
	  		}

			});

			instanceUndoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					finish();

					
					// Undo reports under the same message id as a real choice, but with result
					// "killApp" and no code.
					Message msg = Message.obtain(null, ProtocolCore.MSG_INSTANCE_CHOOSEN);

					Bundle msgBundle = new Bundle();
					msgBundle.putString("msg_uuid", extras.getString("uuid"));

					msgBundle.putString("msg_result", "killApp");
					msgBundle.putString("msg_message", null);
					msgBundle.putSerializable("msg_configuration_infos", null);
					msg.setData(msgBundle);

					try {
						Messenger outMessenger = extras.getParcelable("messenger");
						outMessenger.send(msg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		 	
			break;
			
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	
	


	@Override
	protected void onDestroy() {
		
		// Re-reads the type from the intent, because it is not kept in a field.
		int type = getIntent().getExtras().getInt(ServiceInformationActivity.EXTRA_KEY_TYPE);

		// Only the fatal-error dialog tears down the service and the process; every other type
		// finishes normally.
		if (type==ServiceInformationActivity.EXTRA_VALUE_TYPE_CLOSE) {
			Intent mIntent = new Intent("air.it.softecspa.SisaCentroSud.action.BIND");
			stopService(mIntent);
			// The process ends here, so super.onDestroy is not reached.
			android.os.Process.sendSignal(android.os.Process.myPid(),android.os.Process.SIGNAL_KILL);	
		}
		
		super.onDestroy();
	}
	
	/**
	 * Replies to the instance-list caller with result "ok" and the chosen instance's code, using
	 * the uuid and Messenger from the extras bundle that the instance-list case stored.
	 */
	private void sendMessage(InstanceListElement instance) {
		Message msg = Message.obtain(null, ProtocolCore.MSG_INSTANCE_CHOOSEN);

		Bundle msgBundle = new Bundle();
		msgBundle.putString("msg_uuid", extras.getString("uuid"));

		msgBundle.putString("msg_result", "ok");
		msgBundle.putString("msg_message", instance.getCode());
		msgBundle.putSerializable("msg_configuration_infos", null);
		msg.setData(msgBundle);

		try {
			Messenger outMessenger = extras.getParcelable("messenger");
			outMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
	}
	
}
