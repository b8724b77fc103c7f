/*
 * Feeds a list view with rows that show a main and a minor text, an optional avatar image and an
 * optional right-hand image. Each TextifiedDataHolder carries one row's texts and two visibility
 * flags, and getView inflates or reuses a row view and applies them to it. The avatar is read from
 * CROP_IMG_PATH on every bind. A bundled user drawable is used when that file is absent or cannot
 * be decoded.
 */
package com.galvenia.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvenia.android.R;
import com.galvenia.android.util.Constants;
import com.galvenia.android.util.FileSystemUtil;
import com.galvenia.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TextifiedListAdapter extends BaseAdapter {

    private static final String TAG = "TextifiedListAdapter";
    Context context;
    /**
     * The empty list is replaced by the constructor's argument, and the adapter keeps that
     * reference, so getCount and getView read the caller's list.
     */
    List<TextifiedDataHolder> dataList = new ArrayList<TextifiedDataHolder>();


    public TextifiedListAdapter(Context context, List<TextifiedDataHolder> dataList) {
        this.dataList = dataList;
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
    public long getItemId(int position) {
        return position;
    }

    public static class TextifiedDataHolder{
        public String maintext;
        public String minortext;
        public boolean showMinorImg = false;
        public boolean showRightImage = false;

        public TextifiedDataHolder(String maintext, String minortext, boolean showMinorImg, boolean showRightImage){
            this.maintext = maintext;
            this.minortext = minortext;
            this.showMinorImg = showMinorImg;
            this.showRightImage = showRightImage;
        }

        /**
         * Shorthand for rows without the avatar: showMinorImg is always false.
         */
        public TextifiedDataHolder(String maintext, String minortext, boolean showRightImage) {
            this.maintext = maintext;
            this.minortext = minortext;
            this.showMinorImg = false;
            this.showRightImage = showRightImage;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextifiedDataHolder dataHolder = dataList.get(position);

        // A recycled view keeps its old texts and visibilities, so every branch below sets each of
        // them again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.textified_list_item, null);
        }

        TextView mainText = (TextView) convertView.findViewById(R.id.maintext);
        TextView minorText = (TextView) convertView.findViewById(R.id.minortext);
        ImageView rightImg = (ImageView) convertView.findViewById(R.id.rightimg);

        mainText.setText(dataHolder.maintext);
        minorText.setText(dataHolder.minortext);

        ImageView minorImg = (ImageView)convertView.findViewById(R.id.minorimg);

        // When showMinorImg is false the avatar is GONE and takes no space, whereas the right
        // image below becomes INVISIBLE and keeps its space.
        if(dataHolder.showMinorImg){

            minorImg.setVisibility(View.VISIBLE);

            //加载用户已经创建的变形后的图片
            if(FileSystemUtil.isFileExist(Constants.CROP_IMG_PATH)){

                // A decode failure falls back to the user drawable and also shows the exception
                // message in a toast, once for each bind of this row.
                try{
                    Bitmap avatar = Utils.getBitmapFromFile(Constants.CROP_IMG_PATH);
                    minorImg.setImageBitmap(avatar);
                }catch(Exception ex){
                    minorImg.setImageResource(R.drawable.user);

                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, ex.getMessage(), ex);
                }

            } else {
                minorImg.setImageResource(R.drawable.user);
            }

        }else{
            minorImg.setVisibility(View.GONE);
        }

        if(dataHolder.showRightImage){
            rightImg.setVisibility(View.VISIBLE);
        }else{
            rightImg.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
