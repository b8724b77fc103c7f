/*
 * Turns the programme-schedule JSON into display rows and renders them in a list. JsonToMenuList
 * parses the "programs" array and sorts it by start and end time. It flags the programme airing at
 * the current wall-clock time and returns both that item and the full list. The adapter is then
 * built over that list. getView paints each recycled row for live or recorded programmes and
 * highlights the one that is playing. Colors and labels are read from application resources once,
 * in static fields.
 */
package com.galvenia.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvenia.android.R;
import com.galvenia.android.util.GalveNiaApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MenuListAdapter extends BaseAdapter {
	
	private static final String TAG = "MenuListAdapter";
	
	/**
	 * These static fields are evaluated once at class initialization. The application resources
	 * must be reachable the first time this class is touched, and a malformed color string would
	 * make Color.parseColor throw during that initialization.
	 */
	private static int BACKGROUND_LIVE_COLOR = 
			Color.parseColor(GalveNiaApplication.getAppResources().getString(R.string.program_list_backgroundcolor_live));
	
	private static String TEXT_LIVE = 
			GalveNiaApplication.getAppResources().getString(R.string.program_list_text_live); 
	
	private static int TEXT_LIVE_COLOR = 
			Color.parseColor(GalveNiaApplication.getAppResources().getString(R.string.program_list_textcolor_live));
	
	private static int BACKGROUND_RECORDED_COLOR = 
			Color.parseColor(GalveNiaApplication.getAppResources().getString(R.string.program_list_backgroundcolor_recorded));

	private static String TEXT_RECORDED = 
			GalveNiaApplication.getAppResources().getString(R.string.program_list_text_recorded); 
	
	private static int TEXT_RECORDED_COLOR = 
			Color.parseColor(GalveNiaApplication.getAppResources().getString(R.string.program_list_textcolor_recorded));
	
	/**
	 * Fully transparent. getView applies it to rows that are not playing, so a recycled view that
	 * once showed the playing item loses its highlight.
	 */
	private static int TRANSPARENT_COLOR = Color.parseColor("#00000000");
	
	/**
	 * Prefix put before the topic name in the topic line. It is read through getInstance() rather
	 * than getAppResources() like the fields above.
	 */
	private static String topic_title = GalveNiaApplication.getInstance().getString(R.string.program_list_topic_title);
	
	
	/**
	 * Key         Value    
	 * name        节目名称
	 * startTime   开始时间
	 * endTime     结束时间
	 * playat      播出频道
	 * topic       主题名称
	 * topic_token 主题TOPIC唯一标识
	 * islive      是否直播
	 * hostess     主持人名称，可能多个，以";"分隔，主持人可能没有(用空字符串表示)
	 * hostessurl  主持人头像URL，可能多个，以";"分隔，主持人可能没有(用空字符串表示)
	 * isPlaying   是否正在播放
	 */
	List<MenuListDataHolder> dataList = new ArrayList<MenuListDataHolder>();
	Context context;  
	
	/**
	 * One row of the schedule. The hasTopic and hasToken flags are derived once in the constructor
	 * from the string lengths, and getView reads the flags instead of testing the strings again.
	 */
	static public class MenuListDataHolder {
		
		public String name;
		public String startTime;
	    public String endTime;
		public String startEndTime;
		public String playat;
		public String topic;
		public String topic_token;
		public boolean hasToken;
		public boolean hasTopic;
		public boolean islive;
		public String hostess;
		public String hostessurl;
		public boolean isPlaying;
			
		public MenuListDataHolder(String name, String startTime, String endTime, String playat,
				String topic, String topic_token, boolean islive, String hostess, String hostessurl, boolean isPlaying) {
			this.name = name;
			this.startTime = startTime;
			this.endTime = endTime;
			// Joined for display, for example "08:00" and "09:30" give "08:00-09:30".
			this.startEndTime = startTime + "-" + endTime;
			this.playat = playat;
			this.topic = topic;
			this.topic_token = topic_token;
			// topic_token and topic must not be null, because length() is called on both.
			// JsonToMenuList passes "" when a programme has no topic object.
			if (this.topic_token.length() > 0)
				this.hasToken = true;
			else 
				this.hasToken = false;
			if (this.topic.length()>0)
				this.hasTopic = true;
			else
				this.hasTopic = false;
			this.hostess = hostess;
			this.hostessurl = hostessurl;
			this.islive = islive;
			this.isPlaying = isPlaying;
		}
		
		/**
		 * Returns a two-element array. Index 0 holds the programme playing now, or null if none
		 * matches. Index 1 holds the ArrayList of all programmes in time order. Any parse error is
		 * logged, and index 1 then holds whatever rows were built before the error, which is empty
		 * if it happened before the sorting loop.
		 */
		public static Object[] JsonToMenuList(String json) {
			
			Object[] rt = new Object[2];
			
			ArrayList<MenuListDataHolder> lst = new ArrayList<MenuListDataHolder>(); 
			
			try {
				
				// Throws ClassCastException if the top-level JSON value is not an object. The
				// outer catch handles it, and the result is an empty list.
				JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
				
				JSONArray array = obj.getJSONArray("programs");
				
				// 对返回的节目按时间顺序排序
				Map<Integer, JSONObject> programsByTime = new HashMap<Integer, JSONObject>();
		        String strHostess = "";
		        String strHostessURL = "";
		        JSONArray hosts;
		        boolean isPlaying = false;
		        
		        // 获取当前系统时间 
		        // 当前时间比节目的开始时间晚 并且 比结束时间早 , 则为正在播放
		        int Now = (new Date().getHours()) * 100 + (new Date().getMinutes());
		        
		        for (int i = 0; i < array.length(); i++) {
		            JSONObject item = (JSONObject) array.get(i);
		        	// The sort key joins the start and end times with colons and spaces removed.
		        	// For example, "08:00" and "09:30" give "08000930", which parses to 8000930.
		        	// Two programmes with identical start and end times produce the same key, so
		        	// only the later one in the array survives.
		        	programsByTime.put(
		        			Integer.parseInt(
		        					item.getString("start_time").replace(":", "").replaceAll(" ", "") + 
		        					item.getString("end_time").replace(":", "").replaceAll(" ", "")), 
		        			item);
		        }
		        
		        // The TreeMap orders the keys numerically, which sorts by start time and then by
		        // end time, as long as every time has four digits once the colon is gone.
		        Map<Integer, JSONObject> treemap = new TreeMap<Integer, JSONObject>(programsByTime); 
		        Iterator<Integer> iterator = treemap.keySet().iterator();
		        
		        while(iterator.hasNext()) {
		        	JSONObject item = treemap.get(iterator.next());
		        	// On Android's org.json, getString returns the text "null" for a JSON null.
		        	// That case is treated as having no topic, which avoids getJSONObject
		        	// throwing.
		        	JSONObject topic = 
		        			item.getString("topic").equals("null") ? 
		        					null : item.getJSONObject("topic") ;
		            hosts = item.getJSONArray("hosts");
		            for (int j = 0; j < hosts.length(); j++) {
		                // Each host name has its line breaks removed and a ";" added after it, so
		                // two hosts give "A;B;". With no hosts both strings stay "".
		                strHostess = strHostess + 
		                		((JSONObject)hosts.get(j)).getString("name").replaceAll("\r\n", "").replaceAll("\n", "") + ";";
		                strHostessURL = strHostessURL + 
		                		((JSONObject)hosts.get(j)).getString("avatar_url") + ";";
		            }
		            
		            String StartTime = item.getString("start_time");
		            String EndTime = item.getString("end_time");
		            
		            try {
		            	// Now is hours*100+minutes, so 14:05 gives 1405. A programme from 14:00 to
		            	// 15:00 compares 1400 < 1405 and 1500 >= 1405, so it is marked as playing.
		            	// A programme starting exactly at the current minute is not yet marked as
		            	// playing.
		            	if(Integer.parseInt(StartTime.replace(":", "").replaceAll(" ", "")) < Now && Integer.parseInt(EndTime.replace(":", "").replaceAll(" ", "")) >= Now) {
		            		isPlaying = true;
		            	}else {
		            		isPlaying = false;
		            	}
		            }catch(Exception ex) {
		            	Log.e(TAG, ex.getMessage(), ex);
		            }
		            
		            MenuListDataHolder data = new MenuListDataHolder(
		            		item.getString("name"),
		            		StartTime,
		            		EndTime,
		            		item.getString("play_at"),
		            		(topic == null ? "" : topic.getString("name")),
		            		(topic == null ? "" : topic.getString("topic_token")),
		            		item.getBoolean("is_live"),
		            		strHostess,
		            		strHostessURL,
		            		isPlaying);
		            
		            lst.add(data);
		            // Reset for each programme. Otherwise the host names would keep adding up
		            // across rows.
		            strHostess = "";
		            strHostessURL = "";
		            
		            // 如果正在播放, 则作为返回结果的第一个元素
		            if(isPlaying) {
		            	// If several programmes match the current time, the last one in sorted
		            	// order ends up in rt[0].
		            	rt[0] = data;
		            }
		        }
			}catch(Exception ex) {
				Log.e(TAG, ex.getMessage(), ex);
			}
			
			// Set outside the try, so callers always get a list at index 1, even after a parse
			// failure.
			rt[1] = lst;

			return rt;
		}
	}

	
	/**
	 * The given list is used directly and replaces the empty one built by the field initializer.
	 * Changes to it show up after notifyDataSetChanged.
	 */
	public MenuListAdapter(Context context, List<MenuListDataHolder> dataList){
		this.dataList = dataList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id does not stay with a programme if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        MenuListDataHolder dataHolder = dataList.get(position);
        
		// Views are reused. Every branch below sets each color, text and visibility, so a recycled
		// row keeps nothing from the programme it showed before.
		if(convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.menu_list, null);
		}
		
		// 直播, 重播处理
		TextView itemProgramType = (TextView)convertView.findViewById(R.id.itemProgramType);
		// Live and recorded rows differ only in their label strip colors and text. The full-row
		// background below reuses the same background color, but only for the programme playing
		// now.
		if(dataHolder.islive) {
			((RelativeLayout)convertView.findViewById(R.id.layoutProgramTypeAndTime)).setBackgroundColor(BACKGROUND_LIVE_COLOR);
			itemProgramType.setText(TEXT_LIVE);
			itemProgramType.setTextColor(TEXT_LIVE_COLOR);
		}else {
			((RelativeLayout)convertView.findViewById(R.id.layoutProgramTypeAndTime)).setBackgroundColor(BACKGROUND_RECORDED_COLOR);
			itemProgramType.setText(TEXT_RECORDED);
			itemProgramType.setTextColor(TEXT_RECORDED_COLOR);
		}
		
		// 正在播放的item设置为对应的颜色 
		if(dataHolder.isPlaying) {
			if(dataHolder.islive) {
				((RelativeLayout)convertView.findViewById(R.id.layoutBackground)).setBackgroundColor(BACKGROUND_LIVE_COLOR);
			}else {
				((RelativeLayout)convertView.findViewById(R.id.layoutBackground)).setBackgroundColor(BACKGROUND_RECORDED_COLOR);
			}
		}else {
			((RelativeLayout)convertView.findViewById(R.id.layoutBackground)).setBackgroundColor(TRANSPARENT_COLOR);
		}
		
		((TextView)convertView.findViewById(R.id.itemStartEndTime)).setText(dataHolder.startEndTime);
		((TextView)convertView.findViewById(R.id.itemName)).setText(dataHolder.name);
		((TextView)convertView.findViewById(R.id.itemTopic)).setText(dataHolder.hasTopic ? (topic_title + dataHolder.topic): "");
		// INVISIBLE rather than GONE keeps the entry icon's space, so row layouts line up whether
		// or not a topic token exists.
		if (dataHolder.hasToken)
			convertView.findViewById(R.id.itemImgEntry).setVisibility(View.VISIBLE);
		else
			convertView.findViewById(R.id.itemImgEntry).setVisibility(View.INVISIBLE);
		
		return convertView;
	}
	
}
