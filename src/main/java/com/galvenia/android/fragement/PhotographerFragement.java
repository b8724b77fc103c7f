/*
 * Lists photographers parsed from the JSON in the fragment arguments, and opens the tapped
 * photographer's page in WebViewActivity. It reads the same argument key as ArtistFragement, and
 * each fragment applies its own parser to that string. The view held in gridView_photo is a
 * ListView fed by PhotoGridViewAdp. With no entries only the list is hidden; otherwise the loading
 * layout is hidden and the content layout shown.
 */
package com.galvenia.android.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvenia.android.Bean.ClothingBean;
import com.galvenia.android.Bean.PhotographerBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.PhotoGridViewAdp;
import com.galvenia.android.tools.FinalBitmap;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

public class PhotographerFragement extends Fragment {

	private FinalBitmap bitmap;
	private ClothingBean bean;
	private ListView gridView_photo;
	private LinearLayout lin_content;
	private LinearLayout lin_load;
	private ArrayList<PhotographerBean> photoBeans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_two_photographer, container,
				false);
		bitmap = new FinalBitmap(getActivity());
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		String jsonString = getArguments().getString("photographerartistJson");
		gridView_photo = (ListView) view
				.findViewById(R.id.tab_two_photographer_gridview);
		lin_load = (LinearLayout) view.findViewById(R.id.photographer_loading);
		lin_content = (LinearLayout) view
				.findViewById(R.id.photographer_content);
		// Starts empty so a missing JSON string takes the hidden-list branch below.
		photoBeans = new ArrayList<PhotographerBean>();
		if (jsonString != null) {
			photoBeans = ParserTool.parserPhotographer(jsonString);
		}

		if (photoBeans.size() == 0) {
			gridView_photo.setVisibility(View.GONE);
		} else {
			gridView_photo.setVisibility(View.VISIBLE);
			lin_load.setVisibility(View.GONE);
			lin_content.setVisibility(View.VISIBLE);
			PhotoGridViewAdp adapter = new PhotoGridViewAdp(getActivity(),
					photoBeans);
			adapter.notifyDataSetChanged();
			gridView_photo.setAdapter(adapter);
			gridView_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("titleName", "摄影师");
					intent.putExtra("url",
							photoBeans.get(position).getPurl());
					startActivity(intent);
				}
			});
		}
		return view;

	}
}
