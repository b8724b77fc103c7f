/*
 * Lists used-car dealers parsed from the JSON in the fragment arguments, and opens a dealer's page
 * in WebViewActivity when its row is tapped. With no JSON, or a parse that yields nothing, the
 * list gets no adapter and stays empty.
 */
package com.galvenia.android.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvenia.android.Bean.FriendShangjiaBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.CarUsedLvAdp;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

public class CarUsedFragement extends Fragment {
	private ListView lvCarUsed;
	/**
	 * Starts empty so the size check below works when no JSON was passed.
	 */
	private ArrayList<FriendShangjiaBean> carusedBeans = new ArrayList<FriendShangjiaBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.tab_three_usedcar,
				null);
		//通过findviewId找到我们的ListView
		lvCarUsed = (ListView) view.findViewById(R.id.usedcar_lv);
		
		//通过传过来的参数得到二手车的json
		String jsonString = getArguments().getString("usedCarJson");
		//当我们得到的jason不为空的时候我们通过ParserTool的工具类解析jason
		if (jsonString != null) {
			carusedBeans = ParserTool.parserUsedCarList(jsonString);
		}
		//判断车的长度，当不为0的时候我们得到adp和对应的数据结合
		if(carusedBeans.size() != 0){
			CarUsedLvAdp adp = new CarUsedLvAdp(getActivity(), carusedBeans);
			lvCarUsed.setAdapter(adp);
			lvCarUsed.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("titleName", "喜人车友会");
					// position indexes carusedBeans, the same list the adapter shows, so the
					// tapped row's URL is sent.
					intent.putExtra("url", carusedBeans.get(position).getFriendurl());
					startActivity(intent);
				}
			});
		}
		
		return view;
	}

}
