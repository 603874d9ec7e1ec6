package com.melrerel;

/**
 * Thrown by MelrerelManager.getClient while Setup has not made the client yet.
 */
public class MelrerelClientException extends Exception {

	public MelrerelClientException() {
		super("Melrerel client is not initialized");
	}
}
