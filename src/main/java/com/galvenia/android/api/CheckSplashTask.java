/*
 * Checks the server for a new splash image and, when it answers 200, downloads a size-specific PNG
 * to Constants.SPLASH_IMG_PATH. The constructor reads the saved "last_loaded" seconds, and
 * doInBackground sends them as a query parameter. downloadSplash keeps a new "last_loaded" value
 * only if the download succeeds, so the next check starts from the last good download. The whole
 * exchange runs on the AsyncTask worker thread.
 */
package com.galvenia.android.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galvenia.android.R;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.FileSystemUtil;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.SharedPreferencesHelper;
import com.galvenia.android.util.GalveNiaApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSplashTask extends AsyncTask<String, Integer, String> {
	private final static String TAG = "CheckSplashTask";
    private Context _context;
    private int _width = 0;
    private int _height = 0;
    private String _responseText;
    private String _unixtimestamp;

    /**
     * Built once when the class loads, from the application's hostname resource, so the
     * application instance must exist before this class is first used.
     */
    private static String url = "http://" + GalveNiaApplication.getInstance().getString(R.string.hostname) + "/api/splash";

    public CheckSplashTask(Context context, int width, int height) {
        _context = context;
        _width = width;
        _height = height;
        // Seconds value kept as text for the query string; it is "0" when nothing was saved.
        _unixtimestamp = String.valueOf(SharedPreferencesHelper.getLong(_context, "last_loaded", 0));
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            // With no image on disk, the saved time is dropped and 0 is sent, so the check never
            // relies on a time whose file is gone.
            if (!FileSystemUtil.isFileExist(Constants.SPLASH_IMG_PATH)) {
                _unixtimestamp = "0";
            }

            HttpRequester.HttpResponseHolder holder = HttpRequester.send(url + "?last_loaded=" + _unixtimestamp, HttpRequester.HTTP_METHOD.GET, "x-www-form-urlencoded", "");
            
            _responseText = holder.getResponse();

            if (holder.getCode() == HttpURLConnection.HTTP_OK) {
                try {
                    JSONObject json = new JSONObject(_responseText);
                    String url = json.getString("location") + "@" + _width + "w_" + _height + "h.png";

                    downloadSplash(url);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The status code is returned even when the JSON was bad or the download failed; the
            // result is null only when the request threw.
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
    }

    private void downloadSplash(final String url) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                long originalTimeStamp = SharedPreferencesHelper.getLong(_context, "last_loaded", 0);
                // The new time is saved before downloading, so it is in place as soon as the file
                // is; the failure branch puts the old value back.
                SharedPreferencesHelper.putLong(_context, "last_loaded", System.currentTimeMillis() / 1000);

                boolean success = HttpRequester.downloadFixedFile(url, Constants.SPLASH_IMG_PATH);
                if (!success) {
                    // restore the previous timestamp so the download is retried next time
                    SharedPreferencesHelper.putLong(_context, "last_loaded", originalTimeStamp);
                }
            }
        };
        // run() executes on the current worker thread, so the download finishes before
        // doInBackground returns.
        r.run();
    }
}
