/*
 * Opens the SQLite inbox database through OrmLite and creates the Message table on first open. On
 * any version change it drops and rebuilds that table. It also hands out one cached DAO for the
 * table. Schema errors surface as RuntimeExceptions.
 */
package com.melrerel.inbox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrerel.utils.Utils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The inbox database: one table of {@link Message}. Made by OpenHelperManager.getHelper.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "melrerel.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, so every stored message is lost,
	 * with its read and deleted flags.
	 */
	private static final int DATABASE_VERSION = 1;

	private Dao<Message, Long> messageDao;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Message.class);
		} catch (SQLException e) {
			Utils.Error("DatabaseHelper: cannot create the message table");
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true asks OrmLite to ignore errors from the drop, such as a missing table, so
			// the recreate below still runs.
			TableUtils.dropTable(connectionSource, Message.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(db, connectionSource);
	}

	public Dao<Message, Long> getMessageDao() {
		// The DAO is made on the first call and reused by every later one.
		if (messageDao == null) {
			try {
				messageDao = getDao(Message.class);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		return messageDao;
	}
}
