/*
 * Lists inbox messages from the local database and lets the user open, delete and refresh them,
 * and open the feedback and more-apps screens. Loader 0 runs InboxCursorLoader in the background
 * to query messages that are not deleted and not expired, newest id first. onLoadFinished swaps
 * the result into InboxCursorAdapter, whose bindView reloads each message by _id through the DAO
 * to fill its row. The loader broadcasts the row count on INBOX_STATUS, which toggles the
 * empty-inbox view, and an INBOX_UPDATED broadcast restarts the loader. Both receivers are
 * registered in onResume and unregistered in onPause.
 */
package com.melrerel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrerel.inbox.DatabaseHelper;
import com.melrerel.inbox.Delete;
import com.melrerel.inbox.Message;
import com.melrerel.inbox.SimpleCursorLoader;
import com.melrerel.inbox.Update;
import com.melrerel.utils.Utils;
import com.melrerel.widgets.PullToRefreshListView;
import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;

/**
 * Message list screen. The list is fed by loader 0 through InboxCursorLoader and reloaded whenever
 * an MELREREL_INBOX_UPDATE broadcast arrives.
 */
public class Inbox extends FragmentActivity
		implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Its cursor is what openInboxItem and deleteItem index into, and it stays null until the
	 * first load finishes.
	 */
	private InboxCursorAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Holds the delete button of the last long-pressed row and is null before any long press. The
	 * touch, click and long-click handlers all check it and hide it when visible.
	 */
	Button deleteButton;
	
	/**
	 * When true, onCreate skips its update request and close also starts the app's default
	 * activity.
	 */
	private boolean mOpenedFromNotification = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getBoolean yields false when the extra is absent, so a plain launch behaves as not
		// opened from a notification.
		Bundle extras=getIntent().getExtras();
		if (extras!=null){
			mOpenedFromNotification = extras.getBoolean("OPENED_FROM_NOTIFICATION");
		}
		
		LayoutInflater inflater = getLayoutInflater();
		// Must come before setContentView, which is why the title is dropped before the layout is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	 
		
		
		RelativeLayout view = (RelativeLayout) inflater.inflate(MelrerelManager.getResourceId("inbox_layout"), null );
		setInboxTitle(view);
		setButtons(view);			
		setContentView(view);
		
		// Touching the root layout hides an open delete button; returning true consumes the touch
		// there.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (deleteButton != null && deleteButton.getVisibility() == View.VISIBLE)
					deleteButton.setVisibility(View.GONE);
				return true;
			}
		});  					

		mAdapter = new InboxCursorAdapter(this, null, true);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(MelrerelManager.getResourceId("inbox_list"));
		mPullRefreshListView.setAdapter(mAdapter);
		
		// Id 0 is the same id that broadcastReceiver restarts, so both refer to one loader.
		getSupportLoaderManager().initLoader(0, null, this);
		
	    mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (deleteButton!=null){
					if (deleteButton.getVisibility() == View.VISIBLE){
						deleteButton.setVisibility(View.GONE);
					}else{
						view.setBackgroundResource(MelrerelManager.getResourceId("inbox_message_pressed_backgound_color"));
						TextView text = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_title"));
						TextView details = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_description"));
						TextView date = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_date"));
						
						text.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_pressed_color")));
						details.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_content_pressed_color")));
						date.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_content_pressed_color")));
						
						/**
						 * minus 1 is because of the header view
						 */						
						openInboxItem(position - 1);
					}
				}
				else{
					view.setBackgroundResource(MelrerelManager.getResourceId("inbox_message_pressed_backgound_color"));
					TextView text = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_title"));
					TextView details = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_description"));
					TextView date = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_date"));
					
					text.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_pressed_color")));
					details.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_content_pressed_color")));
					date.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_content_pressed_color")));
					
					/**
					 * minus 1 is because of the header view
					 */						
					openInboxItem(position - 1);
				}				
			}
		});
	    
		mPullRefreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (deleteButton!=null){ 
					if (deleteButton.getVisibility() == View.VISIBLE){ 
						deleteButton.setVisibility(View.GONE);  
						/**
						 * minus 1 is because of the header view
						 */						
						showDeleteButton(view, position - 1);
					}else{ 
						/**
						 * minus 1 is because of the header view
						 */						
						showDeleteButton(view, position - 1);
					}
				}else{
					/**
					 * minus 1 is because of the header view
					 */						
					showDeleteButton(view, position - 1);
				}
				return true;
			}
		});		    
	    
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	            new GetDataTask().execute();
	        }
	    });			
		
		if (!mOpenedFromNotification){
			new Update().execute("Regular");
		}
	}

	
	/**
	 * Requests an update, sleeps one second off the main thread, then on the main thread redraws
	 * the list and ends the pull animation. It does not wait for Update itself to finish.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			new Update().execute("Regular");
			try { 
				Thread.sleep(1000); 
			} catch (InterruptedException e) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {	
			
			// Redraws rows from the cursor already held; a new query only comes from the loader
			// restarting.
			mAdapter.notifyDataSetChanged();

			mPullRefreshListView.onRefreshComplete();
		}
	}

	
	@Override
	public void onBackPressed() {
		close(null);
	}	


	private void setButtons(RelativeLayout view){
		
		RelativeLayout buttonsLayout = (RelativeLayout) view.findViewById(MelrerelManager.getResourceId("inbox_buttons"));
		ImageView separator = (ImageView) view.findViewById(MelrerelManager.getResourceId("separator"));
		if (buttonsLayout!=null){
			// The bar is hidden when neither feature is on. Top-left gravity and the separator
			// apply only when both are on, so with a single feature the layout keeps its own
			// gravity.
			if ( (!MelrerelManager.isFeedbackEnabled()) && (!MelrerelManager.isMoreAppsEnabled()) ){
				buttonsLayout.setVisibility(View.GONE);
			}else{
				buttonsLayout.setVisibility(View.VISIBLE);
				if ( (MelrerelManager.isFeedbackEnabled()) && (MelrerelManager.isMoreAppsEnabled()) ){
					buttonsLayout.setGravity(Gravity.TOP | Gravity.LEFT);
					if(separator!=null)
						separator.setVisibility(View.VISIBLE);
				}
			}
		}
		
		setFeedbackButton(view);
		setMoreAppsButton(view);
	}

	private void setFeedbackButton(RelativeLayout view){
		final View feedbackButton = view.findViewById(MelrerelManager.getResourceId("feedback_button"));	
		if (feedbackButton!=null){
			if (MelrerelManager.isFeedbackEnabled()){
				feedbackButton.setVisibility(View.VISIBLE);
				feedbackButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((TextView) v).setTextColor(getResources().getColor(MelrerelManager.getResourceId("pressed")));
						openFeedback();
					}});
			}else{
				feedbackButton.setVisibility(View.GONE);
			}
		}		
	}

	private void setMoreAppsButton(RelativeLayout view){
		final View moreAppsButton = view.findViewById(MelrerelManager.getResourceId("moreapps_button"));
		if (moreAppsButton!=null){
			if (MelrerelManager.isMoreAppsEnabled()){
				moreAppsButton.setVisibility(View.VISIBLE);
				moreAppsButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((TextView) v).setTextColor(getResources().getColor(MelrerelManager.getResourceId("pressed")));
						openMoreApps();
					}});
			}else{
				moreAppsButton.setVisibility(View.GONE);
			}
		}
	}

	private void setInboxTitle(RelativeLayout view) {
		TextView title = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_title"));
		if (title!=null){
			String msg = MelrerelManager.getInboxTitle();
			// A null or empty configured title leaves the text from the layout unchanged.
			if ((msg!=null)&&(!msg.equals("")))
				title.setText(msg);
		}
	}

	
	public void openMoreApps(){
		Intent i = new Intent(this, MoreApps.class);
		startActivity(i);
	}

	public void openFeedback(){
		Intent i = new Intent(this, Feedback.class);
		startActivity(i);
	}

	/**
	 * itemRow is a cursor position, already reduced by one for the header. The row's link and _id
	 * are passed to InboxMessage.
	 */
	public void openInboxItem(int itemRow){
		Cursor cursor = mAdapter.getCursor();
		cursor.moveToPosition(itemRow);	
		Intent i = new Intent(this, InboxMessage.class);
		i.putExtra("url", cursor.getString(cursor.getColumnIndex("link")));
		i.putExtra("messageId", cursor.getLong(cursor.getColumnIndex("_id")));
		i.putExtra("hasMessage", true);
		startActivity(i);
	}

	/**
	 * Finds the delete button inside the given row and toggles it, replacing the deleteButton
	 * field. When shown, its tag is set to the cursor row that deleteItem later reads.
	 */
	private void showDeleteButton(View item, int itemRow){
		deleteButton = (Button) item.findViewById(MelrerelManager.getResourceId("delete_button"));
		if(deleteButton.getVisibility() == View.VISIBLE){
			deleteButton.setVisibility(View.GONE);
		}else{
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setTag(itemRow);
		}
	}

	
    /**
     * The default activity is started only when the screen was opened from a notification and a
     * class name is configured; the screen finishes in every case.
     */
    public void close(View v){
    	Utils.Debug("Inbox: closing, openedFromNotification is  " + mOpenedFromNotification);
    	if (mOpenedFromNotification && Configuration.GetAppDefaultActivityClass()!=null){
        	Utils.Debug("Inbox: openning activity class " + Configuration.GetAppDefaultActivityClass());
			Intent intent = new Intent();
			intent.setClassName(this, Configuration.GetAppDefaultActivityClass());
			startActivity(intent);
    	}
    	finish();
    }   
    
    
	/**
	 * Receives the delete button itself, whose tag holds the cursor row stored by
	 * showDeleteButton. The button is hidden whether or not the tag was present.
	 */
	public void deleteItem(View v) {
		
		Object tag = v.getTag(); 
		if (tag==null){
			Utils.Debug("Error: DELETE button was visible without information about the current row. Note: the DELETE Button visibility in the XML must be set to GONE by default");
		}else{
			int itemRow = (Integer) tag; 

			Cursor c = mAdapter.getCursor();
			c.moveToPosition(itemRow);
			
			long mid = c.getLong(c.getColumnIndex("_id"));
			
			// Delete takes an int, so the row's long _id is cast before it is passed.
			new Delete().execute((int) mid);

		}
				
	    v.setVisibility(View.GONE);
	}	

	/**
	 * Restarting loader 0 discards the old load and runs the query again. Any exception is logged
	 * and does not reach the caller.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	    	try{
	    		getSupportLoaderManager().restartLoader(0, null, Inbox.this);
			}catch(Exception e){
				Utils.DebugException(e);
			}		
		}
	};

	/**
	 * A count of 0 shows the empty-inbox view and a positive count hides it. Visibility is changed
	 * only when it differs, and a missing extras bundle ends in the logged exception.
	 */
	private BroadcastReceiver loaderBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				Bundle extras = intent.getExtras();
				int messageCount = extras.getInt("count");
				RelativeLayout view = (RelativeLayout) findViewById(MelrerelManager.getResourceId("empty_inbox"));
				if (view!=null){
					if ( (messageCount==0) && (view.getVisibility()!=View.VISIBLE) ){
						view.setVisibility(View.VISIBLE);
					}
					else
						if ( (messageCount>0) && (view.getVisibility()!=View.GONE) ){		
							view.setVisibility(View.GONE);
						}
				}
			}catch(Exception e){
				Utils.DebugException(e);
			}
		}
	};
	
    
	@Override
	public void onPause() {
		super.onPause();
		// These calls pair with the registrations in onResume, which always runs before onPause.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(loaderBroadcast);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerReceiver(broadcastReceiver, new IntentFilter(MelrerelManager.INBOX_UPDATED));
		registerReceiver(loaderBroadcast, new IntentFilter(MelrerelManager.INBOX_STATUS));
		
		//resend the broadcast about inbox count, for views visibility
		if ((mAdapter!=null) && (mAdapter.getCursor()!=null)){
			Intent i = new Intent(MelrerelManager.INBOX_STATUS);
			i.putExtra("count", mAdapter.getCursor().getCount());
			MelrerelManager.getContext().sendBroadcast(i);
		}
		

		//request an inbox update
		new Update().execute("Regular");
		
	}

	
	/**
	 * Rows are built once by newView and filled by bindView. Each bind reads only _id from the
	 * cursor and loads the full Message from the DAO.
	 */
	public final class InboxCursorAdapter extends CursorAdapter {
        private Context mContext;

        public InboxCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mContext = context;
        }

        public InboxCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mContext = context;
        }

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		    // Set in newView, so every recycled row already carries its holder.
		    final ViewHolder holder = (ViewHolder) view.getTag();
		    
		    long mid = cursor.getLong(cursor.getColumnIndex("_id"));
			Message message = null;
			try {
				// Query message from DB
				message = MelrerelManager.getHelper().getMessageDao().queryForId(mid);
		    
			    // Parse date
			    String dateStr = getDateText(message.getPostDate());
			    
			    // Set Date text
		    	holder.messageDate.setText(dateStr);

			    // Set title
				holder.messageTitle.setText(message.getTitle());
				
				// Set description
				holder.messageDescription.setText(message.getDescription());
				
				// Unread messages are shown in bold with the unread colors and background
				if (!message.isRead()){
					// Both branches set every color, typeface and background, because a recycled
					// row still carries the style of the message it showed before.
					holder.messageTitle.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_unread_color")));
					holder.messageTitle.setTypeface(null, Typeface.BOLD);	
					holder.messageDescription.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_unread_color")));
					holder.messageDescription.setTypeface(null, Typeface.BOLD);	
					holder.messageDate.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_unread_color")));
					holder.messageLayout.setBackgroundResource(MelrerelManager.getResourceId("inbox_message_unread_backgound_color"));
				}
				else{
					holder.messageTitle.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_read_color")));
					holder.messageTitle.setTypeface(null, Typeface.NORMAL);	
					holder.messageDescription.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_content_read_color")));
					holder.messageDescription.setTypeface(null, Typeface.NORMAL);	
					holder.messageDate.setTextColor(getResources().getColor(MelrerelManager.getResourceId("inbox_message_read_color")));
					holder.messageLayout.setBackgroundResource(MelrerelManager.getResourceId("inbox_message_read_backgound_color"));
				}
			} catch (SQLException e) {
				Utils.Debug("Inbox failure, failed to load message with ID " + mid);
				Utils.DebugException(e);
			}
		}
		
		/**
		 * Formats both the message date and now as dd/MM/yy and compares the strings. A match
		 * means today and yields a time such as "3:05PM"; any other day yields the dd/MM/yy text.
		 */
		private String getDateText(Date messageDate){
		    DateFormat.getDateFormat(MelrerelManager.getContext());
		    
		    //check date - if it's today show time, otherwise show date
		    Date today = new Date();
		    String messageDay = DateFormat.format("dd/MM/yy", messageDate).toString();
		    String currentDay = DateFormat.format("dd/MM/yy", today).toString();
		    if (messageDay.compareTo(currentDay) == 0){
		    	return DateFormat.format("h:mmaa", messageDate).toString();
		    }else
		    	return DateFormat.format("dd/MM/yy", messageDate).toString();	    
		}
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
	        final LayoutInflater inflater = LayoutInflater.from(mContext);
	        // The row layout id comes from MelrerelManager, but its children are still looked up
	        // by the fixed names below.
	        final View view = inflater.inflate(MelrerelManager.getInboxListItemView(), parent, false);

	        // Creates a ViewHolder and stores references to the child views
	        final ViewHolder holder = new ViewHolder();
	        
	        holder.messageDate = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_date"));	    		    
	        holder.messageTitle = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_title"));
	        holder.messageDescription = (TextView) view.findViewById(MelrerelManager.getResourceId("inbox_message_description"));
	        holder.messageLayout = (RelativeLayout) view.findViewById(MelrerelManager.getResourceId("inbox_message_layout"));
	    		    
	        view.setTag(holder);
	        return view;
		}
		public class ViewHolder {
			TextView messageDate;
			TextView messageTitle;
			TextView messageDescription;
			RelativeLayout messageLayout;
		}	
		
    }
	
	/**
	 * The id is ignored, so every loader this activity creates is an InboxCursorLoader.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new InboxCursorLoader(this, MelrerelManager.getHelper());
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Handing the new cursor to the adapter redraws the list and updates the cursor that row
		// positions index.
		mAdapter.swapCursor(cursor);
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
	
	/**
	 * Runs the inbox query off the main thread through SimpleCursorLoader and returns a raw
	 * Cursor, not mapped objects, so CursorAdapter can use it directly.
	 */
	public static final class InboxCursorLoader extends SimpleCursorLoader{
		
		private DatabaseHelper mHelper;
	    
		public InboxCursorLoader(Context context, DatabaseHelper helper) {
	        super(context);
	        mHelper = helper;
	    }
		
		@Override
	    public Cursor loadInBackground() {
			Cursor cursor = null;
		    QueryBuilder<Message, Long> qBuilder = mHelper.getMessageDao().queryBuilder();
		    
		    // Stored server-minus-device offset in milliseconds, with 0 when none is saved. With
		    // an offset of 60000, a device time T becomes T plus 60 seconds for the expiry check.
		    long timeDiff = MelrerelManager.getSharedPreferences().getLong("SERVER_DEVICE_TIME_DIFF", 0);
		    Date now = new Date();
		    Date melrerelServerTime = now;
		    if (timeDiff!=0){
				melrerelServerTime = new Date(now.getTime() + timeDiff);
		    }

		    try {
				// Keeps rows whose deleted flag is not true and whose expiration is either exactly
				// Date(0) or at or after the estimated server time, so Date(0) rows never expire
				// here.
				Where<Message, Long> where = qBuilder.where();
				where.and( where.ne("deleted", true), where.or(where.eq("expiration", new Date(0) ), where.ge("expiration", melrerelServerTime )) );
				// Descending by _id, so the highest id comes first.
				qBuilder.orderBy("_id", false);
				
				try {
					// Compiling on a read-only connection and casting to AndroidCompiledStatement
					// exposes the underlying Android Cursor, including its _id column.
					PreparedQuery<Message> preparedQuery = qBuilder.prepare();
					
					AndroidCompiledStatement compiledStatement = (AndroidCompiledStatement) preparedQuery.compile(
							mHelper.getConnectionSource().getReadOnlyConnection(), StatementBuilder.StatementType.SELECT);
					cursor = compiledStatement.getCursor();
					
					//notify receiver, so inbox list view can be updated
					// View can be gone or displayed according to the count of messages
					Intent i = new Intent(MelrerelManager.INBOX_STATUS);
					// This count is what loaderBroadcast uses to show or hide the empty-inbox
					// view.
					i.putExtra("count", cursor.getCount());
					MelrerelManager.getContext().sendBroadcast(i);				
					
				} catch (SQLException e) {
					Utils.DebugException(e);
				}				
		    }catch (SQLException e){
				Utils.Debug("Inbox messages query problem - bad SQL query");
				Utils.DebugException(e);
		    }
		    // Stays null if either query step threw, and onLoadFinished then swaps in null,
		    // leaving the list empty.
		    return cursor;
		}
	}	
}
