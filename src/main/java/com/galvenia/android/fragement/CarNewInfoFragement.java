/*
 * Shows the car-club page: a pager of large pictures and a list of events, both parsed from the
 * JSON passed in the fragment arguments under the same key that CarUsedFragement reads and parses
 * with its own parser. Tapping an event opens its page in WebViewActivity, titled with a fixed
 * name.
 */
package com.galvenia.android.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvenia.android.Bean.FriendactivityBean;
import com.galvenia.android.Bean.FriendcartuiBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.CarIconViewPagerAdp;
import com.galvenia.android.adapter.CarNewInfoLvAdp;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

public class CarNewInfoFragement extends Fragment {

	private ViewPager myViewPager;
	/**
	 * Both lists start empty, so a missing JSON string leaves the pager and the list without
	 * adapters instead of failing on size().
	 */
	private ArrayList<FriendcartuiBean> viewpagerList = new ArrayList<FriendcartuiBean>();
	private ListView lvCarNewInfo;
	private ArrayList<FriendactivityBean> beans = new ArrayList<FriendactivityBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.tab_three_newinfo,
				null);
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments bundle.
		String usedCarJson = getArguments().getString("usedCarJson");
		System.out.println("fffffffffffffffffggggggggggggggggggggggggjjjjjjjjjj"
				+ usedCarJson);
		if (usedCarJson != null) {
			viewpagerList = ParserTool.parserUsedCarBigIcon(usedCarJson);
			beans = ParserTool.parserUsedCarAccess(usedCarJson);
		}

		lvCarNewInfo = (ListView) view.findViewById(R.id.newinfo_lv);

		myViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		if(viewpagerList.size() != 0){
			CarIconViewPagerAdp adp = new CarIconViewPagerAdp(getActivity(),
				viewpagerList);
		myViewPager.setAdapter(adp);
		}
		
		if(beans.size() != 0){
			CarNewInfoLvAdp adapter = new CarNewInfoLvAdp(getActivity(), beans);
			lvCarNewInfo.setAdapter(adapter);
			lvCarNewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("titleName", "喜人车友会");
					// position indexes beans, the list the adapter was built from; the callback's
					// view parameter hides the outer view variable.
					intent.putExtra("url", beans.get(position).getActurl());
					startActivity(intent);
				}
			});
			
		}

		return view;
	}
}
