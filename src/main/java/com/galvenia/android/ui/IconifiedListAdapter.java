/*
 * Adapts a list of IconifiedDataHolder entries to rows of the iconified_list_item layout. Each row
 * has an optional left icon, a main text, a minor text and an optional right image. getView reuses
 * the recycled row when one is passed and fills it from the entry at that position. It hides
 * absent images with GONE so the row closes up around them.
 */
package com.galvenia.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvenia.android.R;

import java.util.ArrayList;
import java.util.List;

public class IconifiedListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's list itself, so getCount and
     * getView read whatever that list holds at the time.
     */
    List<IconifiedDataHolder> dataList = new ArrayList<IconifiedDataHolder>();
    Context  context;

    public IconifiedListAdapter(Context context, List<IconifiedDataHolder> data) {
        dataList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int index) {
        return dataList.get(index);
    }

    @Override
    public long getItemId(int id) {
        // Uses the position as the id, so an id only stays tied to an entry while the list order
        // is unchanged.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the selected entry
    	IconifiedDataHolder entry = dataList.get(position);
        if (convertView == null) {
            // Inflated with no parent, so the new row is not attached; the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.iconified_list_item, null);
        }
        
        ImageView leftImg = (ImageView)convertView.findViewById(R.id.leftimg);
        TextView mainText = (TextView)convertView.findViewById(R.id.maintext);
        TextView minorText = (TextView)convertView.findViewById(R.id.minortext);
        ImageView rightImg = (ImageView)convertView.findViewById(R.id.rightimg);
        
        if(entry.icon != null) {
            leftImg.setVisibility(View.VISIBLE);
            leftImg.setBackgroundDrawable(entry.icon);
        } else {
        	leftImg.setVisibility(View.GONE);
        }
        
        mainText.setText(entry.maintext);
        minorText.setText(entry.minortext);
        
        if(entry.showRightImage) {
        	rightImg.setVisibility(View.VISIBLE);
        } else {
        	rightImg.setVisibility(View.GONE);
        }
        // 这里应该返回的是ConvertView，而不是乱用一个View。。。
        return convertView;
    }

    static public class IconifiedDataHolder {
        public Drawable icon;
        public String   maintext;
        public String   minortext;
        public boolean 	showRightImage;

        public IconifiedDataHolder(Drawable icon, String maintext, String minortext, boolean showRightImage) {
            this.icon = icon;
            this.maintext = maintext;
            this.minortext = minortext;
            this.showRightImage = showRightImage;
        }
    }
}
