/*
 * Lets the user pick an avatar from existing images or the camera, then crops it to a square.
 * doPickPhotoAction shows the choice dialog and starts the matching activity. onActivityResult
 * takes the returned image and passes it to startCropImage, which opens CropImage with an output
 * path of crop_avatar.png. Capture and crop files have fixed names under galvenia/avatar on
 * external storage, so each run overwrites the last.
 */
package com.galvenia.android.cropimage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.galvenia.android.R;

import java.io.File;

public class ImagePickupActivity extends FragmentActivity {
	public final static String TAG = "ImagePickupActivity";
    /**
     * Request codes for startActivityForResult; onActivityResult matches only the two instance
     * codes, so RESULT_EDIT_IMAGE results take no branch here.
     */
    public final int RESULT_LOCAL_IMAGE = 1;
    public final static int RESULT_EDIT_IMAGE = 2;
    public final int RESULT_CAPTURE_IMAGE = 3;
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not auto-repeats, finishes the activity; every other key
		// returns false as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ImagePickupActivity.this.finish();
			return true;
		}
		return false;
	}
    
    public void doPickPhotoAction() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getString(R.string.imagepickup_choosepicture)).setCancelable(true);
    	
    	final CharSequence[] items = {getString(R.string.imagepickup_chooselocalpicture), getString(R.string.imagepickup_take), getString(R.string.imagepickup_cancel)};
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				// which is the index in items: 0 is the gallery, 1 is the camera, and 2 (cancel)
				// falls to default and only closes the dialog.
				switch (which) {
				case 0: {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(Intent.createChooser(intent, getString(R.string.imagepickup_choosepicture)), RESULT_LOCAL_IMAGE);}
					break;
				case 1: {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                // The capture path must match the one rebuilt in onActivityResult, because the
	                // result is read back from this file, not from the returned Intent.
	                File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "galvenia");
		            File avatarDirectory = new File(directory, "avatar");
		        
		            File capture = null;
		            if (!avatarDirectory.exists()) {
		            	avatarDirectory.mkdirs();
		            }
		            capture = new File(avatarDirectory, "capture_avatar.png");
		            Uri captureUri = Uri.fromFile(capture);
		            
		            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
					startActivityForResult(intent, RESULT_CAPTURE_IMAGE);}
					break;
				default:
					break;
				}
			}
		});
		
    	try {
    		AlertDialog alert = builder.create();
    		alert.show();
    	}catch (Exception e) {
    		Log.e(TAG, Log.getStackTraceString(e));
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_LOCAL_IMAGE:
			if (resultCode == RESULT_OK) {
				// data is the Intent returned by the content chooser; its Uri points at the chosen
				// image.
				Uri uri = data.getData();
				
				startCropImage(uri);
			}
			break;
			
		case RESULT_CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
                // Rebuilds the same path that was passed as EXTRA_OUTPUT; data is not read in this
                // branch.
                File captureDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "galvenia");
	            File avatarDirectory = new File(captureDirectory, "avatar");
	            File capture = null;
	            
	            if (!avatarDirectory.exists()) {
	            	avatarDirectory.mkdirs();
	            }
	            
	            capture = new File(avatarDirectory, "capture_avatar.png");
	            
	            Uri uri = Uri.fromFile(capture);
                
                startCropImage(uri);
			}
			break;
			
		}
	}
    
    public String getOutPath() {
    	File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "galvenia");
        File avatarDirectory = new File(directory, "avatar");
    
        File crop = null;
    
        // Creating the folder here means the crop activity gets a path whose parent directory
        // exists.
        if (!avatarDirectory.exists()) {
        	avatarDirectory.mkdirs();
        }
        crop = new File(avatarDirectory, "crop_avatar.png");
        
        return crop.getAbsolutePath();
    }
    
    public String getSaveText() {
    	return getString(R.string.imagepickup_ok);
    }
    
    void startCropImage(Uri uri) {
		Bundle lastBundle = new Bundle();
        // Equal aspect values ask for a square crop, with outputX and outputY both 204.
        lastBundle.putInt("aspectX", 204);
        lastBundle.putInt("aspectY", 204);
        lastBundle.putInt("outputX", 204);
        lastBundle.putInt("outputY", 204);
        lastBundle.putBoolean("return-data", true);
        
        Intent editPictureIntent = new Intent(this, CropImage.class);
        editPictureIntent.putExtras(lastBundle);
        editPictureIntent.putExtra("noFaceDetection", true);
        editPictureIntent.setData(uri);
        editPictureIntent.putExtra("outFilePath", getOutPath());
        editPictureIntent.putExtra("saveText", getSaveText());
        // The crop result comes back under RESULT_EDIT_IMAGE.
        startActivityForResult(editPictureIntent, RESULT_EDIT_IMAGE);
	}
}
