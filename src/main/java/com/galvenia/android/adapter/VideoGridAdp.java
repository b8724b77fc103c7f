/*
 * Backs a grid of videos: each cell shows a thumbnail, a title, a play count and a message count
 * taken from the VideoBean at the same index of the list given to the constructor. getView reuses
 * recycled cells through a ViewHolder kept in the view's tag, and loads each thumbnail through the
 * one FinalBitmap this adapter creates.
 */
package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.android.Bean.VideoBean;
import com.galvenia.android.R;
import com.galvenia.android.tools.FinalBitmap;

import java.util.ArrayList;

public class VideoGridAdp extends BaseAdapter {

	private Context context;
	/**
	 * The list reference is kept as given, so later changes to it show once the grid redraws.
	 */
	private ArrayList<VideoBean> videoBeans;
	private FinalBitmap bitmap;

	public VideoGridAdp(Context context, ArrayList<VideoBean> videoBeans) {
		this.context = context;
		this.videoBeans = videoBeans;
		bitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return videoBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the VideoBean; item data is read from videoBeans
		// by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no cell is free to reuse, so a new one is inflated and its
		// child views are looked up once and stored in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.gridview_tabtwo_video,
					null);
			holder = new ViewHolder();
			holder.video_icon = (ImageView) convertView
					.findViewById(R.id.gridview_video_icon);
			holder.video_title = (TextView) convertView
					.findViewById(R.id.gridview_video_title);
			holder.play_count = (TextView) convertView
					.findViewById(R.id.gridview_video_play_count);
			holder.message_count = (TextView) convertView
					.findViewById(R.id.gridview_video_message_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.video_title.setText(videoBeans.get(position).getVideotitle());
		holder.play_count.setText(videoBeans.get(position).getPlayCount());
		holder.message_count.setText(videoBeans.get(position)
				.getMessageCount());
		bitmap.display(holder.video_icon, videoBeans.get(position)
				.getVideoicon(), false);
		return convertView;
	}

	class ViewHolder {
		ImageView video_icon;
		TextView video_title;
		TextView play_count;
		TextView message_count;
	}
}
