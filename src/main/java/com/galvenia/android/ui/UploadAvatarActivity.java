/*
 * Lets the user pick and crop an avatar, uploads it and returns to MainActivity. Tapping the image
 * starts the pick flow inherited from ImagePickupActivity, and a RESULT_OK reply to
 * RESULT_EDIT_IMAGE enables confirm and previews the file at getOutPath. Confirm starts
 * UploadAvatarTask and restarts MainActivity with update_locally true before finishing; skip
 * restarts it with false. The task resizes and posts the file. On a 201 reply it stores the
 * returned location and passes it, with the stored phone number and name, to UpdateProfileTask.
 */
package com.galvenia.android.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.api.UpdateProfileTask;
import com.galvenia.android.cropimage.ImagePickupActivity;
import com.galvenia.android.util.HttpRequester;
import com.galvenia.android.util.SharedPreferencesHelper;
import com.galvenia.android.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarActivity extends ImagePickupActivity implements View.OnClickListener {

    private static final String TAG = "UploadAvatarActivity";
    private ProgressDialog progressDialog;
    /**
     * Set only in onActivityResult; until then the confirm button does nothing.
     */
    boolean isConfirmEnable = false;
    ImageView avatar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_image);

        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);

        avatar = (ImageView) findViewById(R.id.img);
        avatar.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.upload_avatar_activity_waiting));
        progressDialog.setMessage(getString(R.string.upload_avatar_activity_sending));
        // Not cancelable, so the dialog shown by UploadAvatarTask can't be closed with the back
        // button; it is only dismissed in onDestroy.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        // Confirm shows the dialog and then finishes this activity at once, so this is where that
        // dialog goes away.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.header_back:
                finish();
                break;

            case R.id.img:
                pickupImage();
                break;

            case R.id.confirm:

                // executeOnExecutor calls onPreExecute synchronously, so the dialog is shown
                // before finish(). The upload then goes on in the background, and its result
                // toasts use this finished activity as context.
                if (isConfirmEnable){
                    uploadImage();
                    restartMainActivity(true);
                    finish();
                }
                break;

            case R.id.skip:
                skip();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply for RESULT_EDIT_IMAGE enables confirm. It stays enabled even if the
        // preview decode below fails.
        if (RESULT_EDIT_IMAGE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                isConfirmEnable = true;
                try{
                    avatar.setImageBitmap(Utils.getBitmapFromFile(getOutPath()));
                }catch(Exception e){
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    private void uploadImage(){
        String absolutFilePath = getOutPath();

        // Splits at the last slash: "/a/b/crop.jpg" gives folder "/a/b" and name "crop.jpg". With
        // no slash, lastIndexOf returns -1 and substring(0, -1) throws.
        int lastSlashIndex = absolutFilePath.lastIndexOf("/");
        String folderPath = absolutFilePath.substring(0, lastSlashIndex);
        String fileName = absolutFilePath.substring(lastSlashIndex+1);

        UploadAvatarTask task = new UploadAvatarTask(this, fileName, folderPath);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void pickupImage(){
        doPickPhotoAction();
    }

    private void skip(){
        restartMainActivity(false);
        finish();
    }

    private void restartMainActivity(boolean updateLocal){

        Intent intent = new Intent();
        // CLEAR_TOP with NEW_TASK removes the activities above an existing MainActivity in its
        // task, so a second copy is not stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);

        //Pass a paramter to mainactivity to check if user tried to update his/her profile locally.
        intent.putExtra("update_locally", updateLocal);

        startActivity(intent);
    }

    /**
     * 向服务器上传用户头像。
     */
    private class UploadAvatarTask extends AsyncTask<String, Integer, String> {

        private String url = "https://"+ Utils.HOST_NAME +"/api/img/upload";
        private Context _context;
        private String _filename;
        private String _path;
        /**
         * Filled by doInBackground and read by onPostExecute only when the code is 201.
         */
        private String _responseText;

        public UploadAvatarTask(Context context, String filename, String folderPath) {
            super();
            _context = context;
            _filename = filename;
            _path = folderPath;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Bitmap bm = Utils.ResizeBitmap(_path + "/" + _filename, 648, 480);
                HttpRequester.HttpResponseHolder holder = HttpRequester.sendFile(url, _filename, Utils.BitmapToBytes(bm));
                _responseText = holder.getResponse();

                return String.valueOf(holder.getCode());
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if(result != null){

                if(result.equals("201")){ //上传图像成功，接着通过返回的图像地址，调用update——profile，更新头像照片

                    try{

                        JSONObject json = new JSONObject(_responseText);

                        // Throws JSONException if the body is not a JSON object or has no
                        // "location" key. That case gets the invalid-path toast, and the profile
                        // update is not started.
                        String avatarUrl = json.getString("location");

                        SharedPreferencesHelper.putString(_context, "location", avatarUrl);

                        // A phone number or name missing from preferences is sent as an empty
                        // string.
                        String phone = SharedPreferencesHelper.getString(_context, "phonenumber", "");
                        String name = SharedPreferencesHelper.getString(_context, "name", "");
                        UpdateProfileTask task = new UpdateProfileTask(_context, phone, name, avatarUrl);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }catch(JSONException e){
                        Toast.makeText(_context, R.string.upload_avatar_activity_invalid_avatar_path, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, e.getMessage(), e);
                    }

                } else {

                    // Only 417 and 410 get a message; any other code besides 201 is ignored
                    // silently.
                    if(result.equals("417")){
                        Toast.makeText(_context, R.string.upload_avatar_activity_exception, Toast.LENGTH_SHORT).show();
                    } else if(result.equals("410")){
                        Toast.makeText(_context, R.string.upload_avatar_activity_vcode_gone, Toast.LENGTH_SHORT).show();
                    }
                }

            }else{
                Toast.makeText(_context, R.string.upload_avatar_activity_unknown_error, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
