/*
 * Builds a shooting-scene list tab from a JSON string passed in the fragment arguments under
 * "clothingsightJson". The JSON is parsed into SightBean items, which SigGridViewAdp shows in a
 * ListView. Tapping a row opens WebViewActivity with that row's Surl and a fixed title. When
 * parsing gives no items, the list is hidden and the loading layout is not swapped out.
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
import com.galvenia.android.Bean.SightBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.SigGridViewAdp;
import com.galvenia.android.tools.FinalBitmap;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

public class SightFragement extends Fragment {
	/**
	 * Holds a ListView even though its name says grid; the layout id also says gridview.
	 */
	private ListView gridView_sight;
	private LinearLayout lin_load;
	private LinearLayout lin_content;
	
	private ArrayList<SightBean> sightBeans;
	private FinalBitmap bitmap;
	private ClothingBean bean;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_two_sight, container, false);
		bitmap = new FinalBitmap(getActivity());
		
		Bundle bundle = this.getArguments();
		// A missing key gives null, and the parse is then skipped.
		String json = bundle.getString("clothingsightJson");
		
		gridView_sight = (ListView) view
				.findViewById(R.id.tab_two_sight_gridview);
		lin_load = (LinearLayout) view.findViewById(R.id.sight_loading);
		lin_content = (LinearLayout) view.findViewById(R.id.sight_content);
		// Starts empty so that an absent JSON string still reaches the empty-list branch.
		sightBeans = new ArrayList<SightBean>();
		if (json != null) {
			sightBeans = ParserTool.parserSight(json);
		}
		
		// Zero items: only the list is hidden, and the loading and content layouts stay as the
		// layout file sets them.
		if (sightBeans.size() == 0) {
			gridView_sight.setVisibility(View.GONE);
		} else {
			gridView_sight.setVisibility(View.VISIBLE);
			lin_load.setVisibility(View.GONE);
			lin_content.setVisibility(View.VISIBLE);

			SigGridViewAdp adapter = new SigGridViewAdp(getActivity(),
					sightBeans);
			adapter.notifyDataSetChanged();
			gridView_sight.setAdapter(adapter);
			gridView_sight.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("titleName","拍摄场景");
					// The row position indexes sightBeans, the list the adapter was built from, so
					// row 0 opens the first bean's Surl.
					intent.putExtra("url",sightBeans.get(position).getSurl());
					startActivity(intent);
				}
			});
		}
		return view;
	}

    
}
