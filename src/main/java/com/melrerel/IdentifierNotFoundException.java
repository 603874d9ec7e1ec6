package com.melrerel;

/**
 * Thrown when neither the custom nor the default resource of a name exists.
 */
public class IdentifierNotFoundException extends Exception {

	/** The resource type that was looked up, for example "layout" */
	public final String type;
	/** The resource name that was looked up */
	public final String id;

	public IdentifierNotFoundException(String message, String type, String id) {
		super(message + ": " + type + " " + id);
		this.type = type;
		this.id = id;
	}
}
