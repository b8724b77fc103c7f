/*
 * Shows a grid of four picture tiles and opens the photo studio tab screen when any tile is
 * tapped. onCreate inflates the layout and sets the header title through findID. It then binds the
 * images array to the grid through PictureAdapter and installs the click listener.
 */
package com.galvenia.android.TabActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.adapter.PictureAdapter;

/**
 * 照相馆Activity 照片里第一个页面
 *
 */
public class CameraIndex extends Activity {
	private GridView gridView;
	// 标题
	private String[] titles = { "camera_one", "camera_two", "camera_three",
			"camera_four" };
	private int[] images = { R.drawable.zuixintaocan,
			R.drawable.fuzhuangchangjing, R.drawable.sheyingtuandui,
			R.drawable.guanyuwomen };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraindex);
		// findID looks up a view in the inflated layout, so it must run after setContentView;
		// before that, the lookup finds nothing.
		findID();
		gridView = (GridView) findViewById(R.id.cameraindex);

		// 将图标传入PictureAdapter类当中
		PictureAdapter adapter = new PictureAdapter(images, CameraIndex.this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position is not used, so every tile opens the same TabCameraActivity screen.
				Intent intent = new Intent(CameraIndex.this,
						TabCameraActivity.class);
				CameraIndex.this.startActivity(intent);

			}
		});
	}

	private void findID() {
		TextView tv_title = (TextView) findViewById(R.id.text_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("照相馆");
	}

}
