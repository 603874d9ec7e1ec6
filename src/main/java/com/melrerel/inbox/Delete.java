/*
 * Marks inbox messages as deleted on a background thread, taking their ids as the execute
 * arguments. It also cancels the system notification for each id. The row stays in the table and
 * only its deleted flag changes. The result is the sum of the row counts the DAO reports as
 * updated.
 */
package com.melrerel.inbox;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melrerel.MelrerelManager;
import com.melrerel.utils.Utils;

import java.sql.SQLException;

public class Delete extends AsyncTask<Integer, Void, Integer> {

	@Override
	protected Integer doInBackground(Integer... ids) {
		int rowsToUpdate = 0;
		for (int i = 0; i < ids.length; i++) {
			long id = ids[i];
			try {
				Message m = MelrerelManager.getHelper().getMessageDao().queryForId(id);
				// An id with no stored message has nothing to delete
				if (m == null) continue;
				m.setDeleted(true);
				rowsToUpdate += MelrerelManager.getHelper().getMessageDao().update(m);
				NotificationManager nm = (NotificationManager) MelrerelManager.getContext()
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification is cancelled using the message id narrowed to int.
				nm.cancel((int)id);
			} catch (SQLException e) {				
				// A database error on one id is logged, and the loop goes on to the next id.
				Utils.DebugException(e);
			}
		}
		// Listeners hear MELREREL_INBOX_UPDATE only when at least one row changed.
		if (rowsToUpdate > 0) {
			Intent intent = new Intent(MelrerelManager.INBOX_UPDATED);
			MelrerelManager.getContext().sendBroadcast(intent);
		}
		return rowsToUpdate;
	}	
}
