/*
 * Holds one chat message and turns a JSON reply into a list of them. jsonToList expects a
 * top-level object with a "data" array; every item must have string fields message, received,
 * avatar_url and sender. Parsed messages are marked as finished and not in error.
 */
package com.galvenia.android.util;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Message {

	private static final String TAG = "Message";
	
	public String message = "";
	public String received = "";
	public String sender = "";
	public String avatar_url = "";
	
	public boolean isError;
	/**
	 * Messages built directly start as processing; jsonToList clears this flag.
	 */
	public boolean isProcessing = true;
	
	public Message(String message, String received, String avatar_url, String sender){
		this.message = message;
		this.received = received;
		this.avatar_url = avatar_url+"@43h_43w.png";
		this.sender = sender;
	}
	
	public static ArrayList<Message> jsonToList(String str){
		
		ArrayList<Message> lst = new ArrayList<Message>();
		// Only JSONException is caught. A missing field stops parsing and returns the items
		// already read.
		try{
			JSONTokener jsonParser = new JSONTokener(str);
			JSONObject jsObj = (JSONObject) jsonParser.nextValue();
			JSONArray jsArray = jsObj.getJSONArray("data");
			for(int i=0;i<jsArray.length();i++){
				
				JSONObject item = (JSONObject) jsArray.get(i);
				Message msg = new Message(item.getString("message"),item.getString("received"),item.getString("avatar_url"),item.getString("sender"));
				msg.isProcessing = false;
				msg.isError = false;
				lst.add(msg);
				
			}
		}catch(JSONException e){
			Log.e(TAG, e.getMessage(), e);
		}
		return lst;
	}
	 
}
