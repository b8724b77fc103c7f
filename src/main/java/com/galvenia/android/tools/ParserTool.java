/*
 * Turns JSON response strings into bean objects, with one static method per response shape. Most
 * methods read a named array from a top-level object and copy each element's title, image, url or
 * similar strings into a new bean. Others read a top-level array, only the first element of an
 * array, or fields of the top-level object. Every method catches JSONException, prints its stack
 * trace and returns what it had built so far, so callers get an empty or short list or a partly
 * filled bean instead of an exception; parserCarIlligalBean returns null when the string itself
 * does not parse. The methods share no state and can be called in any order.
 */
package com.galvenia.android.tools;

import com.galvenia.android.Bean.ArtistBean;
import com.galvenia.android.Bean.CarIlligalBean;
import com.galvenia.android.Bean.ClothingBean;
import com.galvenia.android.Bean.FriendShangjiaBean;
import com.galvenia.android.Bean.FriendactivityBean;
import com.galvenia.android.Bean.FriendcartuiBean;
import com.galvenia.android.Bean.LoginBean;
import com.galvenia.android.Bean.NewpackageBean;
import com.galvenia.android.Bean.PhotographerBean;
import com.galvenia.android.Bean.PictureBean;
import com.galvenia.android.Bean.SightBean;
import com.galvenia.android.Bean.VideoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserTool {

	/**
	 * Reads the "pic" array, and each element must hold "title", "image" and "url". If, say, the
	 * third element lacks "url", getString throws on it and the returned list holds just the first
	 * two beans.
	 */
	public static ArrayList<PictureBean> parserPictureSpeak(String json) {
		JSONObject jsonobject;
		JSONArray array;
		JSONObject obj;
		ArrayList<PictureBean> beans = new ArrayList<PictureBean>();

		try {
			jsonobject = new JSONObject(json);
			// getJSONArray throws when "pic" is absent or is not an array, so the method then
			// returns the empty list.
			array = jsonobject.getJSONArray("pic");
			for (int i = 0; i < array.length(); i++) {
				PictureBean bean = new PictureBean();
				obj = array.getJSONObject(i);
				bean.setPicTitle(obj.getString("title"));
				bean.setPictureUrl(obj.getString("image"));
				bean.setPicWebPage(obj.getString("url"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;

	}

	/**
	 * Same flow as parserPictureSpeak, but over the "clothing" array, with title, image and url
	 * going to the Ctitle, Cimage and Curl setters.
	 */
	public static ArrayList<ClothingBean> parserClothing(String json) {
		JSONObject jsonObject;
		ArrayList<ClothingBean> beans = new ArrayList<ClothingBean>();
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray;
			jsonArray = jsonObject.getJSONArray("clothing");
			for (int i = 0; i < jsonArray.length(); i++) {
				ClothingBean bean = new ClothingBean();
				JSONObject object = jsonArray.getJSONObject(i);
				bean.setCtitle(object.getString("title"));
				bean.setCimage(object.getString("image"));
				bean.setCurl(object.getString("url"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Same flow as parserPictureSpeak over the "sight" array; a bad element ends the loop and
	 * keeps the beans built before it.
	 */
	public static ArrayList<SightBean> parserSight(String json) {
		JSONObject jsonObject;
		ArrayList<SightBean> beans = new ArrayList<SightBean>();
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray;
			jsonArray = jsonObject.getJSONArray("sight");
			for (int i = 0; i < jsonArray.length(); i++) {
				SightBean bean = new SightBean();
				JSONObject object = jsonArray.getJSONObject(i);
				bean.setStitle(object.getString("title"));
				bean.setSimage(object.getString("image"));
				bean.setSurl(object.getString("url"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;

	}

	/**
	 * Same flow over the "photographer" array, filling the Ptitle, Pimage and Purl setters from
	 * title, image and url.
	 */
	public static ArrayList<PhotographerBean> parserPhotographer(String json) {
		JSONObject jsonObject;
		ArrayList<PhotographerBean> beans = new ArrayList<PhotographerBean>();
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray;
			jsonArray = jsonObject.getJSONArray("photographer");
			for (int i = 0; i < jsonArray.length(); i++) {
				PhotographerBean bean = new PhotographerBean();
				JSONObject object = jsonArray.getJSONObject(i);
				bean.setPtitle(object.getString("title"));
				bean.setPimage(object.getString("image"));
				bean.setPurl(object.getString("url"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Same flow over the "artist" array, filling the Atitle, Aimage and Aurl setters.
	 */
	public static ArrayList<ArtistBean> parserArtistBean(String json) {
		JSONObject jsonObject;
		ArrayList<ArtistBean> beans = new ArrayList<ArtistBean>();
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray;
			jsonArray = jsonObject.getJSONArray("artist");
			for (int i = 0; i < jsonArray.length(); i++) {
				ArtistBean bean = new ArtistBean();
				JSONObject object = jsonArray.getJSONObject(i);
				bean.setAtitle(object.getString("title"));
				bean.setAimage(object.getString("image"));
				bean.setAurl(object.getString("url"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Only the first element of "pic-bigpic" is read and any further elements are ignored. An
	 * empty array makes getJSONObject(0) throw, so the returned bean has no fields set.
	 */
	public static PictureBean parserPictureBig(String json) {
		PictureBean bean = new PictureBean();
		JSONObject object;
		JSONArray array;
		try {
			object = new JSONObject(json);
			array = object.getJSONArray("pic-bigpic");
			// Rebinds object to the first element; the top-level object is no longer needed once
			// the array has been fetched.
			object = array.getJSONObject(0);
			bean.setPicTitle(object.getString("title"));
			bean.setPictureUrl(object.getString("image"));
			bean.setPicWebPage(object.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Same flow as parserPictureSpeak over the "video" array, mapping image to the video icon and
	 * url to the video web page.
	 */
	public static ArrayList<VideoBean> parserVideo(String json) {
		JSONObject jsonObject;
		ArrayList<VideoBean> beans = new ArrayList<VideoBean>();
		try {
			jsonObject = new JSONObject(json);
			JSONArray jsonArray;
			jsonArray = jsonObject.getJSONArray("video");
			for (int i = 0; i < jsonArray.length(); i++) {
				VideoBean bean = new VideoBean();
				JSONObject object = jsonArray.getJSONObject(i);
				bean.setVideotitle(object.getString("title"));
				bean.setVideoicon(object.getString("image"));
				bean.setVideoWebPage(object.getString("url"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Mirrors parserPictureBig for the first element of "video-bigpic"; the bean is created before
	 * parsing, so a failure still returns a non-null bean.
	 */
	public static VideoBean parserVideoBig(String json) {
		VideoBean bean = new VideoBean();
		JSONObject object;
		JSONArray array;
		try {
			object = new JSONObject(json);
			array = object.getJSONArray("video-bigpic");
			object = array.getJSONObject(0);
			bean.setVideotitle(object.getString("title"));
			bean.setVideoicon(object.getString("image"));
			bean.setVideoWebPage(object.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Unlike the other list parsers, the input here is a top-level JSON array rather than an
	 * object. Each element's image comes from its nested "data" object, and only the picture URL
	 * is set on each bean.
	 */
	public static ArrayList<PictureBean>parserHomeCarousel(String imageJson){
		ArrayList<PictureBean> beans=new ArrayList<PictureBean>();
		JSONArray array;
		try {
			array=new JSONArray(imageJson);
			for (int i = 0; i <array.length(); i++) {
				PictureBean bean=new PictureBean();
				JSONObject obj=array.getJSONObject(i);
				JSONObject data=obj.getJSONObject("data");
				bean.setPictureUrl(data.getString("image"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Reads the "friend-tui" array and keeps only image and url for each element.
	 */
	public static ArrayList<FriendcartuiBean> parserUsedCarBigIcon(
			String usedCarJson) {
		ArrayList<FriendcartuiBean> beans = new ArrayList<FriendcartuiBean>();
		JSONObject obj;
		try {
			obj = new JSONObject(usedCarJson);
			JSONArray array = obj.getJSONArray("friend-tui");
			for (int i = 0; i < array.length(); i++) {
				FriendcartuiBean bean = new FriendcartuiBean();
				// obj is reused for each element; this is fine because the array was already taken
				// from the top-level object.
				obj = array.getJSONObject(i);
				bean.setTuiimage(obj.getString("image"));
				bean.setTuiurl(obj.getString("url"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Reads the "friend-shangjia" array. All four keys must be present in an element; if "address"
	 * is missing from the second element, for example, only the first bean is returned.
	 */
	public static ArrayList<FriendShangjiaBean> parserUsedCarList(
			String jsonString) {
		ArrayList<FriendShangjiaBean> beans = new ArrayList<FriendShangjiaBean>();
		JSONObject obj;
		JSONArray array;
		try {
			obj = new JSONObject(jsonString);
			array = obj.getJSONArray("friend-shangjia");
			for (int i = 0; i < array.length(); i++) {
				FriendShangjiaBean bean = new FriendShangjiaBean();
				obj = array.getJSONObject(i);
				bean.setFriendurl(obj.getString("url"));
				bean.setFriendimage(obj.getString("image"));
				bean.setFriendshangjia(obj.getString("shangjia"));
				bean.setFriendaddress(obj.getString("address"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Reads the "newpackage" array, copying url, image and title into each bean.
	 */
	public static ArrayList<NewpackageBean> parserNewPackageList(String json) {
		ArrayList<NewpackageBean>beans=new ArrayList<NewpackageBean>();
		JSONObject obj;
		JSONArray array;
		try {
			obj=new JSONObject(json);
			array=obj.getJSONArray("newpackage");
			for (int i = 0; i < array.length(); i++) {
				NewpackageBean bean=new NewpackageBean();
				obj=array.getJSONObject(i);
				bean.setNurl(obj.getString("url"));
				bean.setNimage(obj.getString("image"));
				bean.setNtitle(obj.getString("title"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Reads the "friend-activity" array, copying image and url into each bean.
	 */
	public static ArrayList<FriendactivityBean> parserUsedCarAccess(
			String jsonString) {
		ArrayList<FriendactivityBean> beans=new ArrayList<FriendactivityBean>();
		JSONObject obj;
		JSONArray array;
		try {
			obj=new JSONObject(jsonString);
			array=obj.getJSONArray("friend-activity");
			for (int i = 0; i < array.length(); i++) {
				FriendactivityBean bean=new FriendactivityBean();
				obj=array.getJSONObject(i);
				bean.setActimage(obj.getString("image"));
				bean.setActurl(obj.getString("url"));
				beans.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return beans;
	}
	/**
	 * bean stays null until the string parses as an object, so a malformed string returns null. A
	 * key missing after that leaves a partly filled bean: without "time", status, html, number and
	 * total points are set, but time and total fine are not.
	 */
	public static CarIlligalBean parserCarIlligalBean(String carillegalJson) {
		CarIlligalBean bean=null;
		JSONObject obj;
		try {
			obj=new JSONObject(carillegalJson);
			bean=new CarIlligalBean();
			bean.setStatus(obj.getString("vehicle_status"));
			bean.setHtml(obj.getString("html"));
			bean.setNumber(obj.getString("no"));
			bean.setTotalPoint(obj.getString("totalpoint"));
			bean.setTime(obj.getString("time"));
			bean.setTotalFine(obj.getString("totalfine"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	/**
	 * The bean is created before parsing, so a parse failure or a missing "html" key still returns
	 * a bean, just with no html set.
	 */
	public static LoginBean parserLogin(String json){
		LoginBean loginBean = new LoginBean();
		try {
			JSONObject obj=new JSONObject(json);
			String html = obj.getString("html");
			loginBean.setHtml(html);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginBean;
	}
}
