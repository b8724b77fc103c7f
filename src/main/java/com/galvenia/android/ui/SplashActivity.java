/*
 * Shows a splash screen while background work starts, then opens MainActivity after two timed
 * waits. onCreate starts the vlc task, picks a background drawable by screen height, launches
 * CheckSplashTask with the screen size and starts SplashImageShowTask. That task sleeps a
 * configured number of seconds, shows the image at SPLASH_IMG_PATH if that file exists, then calls
 * startContentActivity. startContentActivity waits a further configured number of milliseconds,
 * opens MainActivity and finishes this activity.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.galvenia.android.R;
import com.galvenia.android.api.CheckSplashTask;
import com.galvenia.android.player.vlc;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.FileSystemUtil;
import com.galvenia.android.util.Utils;

import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    ImageView splashBackGround;
    int width;
    int height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startVLC();

        splashBackGround = (ImageView) findViewById(R.id.splash);
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();

        // Only a display height of exactly 1920 pixels picks the 1920 drawable; any other height,
        // such as 1080, falls back to the 1280 one.
        if (height == 1920) {
            splashBackGround.setBackgroundResource(R.drawable.splash_logo_1920);
        } else {
            splashBackGround.setBackgroundResource(R.drawable.splash_logo_1280);
        }

        // CheckSplashTask runs on the thread pool, so it does not queue behind
        // SplashImageShowTask.
        CheckSplashTask task = new CheckSplashTask(this, width, height);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //需要显示一段时间的Splash页面。
        SplashImageShowTask stask = new SplashImageShowTask();
        stask.execute(getString(R.string.splash_activity_homeimageshowingtime));

    }

    /**
     * 启动VLC音频流连接
     */
    private void startVLC() {
        // If getting the LibVlc instance throws, the vlc task is never created; the error is only
        // logged and the splash goes on.
        try {
            Util.getLibVlcInstance();
            vlc plug = new vlc(this, getString(R.string.mms_url), true);
            plug.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (LibVlcException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * 延迟（毫秒为单位）后启动主界面，延迟时间在此处进行设置。
     */
    private void startContentActivity(){
        // The Handler is created from onPostExecute on the main thread, so the Runnable runs there
        // too. The delay string must parse as an integer, or parseInt throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        }, Integer.parseInt(getString(R.string.splash_activity_splashimageshowingtime)));
    }

    private class SplashImageShowTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... delays) {

            // The delay is a count of one-second sleeps: "3" gives about three seconds, and "0" or
            // a negative value skips the wait.
            int delay = Integer.parseInt(delays[0]);

            for(int index=0;index<delay;index++){
                try{
                    Thread.sleep(1000);
                }catch(Exception ex){
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // A missing file or a failed decode leaves the drawable chosen in onCreate.
            if(FileSystemUtil.isFileExist(Constants.SPLASH_IMG_PATH)){

                try{
                    Bitmap homeBitMapImg = Utils.getBitmapFromFile(Constants.SPLASH_IMG_PATH);
                    splashBackGround.setImageBitmap(homeBitMapImg);
                }catch(Exception ex){
                    Log.e(TAG, ex.getMessage(), ex);
                }

            }

            startContentActivity();
        }
    }
}
