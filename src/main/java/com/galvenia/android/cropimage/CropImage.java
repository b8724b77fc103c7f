/*
 * onCreate decodes and crops the picture once and keeps the result in cropped; onClick then either
 * writes that bitmap out or cancels, and always finishes. crop decodes in two passes. The first
 * reads only the bounds, so that a sample size can come from Utils.sampleSize before any pixels
 * load. The second pass then decodes the picture at that sample size.
 */
package com.galvenia.android.cropimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galvenia.android.R;
import com.galvenia.android.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture given as the intent's data to the centre part of aspectX:aspectY, scales it
 * to outputX x outputY, shows it, and on save writes it as PNG to outFilePath and returns
 * RESULT_OK. The save button is labelled with saveText.
 */
public class CropImage extends NoSearchActivity implements View.OnClickListener {
	private static final String TAG = "CropImage";
	private Bitmap cropped;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);

		Bundle extras = getIntent().getExtras();
		Button save = (Button) findViewById(R.id.cropimage_save);
		// getExtras() has to return a bundle, so the intent must carry these extras.
		save.setText(extras.getString("saveText"));
		save.setOnClickListener(this);
		findViewById(R.id.cropimage_discard).setOnClickListener(this);

		try {
			// Missing int extras read as 0, so all four are expected in the intent.
			cropped = crop(extras.getInt("aspectX"), extras.getInt("aspectY"),
					extras.getInt("outputX"), extras.getInt("outputY"));
		} catch (IOException ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
		// Null when decoding gave no bitmap or an IOException was caught, so the screen closes
		// with RESULT_CANCELED before anything is shown.
		if (cropped == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.cropimage_image)).setImageBitmap(cropped);
	}

	private Bitmap crop(int aspectX, int aspectY, int outputX, int outputY) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		decode(options);
		options.inSampleSize = Utils.sampleSize(options, outputX, outputY);
		options.inJustDecodeBounds = false;
		// decode opens a fresh stream for this pass.
		Bitmap source = decode(options);
		if (source == null) {
			return null;
		}

		// The largest centred rectangle of aspectX:aspectY.
		int width = source.getWidth();
		// Example: for a 1000x600 source at 1:1, height 1000 is too tall, so height becomes 600
		// and width 600, and the crop starts at x 200, y 0.
		int height = width * aspectY / aspectX;
		if (height > source.getHeight()) {
			height = source.getHeight();
			width = height * aspectX / aspectY;
		}
		Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
				(source.getHeight() - height) / 2, width, height);
		// The result is stretched if outputX:outputY differs from aspectX:aspectY.
		return Bitmap.createScaledBitmap(part, outputX, outputY, true);
	}

	private Bitmap decode(BitmapFactory.Options options) throws IOException {
		// A new stream is opened on each call because the earlier pass has already read the
		// previous one.
		InputStream in = getContentResolver().openInputStream(getIntent().getData());
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// Closed in finally, even when decoding throws.
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cropimage_save) {
			try {
				// Any existing file at outFilePath is overwritten.
				FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("outFilePath"));
				try {
					// PNG is lossless, so the quality value 100 has no effect.
					cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
				// Set only after the stream has closed without an error.
				setResult(RESULT_OK);
			} catch (IOException ex) {
				Log.e(TAG, ex.getMessage(), ex);
				setResult(RESULT_CANCELED);
			}
		} else {
			setResult(RESULT_CANCELED);
		}
		// Every button closes the screen, whatever result was set.
		finish();
	}
}
