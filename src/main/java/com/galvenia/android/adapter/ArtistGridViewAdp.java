/*
 * Fills a grid with one picture cell per ArtistBean, the image loaded from the bean's getAimage
 * value by a FinalBitmap the adapter creates for itself. The list is held by reference, so the
 * grid shows changes after it is refreshed.
 */
package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvenia.android.Bean.ArtistBean;
import com.galvenia.android.R;
import com.galvenia.android.tools.FinalBitmap;

import java.util.ArrayList;

public class ArtistGridViewAdp extends BaseAdapter {

	private Context context;
	private ArrayList<ArtistBean> artistBeans;
	private FinalBitmap finalBitmap;

	public ArtistGridViewAdp(Context context, ArrayList<ArtistBean> artistBeans) {
		this.context = context;
		this.artistBeans = artistBeans;
		finalBitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return artistBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the index, boxed, rather than the ArtistBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated before the recycle check; for a recycled cell this view is dropped and the
		// recycled one, with its tagged holder, is returned.
		View view = View.inflate(context, R.layout.gridview_tabtwo_artist, null);
		ViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			holder.picture = (ImageView) view.findViewById(R.id.grid_artist);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		finalBitmap.display(holder.picture, artistBeans.get(position).getAimage(), false);

		return view;
	}

	class ViewHolder {
		ImageView picture;
	}
}
