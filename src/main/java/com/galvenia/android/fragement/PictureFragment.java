/*
 * Builds a picture tab from a JSON string passed in the fragment arguments under "picJson". The
 * JSON is parsed twice: once into a list of pictures for the grid and once into a single featured
 * picture for the large image. Tapping the large image or a grid cell opens WebViewActivity with
 * that item's web page URL and a fixed title. The loading layout is swapped for the content layout
 * only when the list has items.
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
import android.widget.LinearLayout;

import com.galvenia.android.Bean.PictureBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.PicGridViewAdp;
import com.galvenia.android.tools.FinalBitmap;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

public class PictureFragment extends Fragment {
	private FinalBitmap bitmap;

	private ImageView picBigImageView;
	private GridView gridView_picture;
	private ImageView imageView_edit;

	private ArrayList<PictureBean> pictureBeans;
	/**
	 * Featured picture, left null when the JSON is absent or yields no featured item; the click
	 * listener reads it at tap time.
	 */
	private PictureBean bean;

	private LinearLayout lin_load;
	private LinearLayout lin_content;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tab_two_picture, container, false);
		bitmap = new FinalBitmap(getActivity());
		Bundle bundle = this.getArguments();
		// getString returns null when the key is absent, which skips both parses below.
		String json = bundle.getString("picJson");
		System.out.println("-------->" + json);
		gridView_picture = (GridView) view
				.findViewById(R.id.tab_two_pic_gridview);
		picBigImageView = (ImageView) view.findViewById(R.id.tab_two_pic_big);
		lin_load = (LinearLayout) view.findViewById(R.id.pic_loading);
		lin_content = (LinearLayout) view.findViewById(R.id.pic_content);

		// Starts empty so the size check further down works when no JSON was supplied.
		pictureBeans = new ArrayList<PictureBean>();
		if (json != null) {
			pictureBeans = ParserTool.parserPictureSpeak(json);
			bean = ParserTool.parserPictureBig(json);
		}
		// The large image gets a picture and a click handler only when a featured item was parsed.
		if (bean != null) {
			bitmap.display(picBigImageView, bean.getPictureUrl(), false);
			picBigImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("titleName", "喜人网图说");
					intent.putExtra("url", bean.getPicWebPage());
					startActivity(intent);

				}
			});
		}

		// With no items the grid is hidden and the loading and content layouts keep whatever
		// visibility the layout file gives them.
		if (pictureBeans.size() == 0) {
			gridView_picture.setVisibility(View.GONE);
		} else {
			gridView_picture.setVisibility(View.VISIBLE);
			// The loading placeholder is replaced by the content layout only here, once there is
			// something to show.
			lin_load.setVisibility(View.GONE);
			lin_content.setVisibility(View.VISIBLE);

			PicGridViewAdp adapter = new PicGridViewAdp(getActivity(),
					pictureBeans);

			adapter.notifyDataSetChanged();
			gridView_picture.setAdapter(adapter);
			gridView_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("titleName", "喜人网图说");
					// The position indexes pictureBeans, the same list given to the adapter, so
					// cell 3 opens the page of the fourth bean.
					intent.putExtra("url",
							pictureBeans.get(position).getPicWebPage());
					startActivity(intent);
				}
			});
		}
		return view;
	}
}
