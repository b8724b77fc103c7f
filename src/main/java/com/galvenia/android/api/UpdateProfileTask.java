/*
 * Sends a user's new display name and avatar URL to the profile endpoint for their phone number on
 * a worker thread, then reports the outcome with a toast. doInBackground returns the HTTP status
 * as text, or null if the request threw. onPostExecute turns that result into a success or failure
 * message.
 */
package com.galvenia.android.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class UpdateProfileTask extends AsyncTask<String, Integer, String> {
	private final static String TAG = "UpdateProfileTask";
    private Context _context;
    private String _phonenumber;
    private String _name;
    private String _avatarUrl;
    private String _responseText;

    /**
     * The final URL is this prefix, then the phone number exactly as given, then "/profile".
     */
    private static String url = "http://" + Utils.HOST_NAME + "/api/users/";

    public UpdateProfileTask(Context context, String phonenumber, String name, String avatarUrl) {
        _context = context;
        _phonenumber = phonenumber;
        _name = name;
        _avatarUrl = avatarUrl;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The body is built by hand, and JSONObject.quote escapes each value. String.valueOf
            // turns null into "null", so a null name with avatar "a.png" gives {"name":"null",
            // "avatar_url":"a.png"}.
            HttpRequester.HttpResponseHolder holder = HttpRequester.send(url + _phonenumber + "/profile", HttpRequester.HTTP_METHOD.PUT, "{\"name\":" + JSONObject.quote(String.valueOf(_name)) + ", \"avatar_url\":" + JSONObject.quote(String.valueOf(_avatarUrl)) + "}", true);
            _responseText = holder.getResponse();

            return String.valueOf(holder.getCode());
        }
        catch (SocketTimeoutException ste) {
            Log.e(TAG, ste.getMessage(), ste);
        }
        catch (IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
        }
        catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
    	// Only "200" counts as success; 400, 403, any other code and a thrown request (null) all
    	// show the same failure message.
    	if (result != null) {
	    	if (result.equals("200")) {
	    		Toast.makeText(_context, R.string.update_user_profile_success, Toast.LENGTH_SHORT).show();
	        } else if (result.equals("400")) {
	        	Toast.makeText(_context, R.string.update_user_profile_fail, Toast.LENGTH_SHORT).show();
	        } else if (result.equals("403")) {
	            Toast.makeText(_context, R.string.update_user_profile_fail, Toast.LENGTH_SHORT).show();
	        } else {
	            Toast.makeText(_context, R.string.update_user_profile_fail, Toast.LENGTH_SHORT).show();
	        }
    	} else {
    		Toast.makeText(_context, R.string.update_user_profile_fail, Toast.LENGTH_SHORT).show();
    	}
    }
}
