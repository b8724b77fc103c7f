/*
 * Builds a video tab from a JSON string passed in the fragment arguments under "picJson", the same
 * key the picture tab reads. The JSON is parsed into a list of videos for a grid and a single
 * featured video for a large image. Tapping either one opens WebViewActivity with that video's web
 * page URL. findID must run after rootView is inflated, because it looks the views up inside it.
 * Unlike the other tabs, this one switches no visibility, so an empty list leaves the grid with no
 * adapter.
 */
package com.galvenia.android.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.galvenia.android.Bean.VideoBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.VideoGridAdp;
import com.galvenia.android.tools.FinalBitmap;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

public class VideoFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated view, kept in a field so findID can search it.
	 */
	private View rootView;
	private GridView tvshowGridView;
	private ImageView iv_search, iv_history, videoBigImageView;

	/**
	 * Initialised at declaration so the size check below works when no JSON is supplied.
	 */
	private ArrayList<VideoBean> videoBeans = new ArrayList<VideoBean>();
	private VideoBean bean;
	String title[] = { "小大是的哈岁的呼唤", "时代发生的古典风格的" };
	String message_count[] = { "343", "111" };
	String play_count[] = { "1000", "199" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.tab_two_video, container, false);
		FinalBitmap bitmap = new FinalBitmap(getActivity());
		// Must follow the inflate above, since findID reads rootView.
		findID();
		Bundle bundle = this.getArguments();
		String json = bundle.getString("picJson");
		System.out.println("-------->" + json);
		if (json != null) {
			videoBeans = ParserTool.parserVideo(json);
			bean = ParserTool.parserVideoBig(json);
		}

		// The featured image is loaded from getVideoicon and made clickable only when a featured
		// video was parsed.
		if (bean != null) {
			bitmap.display(videoBigImageView, bean.getVideoicon(), false);
			videoBigImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("titleName", "喜人网视频");
					intent.putExtra("url", bean.getVideoWebPage());
					startActivity(intent);

				}
			});
		}

		// The adapter and click handler are attached only for a non-empty list.
		if (videoBeans.size() != 0) {
			VideoGridAdp adp = new VideoGridAdp(getActivity(), videoBeans);
			tvshowGridView.setAdapter(adp);
			tvshowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("titleName", "喜人网视频");
					// The grid position indexes videoBeans, the list passed to VideoGridAdp.
					intent.putExtra("url", videoBeans.get(position)
							.getVideoWebPage());
					startActivity(intent);
				}
			});

		}
		return rootView;
	}

	private void findID() {
		tvshowGridView = (GridView) rootView.findViewById(R.id.gv_tvshow);
		videoBigImageView = (ImageView) rootView.findViewById(R.id.fm_video_icon);
	}

	@Override
	public void onClick(View v) {
	}
}
