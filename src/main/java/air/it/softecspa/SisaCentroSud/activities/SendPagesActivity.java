/*
 * Form for mailing pages of a book. The intent gives the book id, current page and total page
 * count as strings, and two seek bars choose the first and last page. Send checks the recipient
 * and sender, builds the page list and calls CallHelper.sendBookPages with a progress dialog
 * shown. operationCompleted hides that dialog. On success it shows the server message in dialog
 * 4244, which closes the activity; otherwise it shows a popup and leaves the form open. startPage
 * and endPage are 1-based, and the two seek-bar listeners keep startPage no greater than endPage.
 */
package air.it.softecspa.SisaCentroSud.activities;

import air.it.softecspa.SisaCentroSud.R;
import air.it.softecspa.SisaCentroSud.connections.CallHelper;
import air.it.softecspa.SisaCentroSud.connections.Operation;
import air.it.softecspa.SisaCentroSud.controller.CurrentState;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class SendPagesActivity extends Activity {
	private static final String TAG = "SendPagesActivity";
	
	private Button cancel, send;
	private EditText  emailTo, sentBy,note;
	private TextView fromPage, toPage;
	private SeekBar seekBarFrom, seekBarTo;
	/**
	 * 1-based page numbers; the seek bars work 0-based, so progress p means page p+1.
	 */
	private int startPage = 1;
	private int endPage = 1;
	private String bookID;
	private ProgressDialog progDialog;
	private String serverResponse;
	int totalPages = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_pages_dialog);
		Intent intent = getIntent();
		
		bookID = intent.getExtras().getString("book_id");
		String currentPage = intent.getExtras().getString("current_page");
		String totalPagesString = intent.getExtras().getString("total_pages");
		// Integer.parseInt throws NumberFormatException when either extra is missing or not a
		// number.
		totalPages = Integer.parseInt(totalPagesString);
		int current = Integer.parseInt(currentPage);
		Log.e(TAG, "BOOKID = "+ bookID + ", CURRENT PAGE = " + current+", TOTAL PAGES = "+totalPages);
		
		seekBarFrom = (SeekBar) findViewById(R.id.seekBarFrom);
		seekBarTo = (SeekBar) findViewById(R.id.seekBarTo);
		cancel = (Button) findViewById(R.id.cancelButton);
		send = (Button) findViewById(R.id.sendButton);
		emailTo = (EditText) findViewById(R.id.emailTo);
		sentBy = (EditText) findViewById(R.id.sentBy);
		note = (EditText) findViewById(R.id.note);
		fromPage = (TextView) findViewById(R.id.fromPage);
		toPage = (TextView) findViewById(R.id.toPage);
		TextView fromPageLabel = (TextView) findViewById(R.id.fromPageLabel);
		TextView toPageLabel = (TextView) findViewById(R.id.toPageLabel);
		
		progDialog = new ProgressDialog(this);
        progDialog.setMessage(getString(R.string.sending));
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setCancelable(false);
		
		// With one page there is no range to pick; the controls are hidden and pages is later sent
		// as null.
		if (totalPages > 1) {
			
			endPage = current;
			startPage = current;
			// A 10-page book gives progress 0..9, which maps to pages 1..10, and both bars start
			// on the current page.
			seekBarFrom.setMax(totalPages - 1);
			seekBarTo.setMax(totalPages - 1);
			seekBarFrom.setProgress(current-1);
			seekBarTo.setProgress(current-1);
			fromPage.setText("" + startPage);
			toPage.setText("" + endPage);
			
			seekBarFrom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	            public void onStopTrackingTouch(SeekBar seekBar) {
	            }

	            public void onStartTrackingTouch(SeekBar seekBar) {
	            }

	            // Dragging From past To drags To along: with endPage 4, From at progress 5 sets
	            // startPage 6, and setProgress(5) fires the other listener, which sets endPage 6.
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            		startPage = progress+1;
	                    fromPage.setText("" + startPage);
	                    if (endPage < startPage) {
		                    seekBarTo.setProgress(startPage - 1);
	                    }
	            }
			});
			
			seekBarTo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
		
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
		
				// Mirrors the From listener: pulling To below From drags From down to the same
				// page.
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						endPage = progress+1;
						toPage.setText("" + endPage);
						if (endPage < startPage) {
							seekBarFrom.setProgress(endPage - 1);
						}
				}
			});
			
		} else {
			fromPage.setVisibility(TextView.GONE);
			toPage.setVisibility(TextView.GONE);
			seekBarFrom.setVisibility(SeekBar.GONE);
			seekBarTo.setVisibility(SeekBar.GONE);
			fromPageLabel.setVisibility(TextView.GONE);
			toPageLabel.setVisibility(TextView.GONE);
		}
		
		
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String to = emailTo.getText().toString();
				String notes = note.getText().toString();
				String from = sentBy.getText().toString();
				
				// The recipient needs at least 3 characters and an "@" that is not last: "a@b"
				// passes, while "ab@" and "abc" open dialog 4242.
				if ( to == null || to.equals("") || to.length() < 3 || !to.contains("@") || to.endsWith("@")) {
					showDialog(4242);
				} else {
					if (from == null || from.equals("")) {
						showDialog(4243);
					} else {
						progDialog.show();
						// Notes longer than 400 characters are cut to their first 400.
						if (notes != null && notes.length() >= 400)
							notes = notes.substring(0, 400);
						// pages stays null for a one-page book or a range covering every page;
						// otherwise it holds comma-separated page ids.
						String pages = null;
						
						if (totalPages > 1) {
							
							if (endPage == startPage) {
								// Page n's id is at index n-1, so currentBookPagesList needs at
								// least totalPages entries.
								pages = ""+CurrentState.currentBookPagesList.get(startPage-1).getId();
							} else {
								if (startPage == 1 && endPage == totalPages) {
									pages = null;
								} else {
									// For pages 2 to 4 this joins the ids at indexes 1, 2 and 3
									// into "id,id,id".
									for(int i = startPage; i <= endPage; i++) {
										if (pages != null) {
											pages += "," + CurrentState.currentBookPagesList.get(i-1).getId();
										} else {
											pages = "" + CurrentState.currentBookPagesList.get(i-1).getId();
										}
									}
								}
							}
							
						}
						Log.e("PARAMS", "BOOKID = " + bookID + ", PAGES = " + pages + ", SENTBY = " + from + ", TO = " + to+", NOTES = "+notes);
			    		// sendBookPages takes its arguments in this fixed order: book id, pages,
			    		// recipient, sender, notes.
			    		String[] params = {bookID, pages, to, from, notes};
			    		
			    		CallHelper helper = new CallHelper();
			    		helper.setCallBack(new CallHelper.NotifyCompletionCallback() {
						
							@Override
							public void operationCompleted(Operation operation) {
								String returnCode = operation.getResults().get("penem-returncode");
				                String result = operation.getResults().get("penem-result");
				                String returnMessage = operation.getResults().get("penem-returnmessage");
				                if (progDialog.isShowing())
				                	progDialog.dismiss();
				                // serverResponse is set before showDialog(4244) because
				                // onCreateDialog reads it when building that dialog.
				                if (result != null && result.equals("ok")) {
				                	String responseXmlString = operation.getResults().get("entity-data");
				                	serverResponse = "["+returnCode+"] "+returnMessage;
				                	showDialog(4244);
				                	Log.e(TAG, responseXmlString);
				                	
				                } else {
				                	// On failure a new popup shows the return code and message,
				                	// and the form stays open so the user can try again.
				                	showPopUpDialog("["+returnCode+"] "+returnMessage);
				                	Log.e("SEND BOOKS ERROR", returnCode + result);
				                }
								
							}
						});
			    		helper.sendBookPages(params);
					}
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// 4242 reports an invalid recipient and 4243 an empty sender; OK on either just closes the
		// message.
		case 4242:
			AlertDialog.Builder emptyEmailFieldDialog = new AlertDialog.Builder(this);
			emptyEmailFieldDialog.setTitle("")
	        .setMessage(getResources().getString(R.string.empty_email_field))
	        .setCancelable(false)
	        .setNeutralButton(getString(R.string.ok),
	                new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog,
	                    final int id) {
	                dismissDialog(4242);
	            }
	        });
	        dialog = emptyEmailFieldDialog.create();
	        break;
			
		case 4243:
			AlertDialog.Builder emptyNameFieldDialog = new AlertDialog.Builder(this);
			emptyNameFieldDialog.setTitle("")
	        .setMessage(getResources().getString(R.string.empty_name_field))
	        .setCancelable(false)
	        .setNeutralButton(getString(R.string.ok),
	                new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog,
	                    final int id) {
	                dismissDialog(4243);
	            }
	        });
	        dialog = emptyNameFieldDialog.create();
	        break;

		// The server's answer to sendBookPages; OK closes the form.
		case 4244:
			AlertDialog.Builder serverResponseDialog = new AlertDialog.Builder(this);
			serverResponseDialog.setTitle("")
	        .setMessage(serverResponse)
	        .setCancelable(false)
	        .setNeutralButton(getString(R.string.ok),
	                new DialogInterface.OnClickListener() {
	            public void onClick(final DialogInterface dialog,
	                    final int id) {
	                dismissDialog(4244);
	                finish();
	            }
	        });
	        dialog = serverResponseDialog.create();
	        break;
		}
		return dialog;
	}
	
	/**
	 * Builds an unmanaged dialog on each call; its OK dismisses only the dialog, not the activity.
	 */
	private void showPopUpDialog(String message) {
		AlertDialog.Builder serverResponseDialog = new AlertDialog.Builder(this);
		serverResponseDialog.setTitle("")
        .setMessage(message)
        .setCancelable(false)
        .setNeutralButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                    final int id) {
                dialog.dismiss();
            }
        });
        Dialog dialog_ = serverResponseDialog.create();
        dialog_.show();
	}
}
