/*
 * Maps an inbox message to the "message" table through ORMLite annotations. The column names are
 * public constants so that queries elsewhere can refer to them. FromJson turns one server JSON
 * entry into an instance, and the rest of the class is getters and setters used by the DAO and by
 * callers. FromJson never sets read, bandge or sound, so those keep their Java defaults (false, 0,
 * null) until a setter runs.
 */
package com.melrerel.inbox;

import com.melrerel.utils.Utils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "message")
public class Message {
	
	/**
	 * These constants feed the columnName attributes below.
	 */
	public static final String ID_COLUME = "_id";
	public static final String POST_DATE_COLUME = "post_date";
	public static final String MESSAGETYPE_COLUME = "message_type";
	public static final String LINK_COLUME = "link";
	public static final String TITLE_COLUME = "title";
	public static final String DESCRIPTION_COLUME = "description";
	public static final String UPDATE_DATE_COLUME = "update_date";
	public static final String APP_ID_COLUME = "app_id";
	public static final String EXPIRATION_DATE_COLUME = "expiration";
	public static final String DELETED_COLUME = "deleted";
	public static final String GROUP_ID_COLUME = "group_id";
	public static final String READ_COLUME = "read";
	/**
	 * The constant's name says badge, but the column it names is spelled "bandge", the same as the
	 * field.
	 */
	public static final String BADGE_COLUME = "bandge";
	public static final String SOUND_COLUME = "sound";

	/**
	 * The server's MessageID is the primary key, and Delete looks messages up by this value
	 * through queryForId.
	 */
	@DatabaseField(columnName = ID_COLUME, id = true)
	private long id;

	@DatabaseField(columnName = GROUP_ID_COLUME)
	private long groupId;

	@DatabaseField(columnName = APP_ID_COLUME)
	private long appId;

	@DatabaseField(columnName = MESSAGETYPE_COLUME)
	private String messageType;

	@DatabaseField(columnName = TITLE_COLUME)
	private String title;

	@DatabaseField(columnName = LINK_COLUME)
	private String link;

	@DatabaseField(columnName = DESCRIPTION_COLUME)
	private String description;

	@DatabaseField(columnName = POST_DATE_COLUME)
	private Date postDate;

	@DatabaseField(columnName = UPDATE_DATE_COLUME)
	private Date updateDate;

	@DatabaseField(columnName = DELETED_COLUME)
	private boolean deleted;

	@DatabaseField(columnName = READ_COLUME)
	private boolean read;

	@DatabaseField(columnName = BADGE_COLUME)
	private int bandge;
	
	@DatabaseField(columnName = SOUND_COLUME)
	private String sound;

	public static Message FromJson(JSONObject obj) {
		Message result = null;
		// Builds a message from one entry of the inbox payload; returns null if the entry is malformed
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {			
			// Every key from MessageID through MessageUpdateDate is required. A missing key or a
			// wrong type throws before result is assigned, so the method returns null.
			long messageId = obj.getLong("MessageID");
			long groupId = obj.getLong("MessageGroupID");
			long appId = obj.getLong("AppID");
			String type = obj.getString("type");
			String link = obj.getString("MessageLink");
			String title = obj.getString("MessageHeader");
			String description = obj.getString("MessageDescription");
			Date postDate = format.parse(obj.getString("MessagePostDate"));
			Date updateDate = format.parse(obj.getString("MessageUpdateDate"));
			Date expiration = null;
			// Expiration is optional. When it is absent the value becomes the epoch, Date(0), so
			// expiration is never null past this point.
			if (obj.has("Expiration")) {
				expiration = format.parse(obj.getString("Expiration"));
			} else {
				expiration = new Date(0L);
			}
			boolean deleted = false;
			// Deleted is optional and defaults to false.
			if (obj.has("Deleted")) {
				deleted = obj.getBoolean("Deleted");
			}	
			result = new Message();
			result.setId(messageId);
			result.setGroupId(groupId);
			result.setAppId(appId);			
			result.setMessageType(type);
			result.setLink(link);
			result.setTitle(title);
			result.setDescription(description);
			result.setPostDate(postDate);
			result.setUpdateDate(updateDate);			
			result.setDeleted(deleted);
			if (expiration != null) {
				result.setExpirationDate(expiration);
			}			
		} catch (JSONException e) {
			// Both kinds of failure are logged only in debug mode and return null.
			Utils.Debug("Message FromJson error: JSONException");
			Utils.DebugException(e);
		} catch (ParseException e) {
			Utils.Debug("Message FromJson error: error parsing Date values");
			Utils.DebugException(e);
		}
		return result;
	}

	/**
	 * ORMLite needs a no-argument constructor to build instances from rows. Because it is
	 * package-private, code outside this package can get instances only from FromJson.
	 */
	Message() {

	}

	public long getAppId() {
		return appId;
	}

	public int getBandge() {
		return bandge;
	}

	public String getDescription() {
		return description;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}


	public long getGroupId() {
		return groupId;
	}

	public long getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getMessageType() {
		return messageType;
	}

	public Date getPostDate() {
		return postDate;
	}

	public String getSound() {
		return sound;
	}

	public String getTitle() {
		return title;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	
	public boolean isDeleted() {
		return deleted;
	}

	public boolean isRead() {
		return read;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setBandge(int bandge) {
		this.bandge = bandge;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}


	public void setDescription(String description) {
		this.description = description;
	}	

	

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	
	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setPostDate(Date postDate) {
		this.postDate = postDate;
	}

	public void setRead(boolean read) {
		this.read = read;
	}



	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	

	/**
	 * This field is mapped like the others even though it is declared after the accessors.
	 * FromJson always sets it, to the epoch when the JSON has no Expiration.
	 */
	@DatabaseField(columnName = EXPIRATION_DATE_COLUME)
	private Date expirationDate;

}
