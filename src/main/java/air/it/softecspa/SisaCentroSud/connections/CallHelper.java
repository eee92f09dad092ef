/*
 * Runs the catalogue server calls in the background and hands each finished Operation back to a
 * caller-supplied callback. Each request method builds an Operation named after its server call
 * and starts an ExecutorTask. Some methods also record the Operation in a map shared by all
 * helpers. doInBackground picks the matching ServerCalls method by that name and stores the
 * returned header map on the Operation. onPostExecute then drops the map entry and calls the
 * callback. setCallBack must have been called by the time a task ends, or the result is only
 * logged.
 */
package air.it.softecspa.SisaCentroSud.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class CallHelper {

	private static final String TAG = CallHelper.class.getSimpleName();


	public interface NotifyCompletionCallback {
		public void operationCompleted(Operation operationCompleted);
	}

	public void setCallBack(NotifyCompletionCallback exterenalCallback){
		this.callback = exterenalCallback;
	}
	
	/**
	 * Per instance, so a result goes to the callback of the helper that started the task. It is
	 * read when the task ends, not when it starts.
	 */
	NotifyCompletionCallback callback; 
	
	/**
	 * Static, so every helper shares it, keyed by operation name. A method that finds its name
	 * already present starts nothing, so a repeat request made while the first is pending gets no
	 * callback of its own.
	 */
	private static HashMap<String,Operation> activeOperationsStack;
	
	public CallHelper(){
		if(activeOperationsStack==null)
			activeOperationsStack = new HashMap<String,Operation>();
	}
	
	/**
	 * Order matters here. DeviceData.init runs only while clientId is null, and it resets the
	 * login to the defaults, so the arguments are applied after it to take effect. A null argument
	 * keeps what DeviceData already holds, and the password is stored only after
	 * ConnectionUtilities.md5.
	 */
	public CallHelper(Context context, String username, String password) {
		if(activeOperationsStack==null)
			activeOperationsStack = new HashMap<String,Operation>();
		
		if(DeviceData.clientId==null)
			DeviceData.init(context);
		
		if(username!=null)
			DeviceData.currentUsername = username;
		if(password!=null)
			DeviceData.currentPassword = ConnectionUtilities.md5(password);
		
	}

	public void checkCredentials(){
		if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_CHECK_CREDENTIALS)){
			Operation op = new Operation(ConnectionConstants.OPERATION_CHECK_CREDENTIALS);
			// The entry goes in before the task starts, so a repeat call made before onPostExecute
			// already sees it.
			activeOperationsStack.put(ConnectionConstants.OPERATION_CHECK_CREDENTIALS, op);
			new ExecutorTask().execute(new Operation[]{op});
		}
	}

	
	public void getBookList(){
		if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_GET_BOOK_LIST)){
			Operation op = new Operation(ConnectionConstants.OPERATION_GET_BOOK_LIST);
			activeOperationsStack.put(ConnectionConstants.OPERATION_GET_BOOK_LIST, op);
			new ExecutorTask().execute(new Operation[]{op});
		}
	}

	
	/**
	 * Only stringsIn[0] is used, as the book ID.
	 */
	public void getBookPages(String[] stringsIn){
		if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_GET_BOOK_PAGES)){
			Operation op = new Operation(ConnectionConstants.OPERATION_GET_BOOK_PAGES,stringsIn);
			activeOperationsStack.put(ConnectionConstants.OPERATION_GET_BOOK_PAGES, op);
			new ExecutorTask().execute(new Operation[]{op});
		}
	}

	
	/**
	 * stringsIn needs at least five entries, read in order as book ID, pages, recipient address,
	 * sender name and notes. A shorter array throws ArrayIndexOutOfBoundsException on the worker
	 * thread.
	 */
	public void sendBookPages(String[] stringsIn){
		if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_SEND_BOOK_PAGES)){
			Operation op = new Operation(ConnectionConstants.OPERATION_SEND_BOOK_PAGES,stringsIn);
			activeOperationsStack.put(ConnectionConstants.OPERATION_SEND_BOOK_PAGES, op);
			new ExecutorTask().execute(new Operation[]{op});
		}
	}
	
	public void getFeedList(){
		if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_GET_FEED_LIST)){
			Operation op = new Operation(ConnectionConstants.OPERATION_GET_FEED_LIST);
			new ExecutorTask().execute(new Operation[]{op});
		}
	}
	
	/**
	 * stringsIn[0] is the search text. The producer is always DEFAULT_PRODUCER_ID, and no filter
	 * or sort is sent.
	 */
	public void search(String[] stringsIn){
				
		if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_SEARCH)){
			Operation op = new Operation(ConnectionConstants.OPERATION_SEARCH,stringsIn);
			new ExecutorTask().execute(new Operation[]{op});
		}
	}
	
	/**
	 * Only operations[0] is handled. The same object is returned, so onPostExecute receives the
	 * results written on the worker thread.
	 */
	private class ExecutorTask extends AsyncTask<Operation, String, Operation>{
						
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Operation doInBackground(Operation... operations){
									
			// Dispatch is by string equality on the name, and an unmatched name returns the
			// Operation untouched. An IOException only prints its stack trace and setResults is
			// skipped, so the callback still runs.
			if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_CHECK_CREDENTIALS)){
				try {
					operations[0].setResults( ServerCalls.checkCredentials());
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
			}else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_GET_BOOK_LIST)){
				try {
					operations[0].setResults( ServerCalls.getBooklist(ConnectionConstants.DEFAULT_PRODUCER_ID));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_GET_BOOK_PAGES)){
				try {
					operations[0].setResults( ServerCalls.getBookPages(operations[0].getParams()[0]));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_SEND_BOOK_PAGES)){
				try {
					operations[0].setResults( ServerCalls.sendBookPages(operations[0].getParams()[0], operations[0].getParams()[1], operations[0].getParams()[2],operations[0].getParams()[3],operations[0].getParams()[4]));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_GET_FEED_LIST)){
				try {
					operations[0].setResults( ServerCalls.getFeedlist(ConnectionConstants.DEFAULT_PRODUCER_ID));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_SEARCH)){
				try {
					operations[0].setResults( ServerCalls.search(ConnectionConstants.DEFAULT_PRODUCER_ID,operations[0].getParams()[0]));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			return operations[0];
		}

	

	/**
	 * Runs on the main thread. The entry is removed before the callback, so the callback can start
	 * the same operation again. Any exception from the callback, including one from a callback
	 * never set, is caught and logged.
	 */
	@Override
	protected void onPostExecute(Operation resultOperation) {
		activeOperationsStack.remove(resultOperation.getOperationName());
		try {
			callback.operationCompleted(resultOperation);
		} catch (Exception e) {
			Log.e(TAG, "----------------------");
			Log.e(TAG, ""+e.getMessage());
			Log.e(TAG, "----------------------");
		} 
		
		super.onPostExecute(resultOperation);
	}


	}
	

}
