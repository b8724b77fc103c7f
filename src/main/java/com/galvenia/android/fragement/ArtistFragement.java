/*
 * Shows makeup artists as a grid parsed from a JSON string in the fragment arguments, and opens
 * the tapped artist's page in WebViewActivity. The JSON is read under the same argument key as
 * PhotographerFragement, which applies its own parser to it. When parsing yields nothing, only the
 * grid is hidden, and the loading and content layouts keep the visibility set in the layout file.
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
import android.widget.LinearLayout;

import com.galvenia.android.Bean.ArtistBean;
import com.galvenia.android.Bean.ClothingBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.ArtistGridViewAdp;
import com.galvenia.android.tools.FinalBitmap;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

public class ArtistFragement extends Fragment {

	private FinalBitmap bitmap;
	private ClothingBean bean;
	private GridView gridView_artist;
	private LinearLayout lin_content;
	private LinearLayout lin_load;
	private ArrayList<ArtistBean> artistBeans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_two_artist, container, false);
		bitmap = new FinalBitmap(getActivity());
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		String jsonString = getArguments().getString("photographerartistJson");
		gridView_artist = (GridView) view
				.findViewById(R.id.tab_two_artist_gridview);
		lin_load = (LinearLayout) view.findViewById(R.id.artist_loading);
		lin_content = (LinearLayout) view.findViewById(R.id.artist_content);
		artistBeans = new ArrayList<ArtistBean>();
		// A missing JSON string keeps the empty list, which takes the hidden-grid branch below.
		if (jsonString != null) {
			artistBeans = ParserTool.parserArtistBean(jsonString);
		}

		if (artistBeans.size() == 0) {
			gridView_artist.setVisibility(View.GONE);
		} else {
			gridView_artist.setVisibility(View.VISIBLE);
			lin_load.setVisibility(View.GONE);
			lin_content.setVisibility(View.VISIBLE);
			ArtistGridViewAdp adapter = new ArtistGridViewAdp(getActivity(),
					artistBeans);
			adapter.notifyDataSetChanged();
			gridView_artist.setAdapter(adapter);
			gridView_artist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("titleName", "化妆师");
					// position indexes the same list the adapter was built from, so it picks the
					// tapped artist.
					intent.putExtra("url", artistBeans.get(position).getAurl());
					startActivity(intent);
				}
			});
		}
		return view;

	}
}
