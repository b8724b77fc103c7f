/*
 * WebSocket client that turns incoming JSON text into Message lists and hands them, or error text,
 * to an optional CallBack. onMessage sorts frames into errors and data, and send refuses to write
 * on a closed socket. Both route their results through the null-checked error and update helpers,
 * so a client whose callback was cleared reports nothing.
 */
package com.galvenia.android.chat;

import android.util.Log;

import com.galvenia.android.R;
import com.galvenia.android.util.Message;
import com.galvenia.android.util.GalveNiaApplication;

import java.net.URI;
import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WSClient extends WebSocketClient {
	private static final String TAG = "WebSocketClient";
	private CallBack _cb;
	private URI _serverUri;	
	private Draft _draft;

    public WSClient(URI serverURI) {
		super(serverURI);
		_draft = null;
	}
    
    /**
     * When true, the next non-error message is discarded and the flag is cleared; error messages
     * do not consume it.
     */
    public boolean isIgnoreFirstSync = false;

	public WSClient(URI serverUri, Draft draft) {
		super(serverUri, draft);
		_serverUri = serverUri;
		_draft = draft;
	}

	public void SetCallback(CallBack callback){
		_cb = callback;
	}
	public void SetIgnoreFirstSync(){
		isIgnoreFirstSync = true;
	}

	@Override
    public void onOpen( ServerHandshake handshakeData ) {
        
    }

    @Override
    public void onMessage( String json ) {
    	// Text that is not a JSON object counts as non-error here and goes on to
    	// Message.jsonToList.
    	if(!hasErrorField(json)){
    		if(this.isIgnoreFirstSync){
    			isIgnoreFirstSync = false;
    		}else{
    			ArrayList<Message> msgs = Message.jsonToList(json);
    			update(msgs,CallBack.TYPE_RCV);
    		}    		
    	}else{
    		error(json);
    	}
    }

    /**
     * The service signals an error with an "error" field in the JSON object.
     */
    private static boolean hasErrorField(String json) {
    	try {
    		return new JSONObject(json).has("error");
    	} catch (JSONException e) {
    		return false;
    	}
    }

    @Override
    public void onFragment( Framedata fragment ) {
        
    }

    @Override
    public void onClose( int code, String reason, boolean remote ) {
    
    }

    
    
    @Override
    public void onError( Exception ex ) {
    	error(GalveNiaApplication.getInstance().getString(R.string.wsclient_error));
    	Log.e(TAG, ex.getMessage(), ex);
    }
    
    @Override
    public void send(String text){
    	try{
	    	// A closed socket yields an error callback instead of an exception, which lets
	    	// WSClientAdapter check isOpen afterwards and reconnect.
	    	if(this.isOpen()){
	    		super.send(text);    		
	    	}else{
	    		this.error(GalveNiaApplication.getInstance().getString(R.string.wsclient_error));
	    	}
    	}catch (Exception ex){
    		error(GalveNiaApplication.getInstance().getString(R.string.wsclient_error));
    		Log.e(TAG, ex.getMessage(), ex);
    	}
    }
    
    /**
     * Both helpers drop the event when no callback is set.
     */
    private void error(String err){
    	if(_cb!=null){
    		_cb.error(err);
    	}
    }
    
    private void update(ArrayList<Message> msg, int type){
    	if(_cb !=null){
    		_cb.update(msg, type);
    	}
    }
    
    
}
