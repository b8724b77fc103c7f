/*
 * Sends HTTP requests to the backend and downloads files and images. Requests that need a session
 * first log in: they POST the stored phone number and password to the login endpoint, take the
 * first cookie whose domain matches HOSTNAME, and send it on as a "name=value" Cookie header.
 * Every public send overload ends in one of two workers. Each worker builds the request with
 * makeRequest, reads the body line by line as UTF-8, and returns the status and text in an
 * HttpResponseHolder. Each call creates its own client and shuts it down afterwards, so no
 * connection or cookie survives between calls.
 */
package com.galvenia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galvenia.android.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpRequester {

	private static final String TAG = "HttpRequester";
	/**
	 * Read timeout in milliseconds for every client made by getHttpClient, here 30 * 1000 = 30000.
	 */
	private static final int SO_TIMEOUT = 30 * 1000;			// 超时30s
	/**
	 * getHttpClient always applies this connect timeout, whatever soTimeout it is given.
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 20;	// 连接超时20s
	/**
	 * Evaluated once, when the class is first loaded, so GalveNiaApplication.getInstance() must
	 * already work at the first use of HttpRequester. Login cookies are kept only when their
	 * domain matches this value.
	 */
	private static final String HOSTNAME = GalveNiaApplication.getInstance().getString(R.string.hostonlyname);
	
	/**
	 * Used only by sendFile's HttpURLConnection, as both its connect timeout and its read timeout.
	 */
	private static final int TIMEOUT = 5000;			// 超时5s
	
	/**
	 * When isNeedCookie is true, login runs on a separate client that is shut down before the real
	 * request. The cookie reaches the request only through the two strings passed to the
	 * cookie-name/value overload. Login failures are only logged, so the request still goes out,
	 * carrying "=" if no cookie was found. When isNeedCookie is false, this is the plain "json"
	 * request.
	 */
	public static HttpResponseHolder send(String url, HTTP_METHOD httpMethod, String requestBody, boolean isNeedCookie) throws SocketTimeoutException, IOException, Exception {
		if(isNeedCookie){
			String cookieName = "", cookieValue = "";
			HttpClient httpClient = getHttpClient(SO_TIMEOUT);
			try {
				// A missing stored credential defaults to "", so the login form then sends an
				// empty field.
				String phoneNumber = SharedPreferencesHelper.getString(GalveNiaApplication.getAppContext(), "phonenumber", "");
				String password = SharedPreferencesHelper.getString(GalveNiaApplication.getAppContext(), "password", "");
				HttpUriRequest httpUriRequest = makeRequest("https://"+Utils.HOST_NAME+"/api/users/login", HTTP_METHOD.POST,"x-www-form-urlencoded","phonenumber="+URLEncoder.encode(phoneNumber, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8"));
				HttpResponse response = httpClient.execute(httpUriRequest);
				int httpStatus = response.getStatusLine().getStatusCode();
				// Only status 200 is searched for cookies; any other status leaves cookieName and
				// cookieValue empty.
				if(httpStatus == HttpURLConnection.HTTP_OK){
					response.getEntity();
					// The cast holds because getHttpClient always returns a DefaultHttpClient;
					// executing the login is what filled this store.
					CookieStore mCookieStore = ((DefaultHttpClient) httpClient).getCookieStore();  // 得到cookies
					List<Cookie> cookies = mCookieStore.getCookies();  
					for (int i = 0; i < cookies.size(); i++) {  
						// The domain comparison is exact and case-sensitive, and the first
						// matching cookie wins.
						if (HOSTNAME.equals(cookies.get(i).getDomain())) {  // 如果是咱们设置的   
							cookieName = cookies.get(i).getName();
							cookieValue = cookies.get(i).getValue();
							break;
						} 
					}  
				}
			}catch (Exception e) {
				// Any exception here, including a network failure during login, is only logged and
				// does not stop the request.
				Log.e(TAG, e.getMessage(), e);
			} finally {
				// Runs on success and on failure, so the login client is never reused.
				httpClient.getConnectionManager().shutdown();
			}
			// For example, a cookie named sid with value abc becomes the header "Cookie: sid=abc".
			return send(url,httpMethod,"json",requestBody,cookieName, cookieValue);
		}
		return send(url,httpMethod,"json",requestBody);
	}
	
	public static HttpResponseHolder send(String url, HTTP_METHOD httpMethod, String requestBody) throws SocketTimeoutException, IOException, Exception {
		return send(url,httpMethod,"json",requestBody);
	}
	
	/**
	 * Sends an empty body with the "json" content type.
	 */
	public static HttpResponseHolder send(String url, HTTP_METHOD httpMethod) throws SocketTimeoutException, IOException, Exception {
		return send(url,httpMethod,"json","");
	}
	
	/**
	 * Logs in the same way as send, then uploads b as one multipart part named "file" under
	 * fileName. Login errors are only logged, but errors during the upload itself are thrown to
	 * the caller. Returns the status and the body text.
	 */
	public static HttpResponseHolder sendFile(String url, String fileName, byte[] b) throws UnsupportedEncodingException , IOException {	
		URL uri;
		HttpURLConnection con = null;
		DataOutputStream osw = null;
		BufferedReader br = null;
		String cookieName = "", cookieValue = "";
		HttpClient httpClient = getHttpClient(SO_TIMEOUT);
        try {
        	String phoneNumber = SharedPreferencesHelper.getString(GalveNiaApplication.getAppContext(), "phonenumber", "");
        	String password = SharedPreferencesHelper.getString(GalveNiaApplication.getAppContext(), "password", "");
        	HttpUriRequest httpUriRequest = makeRequest("https://"+Utils.HOST_NAME+"/api/users/login", HTTP_METHOD.POST,"x-www-form-urlencoded","phonenumber="+URLEncoder.encode(phoneNumber, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8"));
        	HttpResponse response = httpClient.execute(httpUriRequest);
        	int httpStatus = response.getStatusLine().getStatusCode();
        	if(httpStatus == HttpURLConnection.HTTP_OK){
        		response.getEntity();
        		CookieStore mCookieStore = ((DefaultHttpClient) httpClient).getCookieStore();  // 得到cookies
        		List<Cookie> cookies = mCookieStore.getCookies();  
        		for (int i = 0; i < cookies.size(); i++) {  
        			if (HOSTNAME.equals(cookies.get(i).getDomain())) {  // 如果是咱们设置的   
        				cookieName = cookies.get(i).getName();
        				cookieValue = cookies.get(i).getValue();
        				break;
        			} 
        		}  
        	}
        }catch (Exception e) {
        	Log.e(TAG, e.getMessage(), e);
        } finally {
        	httpClient.getConnectionManager().shutdown();
        }
        try{
		         // Fixed multipart delimiter; the uploaded bytes must not contain it, or the
		         // server will split the part in the wrong place.
		         String boundary = "ZnGpDtePMx0KrHh_G0X99Yef9r8JZsRJSXC";
		         uri = new URL(url);
		         con = (HttpURLConnection) uri.openConnection();
		        //构造头
		        con.setInstanceFollowRedirects(false);
		        con.setDoOutput(true);
		        con.setDoInput(true);
		        con.setUseCaches(false);
		        con.setRequestMethod("POST");
		        // This header is always set, and it is "=" when login found no cookie.
		        con.setRequestProperty("Cookie", cookieName+"="+cookieValue);
		        con.setRequestProperty("Connection", "Keep-Alive");
		        con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
		        con.setRequestProperty("Charset", "UTF-8");
		        con.setConnectTimeout(TIMEOUT);
		        con.setReadTimeout(TIMEOUT);
		        con.connect();
		         osw = new DataOutputStream(con.getOutputStream());
		         // Body layout: opening boundary, part headers, blank line, raw bytes, CRLF, then
		         // the closing boundary ending in "--".
		         osw.write(("--" + boundary + "\r\n" ).getBytes());
		         osw.write(("Content-Disposition: form-data;" +
		                "name=\"file\";filename=\"" + fileName + "\"\r\n" ).getBytes());
		         // Every upload is labeled image/jpeg, whatever the fileName.
		         osw.write(("Content-Type: image/jpeg\r\n").getBytes());
		         osw.write(("Content-Transfer-Encoding: 8bit\r\n").getBytes());
		         osw.write(("\r\n" ).getBytes());
		         osw.write(b);
		         osw.write(("\r\n" ).getBytes());
		         osw.write(("--" + boundary + "--\r\n" ).getBytes());
		         osw.flush();
		         
		         // Blocks until the response headers arrive, or until TIMEOUT runs out.
		         int status = con.getResponseCode();
		         Log.i(TAG, "send request " + url + " and get responce " + status);
		 		 InputStream is = null;
				
				// Only 201 reads the normal stream; any other status reads getErrorStream. When
				// that stream is null, the holder gets an empty string.
				if(status == HttpURLConnection.HTTP_CREATED){
					is = con.getInputStream();
				}else{
					is = con.getErrorStream();
				}
		         
		 		StringBuffer buffer = new StringBuffer();
		 		if(is != null){
		 			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		 			String temp = null;
		 			// readLine drops line terminators and each line gets "\n" back, so "a\r\nb"
		 			// comes out as "a\nb\n".
		 			while((temp = br.readLine()) != null)
		 			{
		 				buffer.append(temp);
		 				buffer.append("\n");
		 			}
		 		}
		 		return new HttpResponseHolder(status, buffer.toString());
		 }finally {
		            if(br != null)
		            	br.close();
		            if(osw != null)
		                osw.close();
		            if(con != null)
		            	con.disconnect();
        }
	}
	
	/**
	 * Never logs in: the cookie flag is always false.
	 */
	public static HttpResponseHolder send(String url, HTTP_METHOD httpMethod, String application, String requestBody) throws SocketTimeoutException, IOException, Exception {
		return send(url,httpMethod,application,requestBody,false);
	}
	
	/**
	 * Unlike the overload that takes only a boolean flag, login and the target request share one
	 * client here. Login exceptions are not caught, so they reach the caller.
	 */
	public static HttpResponseHolder send(String url, HTTP_METHOD httpMethod, String application, String requestBody, boolean isNeedCookie) throws SocketTimeoutException, IOException, Exception {	
		HttpClient httpClient = getHttpClient(SO_TIMEOUT);
		String cookieName = "", cookieValue = "";
		BufferedReader br = null;
		
		try {
			// The request is built before the login, so login only adds a header to it.
			HttpUriRequest httpUriRequest = makeRequest(url, httpMethod, application, requestBody);
			if(isNeedCookie){
				String phoneNumber = SharedPreferencesHelper.getString(GalveNiaApplication.getAppContext(), "phonenumber", "");
				String passWord = SharedPreferencesHelper.getString(GalveNiaApplication.getAppContext(), "password", "");
				HttpUriRequest loginRequest = makeRequest("https://"+Utils.HOST_NAME+"/api/users/login",HTTP_METHOD.POST,"x-www-form-urlencoded","phonenumber="+URLEncoder.encode(phoneNumber, "UTF-8")+"&password="+URLEncoder.encode(passWord, "UTF-8"));
				HttpResponse loginResponse = httpClient.execute(loginRequest);
				int statusCode = loginResponse.getStatusLine().getStatusCode();
				if(statusCode == HttpURLConnection.HTTP_OK){//获取cookies
					loginResponse.getEntity();
					CookieStore mCookieStore = ((DefaultHttpClient)httpClient).getCookieStore();
					List<Cookie> cookies = mCookieStore.getCookies();
					for (int i = 0; i < cookies.size(); i++) {  
						// This comparison ignores case, unlike the two other login paths.
						if (HOSTNAME.equalsIgnoreCase(cookies.get(i).getDomain())) {  // 如果是咱们设置的   
							cookieName = cookies.get(i).getName();
							cookieValue = cookies.get(i).getValue();
							break;
						} 
					}  
				}
				// Set even when no cookie matched, giving "=".
				httpUriRequest.setHeader("Cookie", cookieName+"="+cookieValue);
			}
			
			HttpResponse response = httpClient.execute(httpUriRequest);
			if(response == null ){
				return null;
			}
			// Status codes are returned as they are, with no exception for non-2xx; callers must
			// check getCode.
			int httpStatus = response.getStatusLine().getStatusCode();
			StringBuffer buffer = new StringBuffer();
			HttpEntity entity = response.getEntity();
			if(entity != null){
				InputStream is = entity.getContent();
				
				if(is != null){
					br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String temp = null;
					while((temp = br.readLine()) != null)
					{
						buffer.append(temp);
						buffer.append("\n");
					}
				}
			}
			return new HttpResponseHolder(httpStatus, buffer.toString());
		} finally {
			if(br != null)
				br.close();	

			// The client is always shut down, after the reader is closed.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Uses a cookie the caller supplies; for example, "sid" and "abc" give "Cookie: sid=abc".
	 */
	public static HttpResponseHolder send(String url, HTTP_METHOD httpMethod, String application, String requestBody, String cookieName,String cookieValue) throws SocketTimeoutException, IOException, Exception {	
		HttpClient httpClient = getHttpClient(SO_TIMEOUT);
		BufferedReader br = null;
		
		try {
			HttpUriRequest httpUriRequest = makeRequest(url, httpMethod, application, requestBody);
			httpUriRequest.setHeader("Cookie", cookieName+"="+cookieValue);
			HttpResponse response = httpClient.execute(httpUriRequest);
			if(response == null ){
				return null;
			}
			int httpStatus = response.getStatusLine().getStatusCode();
			StringBuffer buffer = new StringBuffer();
			HttpEntity entity = response.getEntity();
			if(entity != null){
				InputStream is = entity.getContent();
				
				if(is != null){
					br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String temp = null;
					while((temp = br.readLine()) != null)
					{
						buffer.append(temp);
						buffer.append("\n");
					}
				}
			}
			return new HttpResponseHolder(httpStatus, buffer.toString());
		} finally {
			if(br != null)
				br.close();	

			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Creates a new DefaultHttpClient on every call, with an 8192-byte socket buffer. Redirect
	 * handling is off, so 3xx responses reach the caller unchanged.
	 */
	private static HttpClient getHttpClient(int soTimeout) {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, HttpRequester.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		params.setBooleanParameter("http.protocol.handle-redirects", false);
		return new DefaultHttpClient(params);
	}

	/**
	 * Only POST and PUT carry a body, and only when Utils.isEmptyString rejects it; a body passed
	 * with GET or DELETE is dropped. application must not be null, because its length is read.
	 */
	private static HttpUriRequest makeRequest(String url, HTTP_METHOD httpMethod, String application, String requestBody) throws UnsupportedEncodingException {
		HttpUriRequest request = null;
		switch (httpMethod) {
		case GET:
			request = new HttpGet(url);
			break;
		case POST:
			HttpPost httpPost = new HttpPost(url);
			if(!Utils.isEmptyString(requestBody)) {
				httpPost.setEntity(new StringEntity(requestBody, HTTP.UTF_8));
			} 
			request = httpPost;
			break;
		case PUT:
			HttpPut httpPut = new HttpPut(url);
			if(!Utils.isEmptyString(requestBody)) {
				httpPut.setEntity(new StringEntity(requestBody,HTTP.UTF_8));
			} 
			request = httpPut;
			break;
		case DELETE:
			// httpDelele 不支持body
			request = new HttpDelete(url);
			break;
		}
		if(request != null){
			// An empty application gives "charset=UTF-8" alone; "json" gives
			// "application/json;charset=UTF-8".
			if(application.length() == 0){
				request.setHeader("Content-Type", "charset=UTF-8");
			}else{
				request.setHeader("Content-Type", "application/"+ application +";charset=UTF-8");
			}
			request.setHeader("Accept-Charset", "UTF-8");
		}
		return request;
	}
	
	/**
	 * Replaces any file at saveToPath with the downloaded content. Returns false and removes the
	 * partial file on any exception.
	 */
	public static boolean downloadFixedFile(String fixedUrl, String saveToPath)
	{
		boolean isSuccessed = true;
		
		File f = new File(saveToPath);
		if(f.exists()) {
			// This matters because the stream below opens in append mode; without the delete, new
			// bytes would be added after the old content.
			f.delete();
		}
			try {
				URL downfile = new URL(fixedUrl);
			      // 构造Socket连接
					URLConnection con = downfile.openConnection();
					con.getContentLength();
			       InputStream isread = con.getInputStream();
			       // Reads in 1024-byte chunks and writes only the numread bytes each read filled.
			       byte[] b = new byte[1024];
			       int numread = 0;
			       try {
			    	   OutputStream streamout = new FileOutputStream(saveToPath,true);
			    	   try {
			    		   while ((numread = isread.read(b)) != -1) {
			    			   streamout.write(b, 0, numread);
			    		   }
			    	   } finally {
			    		   streamout.close();
			    	   }
			       } finally {
			    	   isread.close();
			       }
			}catch (Exception e) {
			      Log.e(TAG, e.getMessage(), e);
			      isSuccessed = false;
			      // Removes the partial file, so a false result never leaves a truncated download
			      // behind.
			      f.delete();
			}
		return isSuccessed;
	}
	
	/**
	 * Buffers the whole body in memory. Returns null on any exception, but an empty body gives a
	 * zero-length array.
	 */
	public static byte[] downloadFixedFileBytes(String fixedUrl)
	{
		URL downfile;
		byte[] b;
		try {
			downfile = new URL(fixedUrl);
			// 构造Socket连接
			URLConnection con = downfile.openConnection();
			con.getContentLength();
			InputStream isread = con.getInputStream();
			// 读取整个响应体
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int numread;
			try {
				while ((numread = isread.read(chunk)) != -1) {
					bos.write(chunk, 0, numread);
				}
			} finally {
				isread.close();
			}
			b = bos.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			b = null;
		}
		return b;
	}
	
	/**
	 * Returns null on any exception, on an empty body, or when BitmapFactory cannot decode the
	 * bytes.
	 */
	public static Bitmap downloadFixedFile2Bitmap(String fixedUrl) 
	{
		URL downfile;
		byte[] b;
		Bitmap bitmap = null;
		
		try {
			downfile = new URL(fixedUrl);
			// 构造Socket连接
			URLConnection con = downfile.openConnection();
			con.getContentLength();
			InputStream isread = con.getInputStream();
			// 读取整个响应体
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[1024];
			int numread;
			try {
				while ((numread = isread.read(chunk)) != -1) {
					bos.write(chunk, 0, numread);
				}
			} finally {
				isread.close();
			}
			b = bos.toByteArray();
			if(b.length != 0) {
				bitmap = bytes2Bimap(b);
			} 
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			bitmap = null;
		}
		return bitmap;
	}
	
	private static Bitmap bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
	
	/**
	 * Unlike downloadFixedFile, an existing file is kept and true is returned without any request,
	 * so a file is never refreshed once saved.
	 */
	public static boolean downloadBannerImageFile(String fixedUrl, String saveToPath)
	{
		boolean isSuccessed = true;
		
		File f = new File(saveToPath);
		if(!f.exists()) {
			try {
				URL downfile = new URL(fixedUrl);
			      // 构造Socket连接
					URLConnection con = downfile.openConnection();
					con.getContentLength();
			       InputStream isread = con.getInputStream();
			       byte[] b = new byte[1024];
			       int numread = 0;
			       try {
			    	   OutputStream streamout = new FileOutputStream(saveToPath,true);
			    	   try {
			    		   while ((numread = isread.read(b)) != -1) {
			    			   streamout.write(b, 0, numread);
			    		   }
			    	   } finally {
			    		   streamout.close();
			    	   }
			       } finally {
			    	   isread.close();
			       }
			}catch (Exception e) {
			      Log.e(TAG, e.getMessage(), e);
			      isSuccessed = false;
			      f.delete();
			}
		}
		return isSuccessed;
	}
	
	/**
	 * Mutable pair of status code and body text. A missing body is stored as an empty string.
	 */
	public static class HttpResponseHolder {
		private int code;
		private String response;
		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getResponse() {
			return response;
		}
		public void setResponse(String response) {
			this.response = response;
		}
		public HttpResponseHolder(int code, String response) {
			this.code = code;
			this.response = response;
		}
	}
	
	/**
	 * DELETE requests never carry a body, as makeRequest shows.
	 */
	public enum HTTP_METHOD { GET, POST, PUT, DELETE }

	
}
