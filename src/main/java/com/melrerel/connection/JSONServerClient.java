/*
 * Sends JSON requests as HTTP POST bodies to the URL from MelrerelManager.GetUrl() and parses the
 * first line of each reply as a JSON object. Each call() first stamps the request with a fresh
 * "auth" object from getAuth(), which hashes a timestamp, the app secret, the SDK key and a random
 * string with MD5. All calls on an instance share the one HttpClient built in the constructor, and
 * call() is synchronized so they run one at a time. Exceptions raised while sending or parsing are
 * logged and turned into a null result.
 */
package com.melrerel.connection;

import com.melrerel.MelrerelManager;
import com.melrerel.utils.RandomString;
import com.melrerel.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONServerClient
{
	protected HttpClient mClient = null;

	public JSONServerClient()
	{
		// The same MelrerelManager timeout, read once here, bounds both connecting and waiting for
		// data; changing the manager's value later does not affect an existing client.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, MelrerelManager.getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(httpParams, MelrerelManager.getConnectionTimeout());

		mClient = new DefaultHttpClient(httpParams);
	}

	private JSONObject getAuth()
	{
		JSONObject authJson = new JSONObject();
		// Integer division of milliseconds gives tenths of a second, e.g. 1234567 ms becomes
		// 12345; this one value is both hashed and sent as "timestamp".
		Long timeStamp = new Date().getTime() / 100;
		String random = RandomString.getString();
		String SDKKey = MelrerelManager.getAppSDKId();
		String secretKey = MelrerelManager.getmAppSecret();
		// The order is timestamp, secret, SDK key, random; the secret appears only inside the
		// hash, while the other three parts are sent as plain fields next to the signature.
		String keyString = timeStamp + secretKey + SDKKey + random;
		try
		{
			byte[] bytesOfMessage = keyString.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(bytesOfMessage);
			// The 16-byte digest becomes 32 lowercase hex characters.
			String result = new String(Hex.encodeHex(thedigest));

			authJson.put("timestamp", timeStamp);
			authJson.put("signature", result);
			authJson.put("AppSDKKey", SDKKey);
			authJson.put("random", random);
		}
		catch (UnsupportedEncodingException e)
		{
			// On any of these failures the object is returned with whatever fields were added so
			// far, possibly none, and call() still sends it.
			Utils.DebugException(e);
		}
		catch (NoSuchAlgorithmException e)
		{
			Utils.DebugException(e);
		}
		catch (JSONException e)
		{
			Utils.DebugException(e);
		}

		return authJson;
	}

	synchronized public JSONObject call(JSONObject jsonObj)
	{
		HttpResponse response = null;
		
		try
		{
			// Adds or replaces "auth" on the caller's own object, so the passed request is changed
			// by the call.
			jsonObj.put("auth", getAuth());

			HttpPost httpRequest = new HttpPost(MelrerelManager.GetUrl());

			Utils.Debug("Calling Melrerel Server:" + jsonObj);

			ByteArrayEntity e = new ByteArrayEntity(jsonObj.toString().getBytes("UTF8"));

			httpRequest.setEntity(e);
			response = mClient.execute(httpRequest);

			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// Only the first line of the body is read; a reply spread over several lines would be
			// cut short and then fail JSON parsing.
			String responseString = rd.readLine();
			// Closing the body releases the connection for the next call
			rd.close();

            // Empty bodies and unparsable bodies both return null, the same value callers get for
            // network errors.
            if (responseString == null )
            {
            	Utils.Debug("JSONServerClient.call empty responce!");
                return null;
            }
        	
        	Utils.Debug("Responce: " + responseString);
            
            
            try{
            	
                return new JSONObject(responseString);
            }
            catch ( JSONException exc ) {
                Utils.Debug( "JSONException : " + exc.toString() );
                Utils.DebugException( exc );
                return null;
            }
        }
        catch ( SocketException exc )
        {
        	// SocketException and ClientProtocolException are subclasses of IOException, so they
        	// must be caught before it to get their own log lines.
        	Utils.Log( "SocketException: " + exc.getMessage() );
            Utils.DebugException( exc );
            
            
        }
        catch ( ClientProtocolException exc )
        {
        	Utils.Log( "ClientProtocolException: " + exc.getMessage() );
            Utils.DebugException( exc );
            
        }
        catch ( IOException exc )
        {
        	Utils.Log( "IOException: " + exc.getMessage() );
        	Utils.DebugException( exc );
        }
        catch ( Exception exc )
        {
        	// When a response did arrive, its body is read to the end and discarded so unread
        	// content is not left on the connection.
        	if ( response != null )
            {
            	Utils.Debug( "JSONServerClient.call error: " + exc.toString() );
            	Utils.DebugException(exc);
            	
                try {
                    EntityUtils.toString( response.getEntity() );
                }
                catch (ParseException exc2) {
                    Utils.DebugException( exc2 );
                }
                catch ( Exception exc2 ) {
                    Utils.DebugException( exc2 );
                }
            }
            else
            {
            	Utils.Log( "HttpPost error: " + exc.toString() );
            }
        }

        return null;
    }
}
