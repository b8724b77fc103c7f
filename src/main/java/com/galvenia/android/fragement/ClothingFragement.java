/*
 * Shows clothing items as a grid parsed from the JSON in the fragment arguments, and opens the
 * tapped item's page in WebViewActivity. With items, the loading layout is hidden and the content
 * layout shown; with none, only the grid is hidden, and the loading and content layouts keep the
 * visibility set in the layout file.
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

import com.galvenia.android.Bean.ClothingBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.CloGridViewAdp;
import com.galvenia.android.tools.FinalBitmap;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

public class ClothingFragement extends Fragment {

	private FinalBitmap bitmap;
	private ClothingBean bean;
	private GridView gridView_clothing;
	private LinearLayout lin_content;
	private LinearLayout lin_load;
	private ArrayList<ClothingBean> clothingBeans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_two_clothing, container, false);
		bitmap = new FinalBitmap(getActivity());
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle; a missing key gives null and an empty grid.
		String jsonString = getArguments().getString("clothingsightJson");
		gridView_clothing = (GridView) view
				.findViewById(R.id.tab_two_clothing_gridview);
		lin_load = (LinearLayout) view.findViewById(R.id.clothing_loading);
		lin_content = (LinearLayout) view.findViewById(R.id.clothing_content);
		// Starts empty so a missing JSON string takes the hidden-grid branch.
		clothingBeans = new ArrayList<ClothingBean>();
		if (jsonString != null) {
			clothingBeans = ParserTool.parserClothing(jsonString);
		}

		if (clothingBeans.size() == 0) {
			gridView_clothing.setVisibility(View.GONE);
		} else {
			gridView_clothing.setVisibility(View.VISIBLE);
			lin_load.setVisibility(View.GONE);
			lin_content.setVisibility(View.VISIBLE);
			CloGridViewAdp adapter = new CloGridViewAdp(getActivity(),
					clothingBeans);
			adapter.notifyDataSetChanged();
			gridView_clothing.setAdapter(adapter);
			gridView_clothing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("titleName", "服装展示");
					intent.putExtra("url",
							clothingBeans.get(position).getCurl());
					startActivity(intent);
				}
			});
		}
		return view;

	}
}
