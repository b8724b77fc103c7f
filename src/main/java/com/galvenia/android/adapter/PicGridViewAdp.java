package com.galvenia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.android.Bean.PictureBean;
import com.galvenia.android.R;
import com.galvenia.android.tools.FinalBitmap;

import java.util.ArrayList;

/**
 * Fills a grid with PictureBean cells, each showing the picture from getPictureUrl and the title
 * from getPicTitle. A ViewHolder tagged on the cell keeps its image and text views so a recycled
 * cell skips the lookups.
 */
public class PicGridViewAdp extends BaseAdapter {

	private Context context;
	private ArrayList<PictureBean> pictureBeans;
	private FinalBitmap finalBitmap;

	public PicGridViewAdp(Context context, ArrayList<PictureBean> pictureBeans) {
		this.context = context;
		this.pictureBeans = pictureBeans;
		finalBitmap = new FinalBitmap(context);
	}

	@Override
	public int getCount() {
		return pictureBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the PictureBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated on every call; a supplied convertView replaces it, along with the holder in its
		// tag.
		View view = View.inflate(context, R.layout.gridview_tabtwo_pic, null);
		ViewHolder holder = null;
				
		if (convertView == null) {
			holder = new ViewHolder();
			holder.picture = (ImageView) view.findViewById(R.id.grid_pic);
			holder.author = (TextView) view.findViewById(R.id.grid_pic_author);
			holder.title = (TextView) view.findViewById(R.id.grid_pic_title);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		finalBitmap.display(holder.picture, pictureBeans.get(position).getPictureUrl(), false);
		// The title text is replaced on each call, so a recycled cell does not keep the earlier
		// bean's title.
		holder.title.setText(pictureBeans.get(position).getPicTitle());

		return view;
	}

	class ViewHolder {
		ImageView picture,touxiang;
		TextView author,title;
	}
}
