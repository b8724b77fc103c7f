/*
 * Holds one banner entry parsed from a JSON array and decides whether its image must be
 * downloaded. compareList parses a source and a target JSON string through jsonToList, then flags
 * each target banner whose image URL has no matching source banner with a file already at its
 * local path. The image URL setter also derives that local path, so every constructed Banner
 * carries both a URL template and a local file path.
 */
package com.galvenia.android.slideimage;

import android.util.Log;

import com.galvenia.android.util.Constants;
import com.galvenia.android.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
	private static final String TAG="Banner";
	private String id;
	private String bannerImgUrl;
	private String localUrl;
	private String title;
	private String startTime;
	private String endTime;
	private String activityUrl;
	private boolean needdownload=false;
	
	public Banner(String id, String bannerImgUrl, String title, String startTime,
			String endTime, String activityUrl) {
		super();
		this.setId(id);
		this.setBannerImgUrl(bannerImgUrl);
		this.setTitle(title);
		this.setStartTime(startTime);
		this.setEndTime(endTime);
		this.setActivityUrl(activityUrl);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBannerImgUrl() {
		return bannerImgUrl;
	}

	public void setBannerImgUrl(String BannerImgUrl) {
		// Stores the URL with a positional width and height template appended, to be filled later
		// with String.format; the local name is derived from the raw URL without that suffix.
		this.bannerImgUrl = BannerImgUrl+"@%1$sw_%2$sh.png";
		String[] split = BannerImgUrl.split("/");
		if(split.length>0)
		{
			// Example: .../img/promo.jpg gives the last segment promo.jpg, which splits on dots
			// into promo and jpg, so the local name is promo.png; a segment with no dot is kept
			// unchanged.
			String[] tmpname=split[split.length - 1].split("\\.");
			String name="";
			if (tmpname.length>1)
				name=tmpname[0]+".png";
			else
				name=split[split.length - 1];
			this.setLocalUrl(String.format(Constants.BANNER_IMAGE_PATH,name));
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getActivityUrl() {
		return activityUrl;
	}

	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}

	public boolean needDownload() {
		return needdownload;
	}

	public void setNeedDownload(boolean needdowlload) {
		this.needdownload = needdowlload;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String url) {
		this.localUrl = url;
	}
	
	private static ArrayList<Banner> jsonToList(String json)
	{
		ArrayList<Banner> lst=new ArrayList<Banner>();
		// Empty input, or a server error body containing err_msg, yields an empty list rather than
		// an exception.
		if (json.length()==0)
			return lst;

		if(json.contains("err_msg"))
			return lst;
			
		try {
			JSONArray array=new JSONArray(json);
			JSONObject item;
			Banner banner;
			for(int i=0;i<array.length();i++)
			{
				item=(JSONObject)array.get(i);
				banner=new Banner(
						item.getString("id")
						,item.getString("banner"),
						item.getString("title"),
						item.getString("start_time"),
						item.getString("end_time"),
						item.getString("detail"));
				
				lst.add(banner);
			}
		} catch (JSONException ex) {
			// A missing key or a malformed item stops the loop; banners read before it are still
			// returned.
			Log.e(TAG, ex.getMessage(),ex);
		}
		
		return lst;
	}
	
	public static ArrayList<Banner> compareList(String sourceJson,String targetJson)
	{
		ArrayList<Banner> sources;
		ArrayList<Banner> targets;
		targets=jsonToList(targetJson);
		
		sources=jsonToList(sourceJson);

		// With nothing to compare against, the parsed source banners come back with needdownload
		// left false.
		if(targets.size()==0)
			return sources;

		// With no cached source, every target must be downloaded.
		if(sources.size()==0)
		{
			for (int i = 0; i < targets.size(); i++) {
				targets.get(i).needdownload=true;
			}
			return targets;
		}
		
		
		for(int i=0;i<targets.size();i++)
		{
			String url=targets.get(i).bannerImgUrl;
			boolean find=false;
			for(int j=0;j<sources.size();j++)
			{
				// Both URLs carry the same template suffix, so equal raw URLs match. A match also
				// needs the source image file to still exist; otherwise the target is downloaded
				// again.
				if(url.equals(sources.get(j).bannerImgUrl)&&Utils.fileIsExists(sources.get(j).getLocalUrl()))
				{
					find=true;
					break;
				}					
			}
			targets.get(i).needdownload=!find;
		}
		
		return targets;
		
	}

	
	
}
