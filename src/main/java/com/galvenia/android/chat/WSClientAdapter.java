/*
 * Owns one WSClient at a time and replaces it when a send finds the connection gone. The first
 * connection uses the base URI plus "10"; each reconnection uses the base plus "0" and skips the
 * first synced message. Because connectBlocking is used, the constructor and send both wait for
 * the handshake.
 */
package com.galvenia.android.chat;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.drafts.Draft;

public class WSClientAdapter {
	private WSClient client = null;
	private CallBack _cb;
	private String _serverUri;
	private Draft _draft;
	private static final String TAG = "WSClientAdapter";
	
	public WSClientAdapter(String serverUri,Draft draft, CallBack cb){
		this._serverUri = serverUri;
		this._draft = draft;
		this._cb = cb;
		connect(_serverUri+"10", false);
	}
	
	private void connect(String strUri, boolean ignoreFirstSync){
		try {
			URI uri = new URI(strUri);
			client = new WSClient( uri, this._draft );
			if(ignoreFirstSync) client.SetIgnoreFirstSync();
			client.SetCallback(_cb);
	        client.connectBlocking();
	    } catch ( InterruptedException ex ) {
	    	Log.e(TAG, ex.getMessage(), ex);
	    }catch (URISyntaxException ex) {
	    	Log.e(TAG, ex.getMessage(), ex);
		}
	}
	
	public void send(String text){
		client.send(text);
		// reconnect when the connection was lost
		if( !client.isOpen() && !client.isConnecting() ){
			 try{
				 // The callback is detached first so errors from closing the dead client never
				 // reach the shared callback; the text just sent is not resent.
				 client.SetCallback(null);
				 client.close();
			 }catch (Exception ex){

			 }
			 connect(_serverUri+"0", true);
		}
	}
	
	public void close(){
		try {
			if(client != null) client.close();
		} catch(Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
 
}
