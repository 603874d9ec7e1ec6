/*
 * Checked exception whose message can be prefixed with a client's toString() and a space.
 */
package com.melrerel.connection;

public class ServiceNotAvailableException extends Exception
{
	public ServiceNotAvailableException(JSONServerClient client, String message)
	{
		super(client.toString() + " " + message);
	}
	
	public ServiceNotAvailableException(String message)
	{
		super(message);
	}
	
}
