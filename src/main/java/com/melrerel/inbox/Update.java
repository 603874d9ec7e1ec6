package com.melrerel.inbox;

import android.content.Intent;
import android.os.AsyncTask;

import com.melrerel.MelrerelClientException;
import com.melrerel.MelrerelManager;
import com.melrerel.connection.MelrerelClient;
import com.melrerel.utils.Utils;
import com.j256.ormlite.dao.Dao;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the device's messages that are newer than the newest one stored, with the query type
 * given ("Regular" or "Persistent"), stores them and tells the screens (MELREREL_INBOX_UPDATE).
 */
public class Update extends AsyncTask<String, Void, Integer> {

	@Override
	protected Integer doInBackground(String... params) {
		String queryType = params.length > 0 ? params[0] : "Regular";
		int numberOfMessages = 0;
		try {
			MelrerelClient client = MelrerelManager.getClient();
			Dao<Message, Long> dao = MelrerelManager.getHelper().getMessageDao();

			// The newest update date stored; empty when the inbox is empty.
			String latestTime = "";
			List<Message> newest = dao.queryBuilder().orderBy(Message.UPDATE_DATE_COLUME, false).limit(1L).query();
			if (!newest.isEmpty() && newest.get(0).getUpdateDate() != null) {
				latestTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(newest.get(0).getUpdateDate());
			}

			HashMap<Long, Message> messages = client.getDeviceMessages(latestTime, queryType);
			// Stores the server time difference that the inbox uses for expiration.
			client.getServerTime();

			if (messages != null) {
				for (Message message : messages.values()) {
					Message stored = dao.queryForId(message.getId());
					if (stored == null) {
						dao.create(message);
					} else {
						// What the user did stays: a read message stays read, a deleted one deleted
						message.setRead(stored.isRead());
						message.setDeleted(message.isDeleted() || stored.isDeleted());
						dao.update(message);
					}
					numberOfMessages++;
				}
				if ("Persistent".equals(queryType)) {
					MelrerelManager.setConfiguration("FirstTimeExecution", false);
				}
			}
		} catch (MelrerelClientException e) {
			Utils.Log("Update: Melrerel client is not ready");
			Utils.DebugException(e);
		} catch (Exception e) {
			Utils.Log("Update: failed to update the inbox: " + e);
			Utils.DebugException(e);
		}
		return numberOfMessages;
	}

	@Override
	protected void onPostExecute(Integer numberOfMessages) {
		Intent intent = new Intent(MelrerelManager.INBOX_UPDATED);
		intent.putExtra("numberOfMessage", numberOfMessages.intValue());
		MelrerelManager.getContext().sendBroadcast(intent);
	}
}
